package book.downloader;

import book.ResultCode;

/**
 * Template for a cover image source, as book.Module is for searches: a subclass builds the URL
 * for an ISBN, and download fetches it.
 */
public abstract class DownloadModule
{
	public abstract ResultCode getResultCode();
	
	protected abstract String createBaseURL(long isbn);
	
	protected abstract byte[] download(String urlString);
	
	public final byte[] download(long isbn)
		{
			String url = createBaseURL(isbn);
			return download(url);
		}
}
