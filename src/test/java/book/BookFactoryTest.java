package book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static book.ModulesTest.titles;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BookFactoryTest {

    @BeforeAll
    static void standIn() throws Exception {
        StandIn.start();
    }

    @Test
    void searchByISBNGivesTheCatalogueBook() {
        BookFactory factory = BookFactory.getInstance();
        List<Book> list = factory.searchByISBN(9784150115043L);

        assertEquals(ResultCode.Success, factory.getResultCode());
        assertEquals(1, list.size());
        Book book = list.get(0);
        assertEquals("星の航路", book.getTitle());
        assertEquals("佐藤花子", book.getAuthor());
        assertEquals("架空書房", book.getPublisher());
        assertEquals(9784150115043L, book.getIsbn());
        assertEquals(201, book.getPage());
        assertEquals(2001, book.getRelease());
    }

    @Test
    void searchesByTitleAndAuthor() {
        BookFactory factory = BookFactory.getInstance();

        assertEquals(List.of("星の航路", "星の記憶", "星の灯台"), titles(factory.searchByTitle("星の")));
        assertEquals(List.of("星の灯台", "星の彼方"), titles(factory.searchByAuthor("鈴木一郎")));
        assertEquals(ResultCode.Success, factory.getResultCode());
    }

    @Test
    void fallsBackToRakutenWhenCalilFails() {
        CalilModule calil = new CalilModule();
        calil.searchByISBN(9784990123086L);
        assertEquals(ResultCode.Error, calil.getResultCode());

        List<Book> list = BookFactory.getInstance().searchByISBN(9784990123086L);
        assertEquals(List.of("風の町"), titles(list));
        assertEquals("南風堂", list.get(0).getPublisher());
        assertEquals(2016, list.get(0).getRelease());
    }

    @Test
    void createFillsEveryField() {
        Book book = BookFactory.getInstance().create("題", "著者", true, "叢書", 9784150115043L, 201, 2001, "出版社", "感想", "SF");

        assertEquals("題", book.getTitle());
        assertEquals("著者", book.getAuthor());
        assertTrue(book.read());
        assertEquals("叢書", book.getSeries());
        assertEquals(9784150115043L, book.getIsbn());
        assertEquals(201, book.getPage());
        assertEquals(2001, book.getRelease());
        assertEquals("出版社", book.getPublisher());
        assertEquals("感想", book.getComment());
        assertEquals("SF", book.getGenre());
    }
}
