package book.downloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import book.ResultCode;
import book.StandIn;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImageDownloaderTest
{
	@BeforeAll
	static void standIn() throws Exception
		{
			StandIn.start();
		}
	
	private static int width(byte[] image) throws Exception
		{
			return ImageIO.read(new ByteArrayInputStream(image)).getWidth();
		}
	
	// The stand-in draws Amazon's covers 100 pixels wide and Rakuten's 200.
	@Test
	void givesAmazonsCoverThenRakutensThenNone() throws Exception
		{
			ImageDownloader downloader = ImageDownloader.getInstance();
			
			assertEquals(100, width(downloader.download(9784150115043L)));
			assertEquals(ResultCode.Success, downloader.getResultCode());
			assertEquals(200, width(downloader.download(9784903214078L)));
			assertEquals(ResultCode.Success, downloader.getResultCode());
			
			assertNull(downloader.download(9780000000002L));
			assertEquals(ResultCode.Error, downloader.getResultCode());
		}
}
