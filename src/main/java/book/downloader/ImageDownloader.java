/*
 * Holds one eagerly created instance that tries AmazonImageModule and then RakutenImageModule for
 * an ISBN, stopping at the first image it accepts.
 */
package book.downloader;

import book.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * ダウンローダークラス。
 * シングルトン。
 */
public class ImageDownloader
{
	private static final int MIN = 1000;
	private List<DownloadModule> downloadModules;
	
	private ImageDownloader()
		{
			downloadModules = new ArrayList<DownloadModule>(2);
			DownloadModule amazon = new AmazonImageModule();
			DownloadModule rakuten = new RakutenImageModule();
			
			downloadModules.add(amazon);
			downloadModules.add(rakuten);
		}
	
	private static ImageDownloader imageDownloader = new ImageDownloader();
	
	public static ImageDownloader getInstance()
		{
			return imageDownloader;
		}
	
	private ResultCode resultCode = ResultCode.Error;

	public ResultCode getResultCode()
		{
			return this.resultCode;
		}
	
	
	public byte[] download(long isbn)
		{
			byte[] bImage = null;
			resultCode = ResultCode.Error;
			
			for(DownloadModule module : this.downloadModules)
				{
					bImage = module.download(isbn);
					// An image counts only if the module reports Success and returns more than MIN
					// (1000) bytes. An 800-byte reply moves on to the next module. If none passes,
					// the last module's bytes are returned with resultCode left at Error.
					if(module.getResultCode() == ResultCode.Success && bImage != null && bImage.length > MIN)
						{
							resultCode = ResultCode.Success;
							break;
						}
				}
			
			return bImage;
		}

}
