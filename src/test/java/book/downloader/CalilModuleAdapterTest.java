package book.downloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import book.Book;
import book.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CalilModuleAdapterTest
{
	@BeforeAll
	static void standIn() throws Exception
		{
			StandIn.start();
		}
	
	private static List<List<String>> walk(CalilModuleAdapter adapter)
		{
			List<List<String>> pages = new ArrayList<List<String>>();
			while(adapter.hasNext())
				{
					List<String> titles = new ArrayList<String>();
					for(Book book : adapter.next())
						{
							titles.add(book.getTitle());
						}
					pages.add(titles);
				}
			return pages;
		}
	
	@Test
	void walksAnAuthorSearchOfTwoPages()
		{
			CalilModuleAdapter adapter = new CalilModuleAdapter("佐藤花子", CalilModuleAdapter.AUHTOR);
			
			assertEquals(2, adapter.getMaxIndex());
			assertEquals(List.of(List.of("星の航路", "星の記憶", "月の庭"), List.of("海の詩")), walk(adapter));
			assertFalse(adapter.hasNext());
		}
	
	@Test
	void walksATitleSearchOfTwoPages()
		{
			CalilModuleAdapter adapter = new CalilModuleAdapter("海", CalilModuleAdapter.AUHTOR);
			adapter.setKeyWord("星の", CalilModuleAdapter.TITLE);
			
			assertEquals(List.of(List.of("星の航路", "星の記憶", "星の灯台"), List.of("星の彼方")), walk(adapter));
		}
	
	@Test
	void refusesOtherKeyWordTypes()
		{
			assertThrows(IllegalArgumentException.class, () -> new CalilModuleAdapter("星の", 2));
		}
}
