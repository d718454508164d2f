package book.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import book.Book;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookUtilsTest
{
	@TempDir
	Path dir;
	
	private static Book book(int id, String title, boolean read, long isbn)
		{
			Book book = new Book();
			book.setId(id);
			book.setTitle(title);
			book.setAuthor(title + "の著者");
			book.setRead(read);
			book.setSeries(title + "叢書");
			book.setIsbn(isbn);
			book.setPage(id + 200);
			book.setRelease(id + 2000);
			book.setPublisher(title + "出版");
			book.setComment(title + "の感想");
			book.setGenre("SF" + id);
			return book;
		}
	
	@Test
	void writeThenReadGivesEveryField() throws Exception
		{
			File f = dir.resolve("books.xml").toFile();
			List<Book> books = List.of(book(1, "星の航路", true, 9784150115043L), book(2, "月の庭", false, 9784903214078L));
			
			BookUtils.write(f, books);
			List<Book> read = BookUtils.read(f);
			
			assertEquals(books.toString(), read.toString());
		}
	
	@Test
	void readTurnsBadValuesIntoDefaults() throws Exception
		{
			Path f = dir.resolve("bad.xml");
			Files.writeString(f, "<Root><Book><id>x1</id><read>TRUE</read><shelf>3</shelf><title>題</title></Book></Root>", StandardCharsets.UTF_8);
			
			Book book = BookUtils.read(f.toFile()).get(0);
			
			assertEquals(-1, book.getId());
			assertFalse(book.read());
			assertEquals("題", book.getTitle());
			assertEquals(-1, book.getPage());
		}
}
