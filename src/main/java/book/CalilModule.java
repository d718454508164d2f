/*
 * Looks up books on a book site by scraping its HTML with Jsoup. search tells two URL forms apart.
 * A book/ URL, as built by createByISBN, goes straight to parseByISBN. A search?q= URL from
 * createByTitle or createByAuthor goes to parseByKeyword, which collects result links and runs
 * parseByISBN on each. parseByISBN fills a Book from elements that carry an itemprop attribute.
 * Keywords are percent-encoded as UTF-8, and each parse method overwrites resultCode, so its value
 * follows the last page fetched.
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

public class CalilModule extends Module {

    public static final String TAG_NAME = "Calil";
    private static final String CHARSET = "UTF-8";
    private static final String BASE = System.getProperty("calil.url", "http://calil.jp/");
    /**
     * itemprop values matched in parseByISBN; an element with any other itemprop value is ignored.
     */
    private static final String PUBLISHER = "publisher";
    private static final String DESCRIPTION = "description";
    private static final String DATE = "datePublished";
    private static final String AUTHOR = "author";
    private static final String NAME = "name";

    @Override
    protected String getTagName() {
        return TAG_NAME;
    }

    @Override
    protected String Encode(String keyWord) {
        if (keyWord != null) {
            try {
                keyWord = URLEncoder.encode(keyWord, CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return keyWord;
        } else {
            return "";
        }
    }

    private Book parseByISBN(String url) {
        Book book = new Book();

        try {
            // Every path segment that parses as a long is stored as the ISBN, so the last numeric
            // segment wins and non-numeric segments are skipped. For BASE + book/ + digits, that
            // is the trailing number.
            if (url.contains("/") && url.split("/").length > 0) {
                String[] isbnArray = url.split("/");
                for (String isbnString : isbnArray) {
                    try {
                        long isbn = Long.parseLong(isbnString);
                        book.setIsbn(isbn);
                    } catch (NumberFormatException e) {
                        // 全ての単語を解析しているので、ISBNだけ取り出せれば問題ない
                        continue;
                    }
                }
            }

            // ＨＴＭＬパースを行う(BoWがカバーする情報のみ)
            Document document = Jsoup.connect(url).get();
            Elements detailElements = document.getElementsByAttribute("itemprop");
            for (Element element : detailElements) {
                // Several elements can share one itemprop, and the last one read overwrites the
                // earlier values in the Book.
                switch (element.attributes().get("itemprop")) {
                    case NAME:
                        book.setTitle(element.text());
                        break;
                    case AUTHOR:
                        book.setAuthor(element.text());
                        break;
                    case PUBLISHER:
                        book.setPublisher(element.text());
                        break;
                    case DATE:
                        String date = element.text();
                        // Only a value with parentheses is read. Removing them turns 2001-12(2001)
                        // into 2001-122001, and the part before the first hyphen, 2001, becomes
                        // the release year. A non-numeric year throws NumberFormatException, which
                        // the IOException handler does not catch.
                        if (date.contains("(") && date.contains(")")) {
                            // 2001-12(2001)
                            date = date.replace("(", "");
                            date = date.replace(")", "");

                            String[] dateArray = date.split("-");
                            if (dateArray.length > 0) {
                                book.setRelease(Integer.parseInt(dateArray[0]));
                            }
                        }
                        break;
                    case DESCRIPTION:
                        String description = element.text();
                        // The page count is read only from a colon-separated description. Each
                        // piece mentioning ページ is cut at its first slash and its digits are
                        // joined, so a piece 201ページ / 21cm gives 201.
                        if (description.contains(":")) {
                            // 2014-08 / 201ページ / 21cm
                            if (description.split(":").length > 0) {
                                String[] pageString = description.split(":");
                                for (String temp : pageString) {
                                    if (temp.contains("ページ")) {
                                        // 201ページ
                                        if (temp.split("/").length > 0) {
                                            temp = temp.split("/")[0];
                                            char[] charArray = temp.toCharArray();
                                            String page = "";
                                            for (char c : charArray) {
                                                if (Character.isDigit(c)) {
                                                    page = page + c;
                                                }
                                            }
                                            // A piece with no digits leaves the page unset instead
                                            // of passing an empty string to parseInt.
                                            if (!page.isEmpty()) {
                                                book.setPage(Integer.parseInt(page));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
            }
            // Success only means the detail page was fetched; the Book may still have no fields
            // set.
            this.resultCode = ResultCode.Success;
        } catch (IOException e) {
            this.resultCode = ResultCode.Error;
            e.printStackTrace();
        }

        return book;
    }

    /**
     * Fetches the result page, then fetches each link inside a title-class element as a detail
     * page, so one keyword search costs one request plus one per result.
     */
    protected List<Book> parseByKeyword(String url) {
        List<Book> bookList = new ArrayList<Book>();

        try {
            // ＨＴＭＬパースを行う(BoWがカバーする情報のみ)
            Document document = Jsoup.connect(url).get();
            Elements titleElements = document.getElementsByClass("title");
            Elements aElements = titleElements.select("a");
            if (aElements != null) {
                for (Element element : aElements) {
                    Book book = parseByISBN(element.absUrl("href"));
                    if (book != null) {
                        bookList.add(book);
                    }
                }
            }
            // Set after the loop, so it overwrites whatever the last parseByISBN call left. A
            // detail page that failed to load still adds its Book, holding at most the ISBN from
            // its URL.
            this.resultCode = ResultCode.Success;
        } catch (IOException e) {
            e.printStackTrace();
            this.resultCode = ResultCode.Error;
        }
        return bookList;
    }

    /**
     * Returns the highest number among the pagination li items. It returns 0 when there is no
     * pagination, no numeric item, or the fetch fails. Non-numeric items are skipped.
     */
    protected int getCount(String url) {

        int count = 0;

        try {
            // ＨＴＭＬパースを行う(BoWがカバーする情報のみ)
            Document document = Jsoup.connect(url).get();
            Elements rootPageElements = document.getElementsByClass("calil_pagination");
            for (Element element : rootPageElements) {
                Elements pageElements = element.getElementsByTag("li");
                for (Element pageElement : pageElements) {
                    try {
                        int page = Integer.parseInt(pageElement.text());
                        if (count < page) {
                            count = page;
                        }
                    } catch (NumberFormatException e) {
                        // 数字以外は除外
                        continue;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    protected List<Book> search(String url) {

        List<Book> bookList = new ArrayList<Book>();

        // 一冊検索かキーワード検索を判断している
        if (url.contains(BASE + "book/")) {
            Book book = parseByISBN(url);
            if (book == null) {
                return null;
            }
            bookList.add(book);
        } else {
            bookList.addAll(parseByKeyword(url));
        }

        return bookList;
    }

    @Override
    protected String createByTitle(String title) {
        StringBuilder builder = new StringBuilder();
        builder.append(BASE);
        builder.append("search?q=");
        // %3A is a percent-encoded colon, so the query reads title: followed by the
        // already-encoded title.
        builder.append("title%3A");
        builder.append(title);
        return builder.toString();
    }

    @Override
    protected String createByAuthor(String author) {
        StringBuilder builder = new StringBuilder();
        builder.append(BASE);
        builder.append("search?q=");
        builder.append("author%3A");
        builder.append(author);
        return builder.toString();
    }

    @Override
    protected String createByISBN(long isbn) {
        StringBuilder builder = new StringBuilder();
        builder.append(BASE);
        builder.append("book/");
        // The ISBN is appended as a decimal long, so leading zeros are not kept.
        builder.append(isbn);
        return builder.toString();
    }

    private ResultCode resultCode = ResultCode.Error;

    @Override
    public ResultCode getResultCode() {
        return this.resultCode;
    }

}
