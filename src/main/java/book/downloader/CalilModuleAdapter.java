/*
 * Walks the result pages of an inherited CalilModule keyword search one page at a time, as an
 * Iterator of Book lists. Setting a keyword encodes it, builds the title or author query and asks
 * getCount for the page count. next then appends the current page number to that query and parses
 * that page into Books. index is the next page to fetch and runs from 1 up to maxIndex.
 */
package book.downloader;

import book.Book;
import book.CalilModule;

import java.util.Iterator;
import java.util.List;

public class CalilModuleAdapter extends CalilModule implements Iterator<List<Book>>
{	
	public static final int TITLE = 0;
	public static final int AUHTOR = 1;
	
	private int index;
	private int maxIndex;
	private int keyWordType;
	private String keyWord;
	private StringBuilder builder;
	
	public CalilModuleAdapter(String keyWord, int keyWordType)
		{
			this.keyWord = Encode(keyWord);
			
			index = 1;
			builder = new StringBuilder();
			
			if(keyWordType == TITLE)
				{
					maxIndex = getCount(this.createByTitle(this.keyWord));
				}
			else if(keyWordType == AUHTOR)
				{
					maxIndex = getCount(this.createByAuthor(this.keyWord));
				}
			else
				{
					throw new IllegalArgumentException(String.format("%dは無効な引数です。", keyWordType));
				}
			this.keyWordType = keyWordType;
			
		}
	
	/**
	 * 検索キーワードをセットする。
	 * 
	 * @param String キーワード
	 * @param int キーワードタイプ(Calilの型を流用)
	 */
	public void setKeyWord(String keyWord, int keyWordType)
		{
			this.keyWord = Encode(keyWord);
			index = 1;
			// Only TITLE and AUHTOR are accepted, and keyWordType is stored after this check, so a
			// rejected value never replaces it.
			if(keyWordType == TITLE)
				{
					maxIndex = getCount(this.createByTitle(this.keyWord));
				}
			else if(keyWordType == AUHTOR)
				{
					maxIndex = getCount(this.createByAuthor(this.keyWord));
				}
			else
				{
					throw new IllegalArgumentException(String.format("%dは無効な引数です。", keyWordType));
				}
			this.keyWordType = keyWordType;
		}
	
	@Override
	public boolean hasNext()
		{
			// Pages are 1-based and maxIndex is inclusive. With maxIndex 3, next yields pages 1, 2
			// and 3, then this returns false; a count of 0 gives no pages.
			if(this.index > this.maxIndex)
				{
					return false;
				}
			
			return true;
		}

	@Override
	public List<Book> next()
		{
			this.builder.setLength(0);
			this.builder.append(this.keyWordType == TITLE ? this.createByTitle(this.keyWord) : this.createByAuthor(this.keyWord));//keyWord文字列のエンコードはコンストラクタで行っている
			this.builder.append(String.format("&page=%d#info_bar", this.index));
			++(this.index);
			
			return this.parseByKeyword(this.builder.toString());
		}
	
	public int getCurrentIndex()
		{
			return index;
		}

	public int getMaxIndex()
		{
			return maxIndex;
		}

	public void clear()
		{
			// With index and maxIndex both 0, hasNext returns false until setKeyWord resets index
			// to 1.
			index = 0;
			maxIndex = 0;
			keyWord="";
		}

}
