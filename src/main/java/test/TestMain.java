/*
 * Looks up one fixed ISBN through BookFactory.getInstance and prints each Book returned by
 * searchByISBN on its own line.
 */
package test;

import book.Book;
import book.BookFactory;

import java.util.List;

public class TestMain
{
	public static void main(String[] args) throws Exception
		{
			BookFactory factory = BookFactory.getInstance();
			
			List<Book> list = factory.searchByISBN(9784150115043L);
			
			for(Book book : list)
				{
					System.out.println(book.toString());
				}

		}
}
