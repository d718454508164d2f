/*
 * Queries an XML book-search web API over HTTP instead of scraping HTML. The create methods build
 * a GET URL from DOMAIN with format=xml, the keyword or ISBN, and APP_ID as applicationId. search
 * downloads the response, parses it with a DOM parser and maps the children of each Item element
 * onto a new Book. Keywords are percent-encoded as UTF-8 before they go into the URL. resultCode
 * records whether the last search finished without an exception.
 */
package book;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RakutenModule extends Module {

    public static final String TAG_NAME = "Rakuten";
    /**
     * Can be overridden with the rakuten.url system property. The create methods start the query
     * string with ? directly after this value.
     */
    public static final String DOMAIN = System.getProperty("rakuten.url", "https://app.rakuten.co.jp/services/api/BooksBook/Search/20130522");
    // 楽天ウェブサービスのアプリケーションID
    public static final long APP_ID = 0L;
    private static final String ENCODE_CHARSET = "UTF-8";

    /**
     * Names of an Item's child elements that are copied into Book; other children are ignored.
     */
    private final static String TITLE = "title";
    private final static String AUTHOR = "author";
    private final static String SALES_DATE = "salesDate";
    private final static String ISBN = "isbn";
    private final static String SERIES = "seriesName";
    private final static String PUBLISHER = "publisherName";

    @Override
    protected String getTagName() {
        return TAG_NAME;
    }

    @Override
    protected String Encode(String keyWord) {
        if (keyWord != null) {
            try {
                keyWord = URLEncoder.encode(keyWord, ENCODE_CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return keyWord;
        } else {
            return "";
        }
    }

    @Override
    protected List<Book> search(String url) {
        List<Book> bookList = new ArrayList<Book>();

        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            URL baseURL = new URL(url);
            conn = (HttpURLConnection) baseURL.openConnection();
            // A redirect is not followed. An error status makes getInputStream throw an
            // IOException, which the catch below turns into Error.
            conn.setInstanceFollowRedirects(false);
            conn.setAllowUserInteraction(false);
            conn.setRequestMethod("GET");
            conn.connect();

            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), ENCODE_CHARSET));
            String line;
            StringBuilder builder = new StringBuilder();

            // Lines are rejoined with newline characters, and the text is encoded back to UTF-8
            // bytes for the parser.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }

            // パース処理
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            // DOCTYPE宣言を禁止して外部エンティティを読み込ませない
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            Document document = documentBuilder.parse(new InputSource(
                    new ByteArrayInputStream(builder.toString().getBytes(ENCODE_CHARSET))));
            // 上位要素を取得
            Element element = document.getDocumentElement();
            // Item is matched anywhere below the root. Each match produces exactly one Book, which
            // is added even when no child matched a known name.
            NodeList itemList = element.getElementsByTagName("Item");
            for (int index = 0; index < itemList.getLength(); ++index) {
                Book book = new Book();
                Node node = itemList.item(index);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    NodeList item = node.getChildNodes();
                    for (int i = 0; i < item.getLength(); ++i) {
                        Node value = item.item(i);
                        switch (value.getNodeName()) {
                            case TITLE:
                                // データ設定
                                book.setTitle(value.getTextContent());
                                break;
                            // For a value like Name/著, only the text before the first slash is
                            // kept. A value without a slash is stored whole.
                            case AUTHOR: {
                                // データ設定
                                // 著者名/著     ←→   イラストレーター名/イラスト     ←→　出版社・団体
                                // 書名  発行者名 (発行)
                                String data = value.getTextContent();
                                if (data != null && data.contains("/")) {
                                    String[] array = data.split("/");
                                    if (array.length > 0) {
                                        book.setAuthor(array[0]);
                                    }
                                } else {
                                    book.setAuthor(data);
                                }
                                break;
                            }
                            case ISBN:
                                // データ設定
                                book.setIsbn(Long.parseLong(value.getTextContent()));
                                break;
                            case SALES_DATE:
                                if (value.getTextContent() == null || !value.getTextContent().contains("年")) {
                                    // Inside the switch, continue moves to the next child node, so
                                    // a missing date or one without 年 just leaves the release year
                                    // unset.
                                    continue;
                                }
                                String data = value.getTextContent();
                                try {
                                    // 2014年09月
                                    if (data.split("年").length > 0) {
                                        // The year is the text before the first 年, so 2014年09月
                                        // gives 2014.
                                        int year = Integer.parseInt(data.split("年")[0]);
                                        book.setRelease(year);
                                    }
                                } catch (NumberFormatException e) {
                                    continue;
                                }
                                break;
                            case SERIES:
                                // データ設定
                                book.setSeries(value.getTextContent());
                                break;
                            case PUBLISHER:
                                // データ設定
                                book.setPublisher(value.getTextContent());
                                break;
                        }

                    }
                }
                bookList.add(book);                           // 本リストに加える
            }
            // Success means the whole response was read and parsed, even if it held no Item
            // elements and the list is empty.
            this.resultCode = ResultCode.Success;
        } catch (Exception e) {
            e.printStackTrace();
            this.resultCode = ResultCode.Error;
        } finally {
            // The connection and the reader are both released on every path, and any exception
            // while closing them is ignored.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }

        // The list is returned even after an exception, holding whatever Books were added before
        // it, so callers must check getResultCode.
        return bookList;
    }

    @Override
    protected String createByTitle(String title) {
        StringBuilder builder = new StringBuilder();
        builder.append(DOMAIN);
        builder.append(String.format("?format=%s", "xml"));
        // The title is inserted exactly as Encode left it; String.format only places it after
        // &title=.
        builder.append(String.format("&title=%s", title));
        builder.append(String.format("&applicationId=%d", APP_ID));
        return builder.toString();
    }

    @Override
    protected String createByAuthor(String author) {
        StringBuilder builder = new StringBuilder();
        builder.append(DOMAIN);
        builder.append(String.format("?format=%s", "xml"));
        builder.append(String.format("&author=%s", author));
        builder.append(String.format("&applicationId=%d", APP_ID));
        return builder.toString();
    }

    @Override
    protected String createByISBN(long isbn) {
        StringBuilder builder = new StringBuilder();
        builder.append(DOMAIN);
        builder.append(String.format("?format=%s", "xml"));
        // The ISBN needs no encoding and is written as a decimal long.
        builder.append(String.format("&isbn=%d", isbn));
        builder.append(String.format("&applicationId=%d", APP_ID));
        return builder.toString();
    }

    private ResultCode resultCode = ResultCode.Error;

    @Override
    public ResultCode getResultCode() {
        return this.resultCode;
    }

}
