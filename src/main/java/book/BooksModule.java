/*
 * Searches a book listing site by scraping its HTML with Jsoup. search fetches a URL built by
 * createByISBN, createByTitle or createByAuthor and gathers every result link whose absolute href
 * contains IdString. parse then fetches each such detail page and fills one Book from its labelled
 * info rows. Keywords are percent-encoded as Shift-JIS before they go into the URL. Every parse
 * call overwrites resultCode, so after a search it reflects the last detail page parsed.
 */
package book;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BooksModule extends Module {

    public static final String TAG_NAME = "Books";
    /**
     * Charset for URLEncoder, so query values in this module's URLs are Shift-JIS encoded rather
     * than UTF-8 as in CalilModule and RakutenModule.
     */
    private static final String ENCODE_CHARSET = "Shift-JIS";
    private static final String BASE = System.getProperty("books.url", "http://www.books.or.jp/");
    /**
     * These label texts are matched exactly against each row's infoh text in parse. A row whose
     * label matches none of them is ignored.
     */
    private static final String AUTHOR = "著者名";
    private static final String SERIES = "シリーズ名";
    private static final String ISBN = "ISBN";
    private static final String PAGE = "ページ数";
    private static final String RELEASE = "発行年月";
    private static final String PUBLISHER = "出版社";

    /**
     * Sent as showcount together with startindex 0, so a search requests only the first page of up
     * to 100 results.
     */
    private static final int SHOW_COUNT = 100;

    @Override
    protected String getTagName() {
        return TAG_NAME;
    }

    @Override
    protected String Encode(String keyWord) {

        // A null keyword becomes the empty string, which leaves that query parameter empty. If the
        // charset were unsupported, the keyword would be returned unencoded.
        if(keyWord != null) {
            try {
                keyWord = URLEncoder.encode(keyWord, ENCODE_CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return keyWord;
        }
        else {
            return "";
        }
    }

    private ResultCode resultCode = ResultCode.Error;

    @Override
    public ResultCode getResultCode() {
        return this.resultCode;
    }

    /**
     * Fetches one detail page. A page without an element of id book yields an empty Book and sets
     * Error, and so does an IOException from the fetch.
     */
    private Book parse(String url) {
        Book book = new Book();

        try {
            // ＨＴＭＬパースを行う(BoWがカバーする情報のみ)
            Document document = Jsoup.connect(url).get();

            Element rootElement = document.getElementById("book");
            if (rootElement == null) {
                // 解析失敗
                this.resultCode = ResultCode.Error;
                return book;
            }
            Elements h2Elements = rootElement.getElementsByTag("h2");
            // The title is the heading text up to its first space, so a heading with no space
            // leaves the title unset.
            if (h2Elements != null && h2Elements.text().contains(" ")) {
                // タイトルを取り出す
                book.setTitle(h2Elements.text().split(" ")[0]);
            }
            Elements elements = rootElement.getElementsByClass("info");
            // 書籍詳細情報の取り出し
            for (Element e : elements) {
                Elements infohElements = e.getElementsByClass("infoh");
                Elements infodElements = e.getElementsByClass("infod");
                // Each info block pairs one infoh label with its infod value, and the label's text
                // chooses which Book field receives the value.
                switch (infohElements.text()) {
                    case AUTHOR:
                        // 著者あり
                        if (infodElements != null && infodElements.text().contains("/") && infodElements.text().contains("著")) {
                            // 著者Ａ　著 / 著者Ｂ著
                            String[] data = infodElements.text().split("/");
                            if (data.length > 0) {
                                // 著者Ａ　著
                                String[] authorData = data[0].split("著");
                                if (authorData.length > 0) {
                                    // 著者Ａ
                                    book.setAuthor(authorData[0].trim());
                                }
                            }
                        }
                        else if (infodElements != null) {
                            // 著者のみ
                            book.setAuthor(infodElements.text());
                        }
                        break;
                    case SERIES:
                        book.setSeries(infodElements.text());
                        break;
                    case ISBN:
                        if (infodElements != null && infodElements.text().contains("-")) {
                            // 978-4-89629-154-9 (3020054563966)
                            String[] isbnstr = infodElements.text().replace("-", "").split(" ");
                            try {
                                if (isbnstr.length > 0) {
                                    long isbn = Long.parseLong(isbnstr[0]);
                                    book.setIsbn(isbn);
                                }
                            } catch (NumberFormatException e1) {
                                // TODO:IDが不明だった場合の処理
                            }
                        }
                        break;
                    case PAGE:
                        // Every character must be a digit. The first non-digit, such as a unit
                        // after the number, throws and leaves the page unset. An empty value does
                        // the same, because parseInt then gets an empty string.
                        char[] pages = infodElements.text().toCharArray();
                        String page = "";
                        try {
                            for (char c : pages) {
                                String s = String.valueOf(c);
                                Integer.parseInt(s);
                                page += s;
                            }
                            book.setPage(Integer.parseInt(page));
                        } catch (NumberFormatException e1) {
                            // ページ数の配信が無かった場合
                        }
                        break;
                    case RELEASE:
                        if (infodElements != null && infodElements.text().contains("年")) {
                            // 2004年11月
                            try {
                                // The year is the text before 年, so 2004年11月 gives 2004 and the
                                // month is dropped.
                                String[] data = infodElements.text().split("年");
                                if (data.length > 0) {
                                    int year = Integer.parseInt(data[0]);
                                    book.setRelease(year);
                                }
                            } catch(NumberFormatException e1) {
                                // TODO:年月の配信が無かった場合
                            }
                        }
                        break;
                    case PUBLISHER:
                        book.setPublisher(infodElements.text());
                        break;
                }
            }
            // Success is set once the page was fetched and had a book element, even if no row
            // matched a label.
            this.resultCode = ResultCode.Success;
        } catch (IOException e) {
            e.printStackTrace();
            this.resultCode = ResultCode.Error;
        }

        return book;
    }

    @Override
    protected List<Book> search(String url) {
        List<String> urlList = new ArrayList<String>();
        List<Book> bookList = new ArrayList<Book>();

        try {
            // ＨＴＭＬパースを行う
            Document document = Jsoup.connect(url).get();

            // A missing result table returns null rather than an empty list, and it leaves
            // resultCode unchanged from the previous call.
            Element rootElement = document.getElementById("htBookList");
            if (rootElement == null) {
                // 一件もなかった
                return null;
            }
            Elements tdElements = rootElement.getElementsByTag("td");

            // リンクを全て取得
            Elements elements = tdElements.select("a");
            // 各書籍のIDを取得する
            for (Element element : elements) {
                // absUrl resolves relative hrefs against the page URL. Only links carrying
                // IdString are treated as book detail pages.
                if (element.absUrl("href").contains("IdString")) {
                        urlList.add(element.absUrl("href"));
                }
            }
        } catch (IOException e) {
            // On a failed fetch the link list stays empty, so an empty list is returned and
            // resultCode keeps its earlier value.
            e.printStackTrace();
        }

        // Detail pages are fetched one after another, so a search costs one request plus one per
        // result link.
        for (String urlString : urlList) {
            bookList.add(parse(urlString));
        }

        return bookList;
    }

    @Override
    protected String createByISBN(long isbn) {
        StringBuilder builder = new StringBuilder();
        builder.append(BASE + "ResultList.aspx?scode=&searchtype=1&");
        builder.append("title=&");
        builder.append("series=&");
        builder.append("writer=&");
        builder.append("ymin=&");
        builder.append("ymax=&");
        builder.append("mmin=&");
        builder.append("mmax=&");
        builder.append("syuppansya=&");
        // String.format fills the placeholders in order: isbn, then SHOW_COUNT, then startindex 0.
        builder.append("isbn=%d&");
        builder.append("showcount=%d&");
        builder.append("startindex=%d");

        String urlString = builder.toString();
        urlString = String.format(urlString, isbn, SHOW_COUNT, 0);  // TODO:startindex

        return urlString;
    }

    @Override
    protected String createByTitle(String title) {
        StringBuilder builder = new StringBuilder();
        builder.append(BASE + "ResultList.aspx?scode=&searchtype=1&");
        builder.append("title=%s&");
        builder.append("series=&");
        builder.append("writer=&");
        builder.append("ymin=&");
        builder.append("ymax=&");
        builder.append("mmin=&");
        builder.append("mmax=&");
        builder.append("syuppansya=&");
        builder.append("isbn=&");
        builder.append("showcount=%d&");
        builder.append("startindex=%d");

        String urlString = builder.toString();
        // The title arrives already encoded by Encode, so %s inserts it unchanged.
        urlString = String.format(urlString, title, SHOW_COUNT, 0); // TODO:startindex

        return urlString;
    }

    @Override
    protected String createByAuthor(String author) {
        StringBuilder builder = new StringBuilder();
        builder.append(BASE + "ResultList.aspx?scode=&searchtype=1&");
        builder.append("title=&");
        builder.append("series=&");
        builder.append("writer=%s&");
        builder.append("ymin=&");
        builder.append("ymax=&");
        builder.append("mmin=&");
        builder.append("mmax=&");
        builder.append("syuppansya=&");
        builder.append("isbn=&");
        builder.append("showcount=%d&");
        builder.append("startindex=%d");

        String urlString = builder.toString();
        // Same layout as the title query, but the encoded author goes into the writer parameter
        // and title is left empty.
        urlString = String.format(urlString, author, SHOW_COUNT, 0); // TODO:startindex

        return urlString;
    }
}
