/*
 * Fetches a cover image for an ISBN over HTTP and reports the outcome through a result code that
 * the caller reads after download returns. createBaseURL appends the ISBN in decimal to a base
 * URL, which the amazon.url system property can override. download reads the whole response body
 * into a byte array.
 */
package book.downloader;

import book.ResultCode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AmazonImageModule extends DownloadModule
{
	private static final String BASE = System.getProperty("amazon.url", "http://images-jp.amazon.com/images/P/");
	/**
	 * Static, so one 512-byte read buffer is used by every instance of this module.
	 */
	private static byte[] buffer = new byte[512];
	private ResultCode resultCode = ResultCode.Error;

	@Override
	public ResultCode getResultCode()
		{
			return resultCode;
		}

	@Override
	protected String createBaseURL(long isbn)
		{
			return String.format("%s%d", BASE, isbn);
		}

	@Override
	protected byte[] download(String urlString)
		{
			byte[] image = null;
			
			HttpURLConnection uc = null;
			BufferedInputStream in = null;
			ByteArrayOutputStream out = null;
			int length;
			
			try
				{
					URL url = new URL(urlString);
					uc = (HttpURLConnection) url.openConnection();
					// Redirects are not followed, so only the response at the exact URL is read.
					uc.setInstanceFollowRedirects(false);
					uc.setAllowUserInteraction(false);
					uc.connect();
					
					in = new BufferedInputStream(uc.getInputStream());
					out = new ByteArrayOutputStream();
					
					while(true)
						{
							length = in.read(buffer);
							// read blocks for at least one byte or returns -1 at end of stream, so
							// this exits only once the body is fully read.
							if(length <= 0)
								{
									break;
								}
							
							out.write(buffer, 0, length);
							out.flush();
						}
					
					image = out.toByteArray();
					resultCode = ResultCode.Success;
				}
			catch(IOException e)
				{
					resultCode = ResultCode.Error;
					e.printStackTrace();
				}
			finally
				{
					try
						{
							if(uc != null)
								{
									uc.disconnect();
								}
							if(in != null)
								{
									in.close();
								}
							if(out != null)
								{
									out.close();
								}
						}
					catch(Exception e)
						{
						}
				}
			
			return image;
		}
	
	

}
