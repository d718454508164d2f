package book;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each source by ISBN, title and author, with Japanese keywords.
 */
class ModulesTest {

    @BeforeAll
    static void standIn() throws Exception {
        StandIn.start();
    }

    static List<String> titles(List<Book> books) {
        return books.stream().map(Book::getTitle).collect(Collectors.toList());
    }

    @Test
    void calil() {
        Module calil = new CalilModule();

        Book book = calil.searchByISBN(9784876540211L).get(0);
        assertEquals(ResultCode.Success, calil.getResultCode());
        assertEquals("星の灯台", book.getTitle());
        assertEquals("鈴木一郎", book.getAuthor());
        assertEquals("北風社", book.getPublisher());
        assertEquals(9784876540211L, book.getIsbn());
        assertEquals(144, book.getPage());
        assertEquals(2008, book.getRelease());
        assertEquals(List.of("海の詩"), titles(calil.searchByTitle("海")));
        assertEquals(List.of("星の灯台", "星の彼方"), titles(calil.searchByAuthor("鈴木")));
    }

    @Test
    void rakuten() {
        Module rakuten = new RakutenModule();

        Book book = rakuten.searchByISBN(9784903214078L).get(0);
        assertEquals(ResultCode.Success, rakuten.getResultCode());
        assertEquals("月の庭", book.getTitle());
        assertEquals("佐藤花子", book.getAuthor());
        assertEquals("青空出版", book.getPublisher());
        assertEquals(9784903214078L, book.getIsbn());
        assertEquals(2010, book.getRelease());
        assertEquals(List.of("星の航路", "星の記憶", "星の彼方"), titles(rakuten.searchByTitle("星の")));
        assertEquals(List.of("風の町"), titles(rakuten.searchByAuthor("田中次郎")));
        assertEquals(List.of(), rakuten.searchByTitle("海の詩"));
        assertEquals(List.of(), rakuten.searchByTitle(""));
        assertEquals(ResultCode.Error, rakuten.getResultCode());
    }

    @Test
    void books() {
        Module books = new BooksModule();

        Book book = books.searchByISBN(9784150116125L).get(0);
        assertEquals(ResultCode.Success, books.getResultCode());
        assertEquals("星の記憶", book.getTitle());
        assertEquals("佐藤花子", book.getAuthor());
        assertEquals("銀河文庫", book.getSeries());
        assertEquals("架空書房", book.getPublisher());
        assertEquals(9784150116125L, book.getIsbn());
        assertEquals(256, book.getPage());
        assertEquals(2004, book.getRelease());
        assertEquals(List.of("月の庭"), titles(books.searchByTitle("月の庭")));
        assertEquals(List.of("星の灯台"), titles(books.searchByAuthor("鈴木一郎")));
    }
}
