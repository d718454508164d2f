/*
 * Saves a list of Books to an XML file and loads them back. write puts each Book under the root as
 * a Book element with eleven child elements in a fixed order. read walks the root's direct
 * children, turns each Book element into a Book and maps its child elements by name onto setters.
 * Numbers and the read flag go through lenient parsers that fall back to -1 or false instead of
 * throwing, so a malformed field never stops the load.
 */
package book.io;

import book.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bookオブジェクトをファイルに保存&読み込みするためのユーティリティクラス。
 */
public class BookUtils
{
	/**
	 * Element name of one book, used by both read and write.
	 */
	private static final String TAG_NAME = "Book";

	/**
	 * ファイルからデータを読み込み、Bookのインスタンスを生成する。
	 * 
	 * @param f 読み込みに使うファイル
	 * @return 読み込んだBook達
	 */
	public static final List<Book> read(File f) throws Exception
		{	
			List<Book> books = new ArrayList<Book>();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			/* DOCTYPE宣言(外部エンティティ)を許可しない */
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Parse errors, including a document that contains a DOCTYPE, surface as exceptions
			// from this call and abort the whole read.
			Document document = db.parse(f);
			/* ルート要素を取得する */
			Element rootElement = document.getDocumentElement();
			/* ルート要素から子供の要素群をNodeListとして取得する */
			NodeList rootList = rootElement.getChildNodes();
			/* <Book>要素群を処理する */
			for(int i = 0;i < rootList.getLength();i++)
				{
					Node node = rootList.item(i);
					// Only direct children of the root named Book are read. The root's own name is
					// not checked, and Book elements nested deeper are ignored.
					if(node.getNodeName().equals(TAG_NAME))
						{
							if(node.getNodeType() == Node.ELEMENT_NODE)
								{
									NodeList bookNodeList = node.getChildNodes();//<Book>タグ直下の要素群
									Book book = new Book();//Book を初期化
									
									for(int j = 0;j < bookNodeList.getLength();j++)
										{
											Node bookNode = bookNodeList.item(j);
											// Skips the whitespace text nodes that write's
											// indented output puts between elements, and any
											// comment nodes.
											if(bookNode.getNodeType() == Node.ELEMENT_NODE)
												{
													// Unknown element names fall through untouched. A
													// missing element leaves that field as the Book
													// constructor set it, and a repeated element
													// overwrites the earlier value.
													switch(bookNode.getNodeName())
														{
															case "id":
																// getTextContent is not trimmed, so text such as "
																// 42" fails to parse and becomes -1.
																book.setId(tryParseInt(bookNode.getTextContent()));
																break;
																
															case "title":
																book.setTitle(bookNode.getTextContent());
																break;
																
															case "author":
																book.setAuthor(bookNode.getTextContent());
																break;
																
															case "read":
																book.setRead(parseBoolean(bookNode.getTextContent()));
																break;
																
															case "series":
																book.setSeries(bookNode.getTextContent());
																break;
																
															case "isbn":
																// ISBNs are parsed as long because 13 digits, such
																// as 9784150115043, exceed the int range.
																book.setIsbn(tryParseLong(bookNode.getTextContent()));
																break;
																
															case "page":
																book.setPage(tryParseInt(bookNode.getTextContent()));
																break;
																
															case "release":
																book.setRelease(tryParseInt(bookNode.getTextContent()));
																break;
																
															case "publisher":
																book.setPublisher(bookNode.getTextContent());
																break;
																
															case "comment":
																book.setComment(bookNode.getTextContent());
																break;
																
															case "genre":
																book.setGenre(bookNode.getTextContent());
																break;
														}
												}
										}
									books.add(book);
								}
						}
				}
			 
			return books;
		}
	
	public static final void write(File f, List<Book> books) throws Exception
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			Document document = db.getDOMImplementation().createDocument("", "Root", null);
			Element rootElement = document.getDocumentElement();
			
			for(int i = 0;i < books.size();i++)
				{
					Book book = books.get(i);
					Element bookElement = document.createElement(TAG_NAME);
					
					// Child names must match the cases in read for a saved file to load back.
					// Numeric fields go through String.valueOf, so a -1 from a failed parse is
					// saved and read back as -1.
					Element idElement = document.createElement("id");
					idElement.appendChild(document.createTextNode(String.valueOf(book.getId())));
					Element title = document.createElement("title");
					title.appendChild(document.createTextNode(book.getTitle()));
					Element author = document.createElement("author");
					author.appendChild(document.createTextNode(book.getAuthor()));
					Element read = document.createElement("read");
					// book.read() is written as true or false, the exact strings parseBoolean
					// accepts.
					read.appendChild(document.createTextNode(String.valueOf(book.read())));
					Element  series= document.createElement("series");
					series.appendChild(document.createTextNode(book.getSeries()));
					Element isbn = document.createElement("isbn");
					isbn.appendChild(document.createTextNode(String.valueOf(book.getIsbn())));
					Element page = document.createElement("page");
					page.appendChild(document.createTextNode(String.valueOf(book.getPage())));
					Element release = document.createElement("release");
					release.appendChild(document.createTextNode(String.valueOf(book.getRelease())));
					Element publisher = document.createElement("publisher");
					publisher.appendChild(document.createTextNode(book.getPublisher()));
					Element comment = document.createElement("comment");
					comment.appendChild(document.createTextNode(book.getComment()));
					Element genre = document.createElement("genre");
					genre.appendChild(document.createTextNode(book.getGenre()));
					
					bookElement.appendChild(idElement);
					bookElement.appendChild(title);
					bookElement.appendChild(author);
					bookElement.appendChild(read);
					bookElement.appendChild(series);
					bookElement.appendChild(isbn);
					bookElement.appendChild(page);
					bookElement.appendChild(release);
					bookElement.appendChild(publisher);
					bookElement.appendChild(comment);
					bookElement.appendChild(genre);
					rootElement.appendChild(bookElement);
				}
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			// Indenting adds whitespace text nodes between elements, which read skips by node
			// type.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(f);
			// Serializes the built document as UTF-8 to f; failures propagate as exceptions from
			// this method.
			transformer.transform(source, result);
		}
	
	/**
	 * String -> int
	 * 
	 * @param String
	 * @return int
	 */
	private static int tryParseInt(String s)
		{
			// Returns -1 for null, empty or non-numeric text and for values outside the int range,
			// so "12a" and "3000000000" both give -1.
			int ret = -1;
			if(s == null || s.isEmpty())
				{
					return ret;
				}
			try
				{
					ret = Integer.parseInt(s);
				}
			catch(NumberFormatException e)
				{
					ret = -1;
				}
			
			return ret;
		}
	
	/**
	 * String -> long
	 * 
	 * @param String
	 * @return long
	 */
	private static long tryParseLong(String s)
		{
			// Same fallback as tryParseInt, over the long range: an empty isbn element becomes -1.
			long ret = -1;
			if(s == null || s.isEmpty())
				{
					return ret;
				}
			try
				{
					ret = Long.parseLong(s);
				}
			catch(NumberFormatException e)
				{
					ret = -1;
				}
			
			return ret;
		}
	
	/**
	 * String -> boolean
	 * 
	 * @param String
	 * @return boolean
	 */
	private static boolean parseBoolean(String s)
		{
			// Only the exact text true yields true; "TRUE", "yes", empty and null all give false.
			boolean ret = false;
			if(s == null || s.isEmpty())
				{
					return ret;
				}
			if(s.equals("true"))
				{
					ret = true;
				}
			else if(s.equals("false"))
				{
					ret = false;
				}
			
			return ret;
		}
}
