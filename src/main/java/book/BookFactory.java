/*
 * Keeps one shared BookFactory that searches by ISBN, title or author through an ordered list of
 * modules, and builds Book objects from field values. Each search asks the modules in list order
 * and stops at the first one whose getResultCode reports Success. It records the outcome in
 * resultCode for getResultCode to return. Because the instance and its resultCode are shared, a
 * caller should read getResultCode right after its own search call.
 */
package book;

import java.util.ArrayList;
import java.util.List;

// Singleton
public class BookFactory {

    private List<Module> factoryModules;

    private BookFactory () {
        this.factoryModules = new ArrayList<Module>();

        Module rakuten = new RakutenModule();
        Module calil = new CalilModule();

        // List order is the fallback order: Calil is tried first, and Rakuten only when Calil's
        // search does not report Success.
        factoryModules.add(calil);    // 1 priority
        factoryModules.add(rakuten);  // 2 priority
    }

    /**
     * Created eagerly when the class is initialised, so getInstance never returns null and never
     * builds a second factory.
     */
    private static BookFactory bookFactory = new BookFactory();

    public static BookFactory getInstance() {
        return bookFactory;
    }

    /**
     * Each search method below starts it at Error and sets it to Success when a module succeeds.
     */
    private ResultCode resultCode = ResultCode.Error;

    public ResultCode getResultCode() {
        return this.resultCode;
    }

    public final List<Book> searchByISBN(long isbn) {
        List<Book> bookList = null;
        // The method returns the list from the last module tried. On Success that is that module's
        // list, which may be empty. If every module fails, it is whatever the last module
        // returned, and resultCode stays at Error.
        this.resultCode = ResultCode.Error;
        for (Module module : factoryModules) {
            bookList = module.searchByISBN(isbn);
            if (module.getResultCode() == ResultCode.Success) {
                this.resultCode = ResultCode.Success;
                break;
            }
        }
        return bookList;
    }

    public final List<Book> searchByTitle(String title) {
        List<Book> bookList = null;
        this.resultCode = ResultCode.Error;
        for (Module module : factoryModules) {
            bookList = module.searchByTitle(title);
            if (module.getResultCode() == ResultCode.Success) {
                this.resultCode = ResultCode.Success;
                break;
            }
        }
        return bookList;
    }

    public final List<Book> searchByAuthor(String author) {
        List<Book> bookList = null;
        this.resultCode = ResultCode.Error;
        for (Module module : factoryModules) {
            bookList = module.searchByAuthor(author);
            if (module.getResultCode() == ResultCode.Success) {
                this.resultCode = ResultCode.Success;
                break;
            }
        }
        return bookList;
    }

    /**
     * Each wider create overload calls the next narrower one first, so title, author and read are
     * always set the same way. Fields that are not passed keep Book's defaults.
     */
    public Book create(String title) {
        Book book = new Book();
        book.setTitle(title);

        return book;
    }

    public Book create(String title, String author, boolean read) {
        Book book = create(title);
        book.setAuthor(author);
        book.setRead(read);

        return book;
    }

    public Book create(String title, String author, boolean read, String series, long isbn, int page, int release , String publisher) {
        Book book = create(title, author, read);
        book.setSeries(series);
        book.setIsbn(isbn);
        book.setPage(page);
        book.setRelease(release);
        book.setPublisher(publisher);

        return book;
    }

    public Book create(String title, String author, boolean read, String series, long isbn, int page, int release , String publisher, String comment, String genre) {
        Book book = create(title, author, read, series, isbn, page, release, publisher);
        book.setComment(comment);
        book.setGenre(genre);

        return book;
    }
}
