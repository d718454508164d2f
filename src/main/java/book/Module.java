/*
 * Fixes the search sequence shared by the book sources. searchByTitle and searchByAuthor encode
 * the keyword with Encode, build a URL with the matching create method and pass it to search,
 * while searchByISBN skips encoding. Subclasses supply these steps and getResultCode, which
 * reports the outcome of their last search.
 */
package book;

import java.util.List;

public abstract class Module {
    protected abstract String getTagName();

    public final List<Book> searchByTitle(String title){
        title = Encode(title);
        String url = createByTitle(title);
        return search(url);
    }

    public final List<Book> searchByAuthor(String author) {
        author = Encode(author);
        String url = createByAuthor(author);
        return search(url);
    }

    public final List<Book> searchByISBN(long isbn) {
        String url = createByISBN(isbn);
        return search(url);
    }

    protected abstract String Encode(String keyWord);

    protected abstract List<Book> search(String url);

    protected abstract String createByTitle(String title);

    protected abstract String createByAuthor(String author);

    protected abstract String createByISBN(long isbn);

    public abstract ResultCode getResultCode();
}
