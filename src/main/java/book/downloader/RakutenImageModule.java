package book.downloader;

import book.RakutenModule;
import book.ResultCode;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches a cover image by ISBN from the Rakuten Books API: the first Item's largeImageUrl is
 * downloaded. resultCode describes only the most recent download call on this instance.
 */
public class RakutenImageModule extends DownloadModule
{
	private ResultCode resultCode = ResultCode.Error;

	@Override
	public ResultCode getResultCode()
		{
			return resultCode;
		}

	@Override
	protected String createBaseURL(long isbn)
		{
			return String.format("%s?format=%s&isbn=%d&applicationId=%d", RakutenModule.DOMAIN, "xml", isbn, RakutenModule.APP_ID);
		}

	@Override
	protected byte[] download(String urlString)
		{
			byte[] image = null;
			resultCode = ResultCode.Error;
			
			try
				{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// DOCTYPE宣言を禁止して外部エンティティを読み込ませない
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					Document document = factory.newDocumentBuilder().parse(urlString);
					NodeList items = document.getElementsByTagName("Item");
					if(items.getLength() == 0)
						{
							return null;
						}
					NodeList urls = ((Element) items.item(0)).getElementsByTagName("largeImageUrl");
					if(urls.getLength() == 0 || urls.item(0).getTextContent().isEmpty())
						{
							return null;
						}
					
					try(InputStream in = new URL(urls.item(0).getTextContent()).openStream())
						{
							image = in.readAllBytes();
						}
					resultCode = ResultCode.Success;
				}
			catch(Exception e)
				{
					e.printStackTrace();
				}
			
			return image;
		}
}
