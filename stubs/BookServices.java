/*
 * Stand-in for the four web services that the library calls, which these machines cannot reach:
 * calil.jp under /calil/, the Rakuten Books API under /rakuten/, www.books.or.jp under /books/
 * and Amazon's cover images under /amazon/. It is not those services: every answer is computed
 * from the request and the small catalogue in stubs/catalogue.tsv, in the shapes that the
 * library's parsers read.
 *
 * Start from the project root: java stubs/BookServices.java PORT (0 takes a free port). It
 * prints the address it listens on.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class BookServices {

    /** One catalogue row; services holds c, r, b and a for the services that have the book. */
    record Entry(String isbn, String title, String author, String series, String publisher,
            int year, int month, int pages, String services) {
    }

    private static final int PER_PAGE = 3;
    private static List<Entry> catalogue;

    public static void main(String[] args) throws IOException {
        catalogue = Files.readAllLines(Path.of("stubs", "catalogue.tsv")).stream().skip(1)
                .map(line -> line.split("\t", -1))
                .map(f -> new Entry(f[0], f[1], f[2], f[3], f[4], Integer.parseInt(f[5]),
                        Integer.parseInt(f[6]), Integer.parseInt(f[7]), f[8]))
                .collect(Collectors.toList());
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/calil/", BookServices::calil);
        server.createContext("/rakuten/", BookServices::rakuten);
        server.createContext("/books/", BookServices::books);
        server.createContext("/amazon/", BookServices::amazon);
        server.start();
        System.out.println("Listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    private static List<Entry> find(char service, Predicate<Entry> match) {
        return catalogue.stream().filter(e -> e.services().indexOf(service) >= 0).filter(match)
                .collect(Collectors.toList());
    }

    private static Map<String, String> query(HttpExchange exchange, Charset charset) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), charset));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void html(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/html; charset=UTF-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A cover drawn from the book's ISBN, so each book has its own picture. */
    private static byte[] image(String isbn, int width, int height, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(Long.parseLong(isbn));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    // book/{isbn}: one book's page; search?q=title:KW or author:KW&page=N: a page of links
    private static void calil(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/calil/".length());
        if (path.startsWith("book/")) {
            List<Entry> found = find('c', e -> e.isbn().equals(path.substring("book/".length())));
            if (found.isEmpty()) {
                html(exchange, 404, "<p>Not Found</p>");
                return;
            }
            Entry e = found.get(0);
            html(exchange, 200, String.format("<h1 itemprop=\"name\">%s</h1><p><span itemprop=\"author\">%s</span>"
                    + " <span itemprop=\"publisher\">%s</span> <span itemprop=\"datePublished\">%d-%02d(%d)</span></p>"
                    + "<p itemprop=\"description\">形態: %dページ / 21cm</p>",
                    e.title(), e.author(), e.publisher(), e.year(), e.month(), e.year(), e.pages()));
        } else if (path.equals("search")) {
            Map<String, String> params = query(exchange, StandardCharsets.UTF_8);
            String[] q = params.getOrDefault("q", "").split(":", 2);
            String keyWord = q.length == 2 ? q[1] : null;
            List<Entry> found = find('c', e -> keyWord != null
                    && (q[0].equals("title") && e.title().contains(keyWord)
                            || q[0].equals("author") && e.author().contains(keyWord)));
            int page = Integer.parseInt(params.getOrDefault("page", "1"));
            int pages = (found.size() + PER_PAGE - 1) / PER_PAGE;
            StringBuilder body = new StringBuilder();
            for (Entry e : found.subList(Math.min((page - 1) * PER_PAGE, found.size()),
                    Math.min(page * PER_PAGE, found.size()))) {
                body.append(String.format("<div class=\"title\"><a href=\"book/%s\">%s</a></div>", e.isbn(), e.title()));
            }
            body.append("<ul class=\"calil_pagination\">");
            for (int i = 1; i <= pages; i++) {
                body.append("<li>").append(i).append("</li>");
            }
            body.append(page < pages ? "<li>次へ</li></ul>" : "</ul>");
            html(exchange, 200, body.toString());
        } else {
            html(exchange, 404, "<p>Not Found</p>");
        }
    }

    // ?format=xml&isbn=N or title=KW or author=KW&applicationId=ID; cover/{isbn}: a large image
    private static void rakuten(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/rakuten/cover/")) {
            String isbn = path.substring("/rakuten/cover/".length());
            if (find('r', e -> e.isbn().equals(isbn)).isEmpty()) {
                html(exchange, 404, "<p>Not Found</p>");
            } else {
                send(exchange, 200, "image/png", image(isbn, 200, 280, "png"));
            }
            return;
        }
        Map<String, String> params = query(exchange, StandardCharsets.UTF_8);
        if (!"xml".equals(params.get("format")) || !params.containsKey("applicationId") || (params.getOrDefault("isbn", "")
                + params.getOrDefault("title", "") + params.getOrDefault("author", "")).isEmpty()) {
            send(exchange, 400, "text/plain", "format=xml, applicationId and one of isbn, title or author are required"
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String isbn = params.get("isbn");
        String title = params.get("title");
        String author = params.get("author");
        List<Entry> found = find('r', e -> e.isbn().equals(isbn) || title != null && e.title().contains(title)
                || author != null && e.author().contains(author));
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><count>")
                .append(found.size()).append("</count><Items>");
        for (Entry e : found) {
            body.append(String.format("<Item><title>%s</title><author>%s</author><isbn>%s</isbn>"
                    + "<salesDate>%d年%02d月</salesDate><seriesName>%s</seriesName><publisherName>%s</publisherName>"
                    + "<largeImageUrl>http://%s/rakuten/cover/%s</largeImageUrl></Item>",
                    e.title(), e.author(), e.isbn(), e.year(), e.month(), e.series(), e.publisher(),
                    exchange.getRequestHeaders().getFirst("Host"), e.isbn()));
        }
        body.append("</Items></root>\n");
        send(exchange, 200, "application/xml; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ResultList.aspx?title=&writer=&isbn= (Shift_JIS): a list of links; ShowDetail.aspx?IdString=: one book
    private static void books(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/books/".length());
        Map<String, String> params = query(exchange, Charset.forName("Shift_JIS"));
        if (path.equals("ResultList.aspx")) {
            String title = params.getOrDefault("title", "");
            String writer = params.getOrDefault("writer", "");
            String isbn = params.getOrDefault("isbn", "");
            List<Entry> found = find('b', e -> !(title + writer + isbn).isEmpty() && e.title().contains(title)
                    && e.author().contains(writer) && (isbn.isEmpty() || e.isbn().equals(isbn)));
            if (found.isEmpty()) {
                html(exchange, 200, "<p>該当する書籍はありません。</p>");
                return;
            }
            StringBuilder body = new StringBuilder("<table id=\"htBookList\">");
            for (Entry e : found) {
                body.append(String.format("<tr><td><a href=\"ShowDetail.aspx?IdString=%s\">%s</a></td><td>%s</td></tr>",
                        e.isbn(), e.title(), e.author()));
            }
            html(exchange, 200, body.append("</table>").toString());
        } else if (path.equals("ShowDetail.aspx")) {
            List<Entry> found = find('b', e -> e.isbn().equals(params.get("IdString")));
            if (found.isEmpty()) {
                html(exchange, 404, "<p>Not Found</p>");
                return;
            }
            Entry e = found.get(0);
            String isbn = e.isbn();
            String row = "<tr class=\"info\"><th class=\"infoh\">%s</th><td class=\"infod\">%s</td></tr>";
            html(exchange, 200, "<div id=\"book\"><h2>" + e.title() + " " + e.author() + "</h2><table>"
                    + String.format(row, "著者名", e.author()) + String.format(row, "シリーズ名", e.series())
                    + String.format(row, "ISBN", String.join("-", isbn.substring(0, 3), isbn.substring(3, 4),
                            isbn.substring(4, 6), isbn.substring(6, 12), isbn.substring(12)))
                    + String.format(row, "ページ数", e.pages())
                    + String.format(row, "発行年月", e.year() + "年" + String.format("%02d", e.month()) + "月")
                    + String.format(row, "出版社", e.publisher()) + "</table></div>");
        } else {
            html(exchange, 404, "<p>Not Found</p>");
        }
    }

    // images/P/{isbn}: the book's cover where Amazon holds it, else a 1x1 GIF
    private static void amazon(HttpExchange exchange) throws IOException {
        String isbn = exchange.getRequestURI().getPath().substring("/amazon/images/P/".length());
        if (find('a', e -> e.isbn().equals(isbn)).isEmpty()) {
            send(exchange, 200, "image/gif", image("0", 1, 1, "gif"));
        } else {
            send(exchange, 200, "image/png", image(isbn, 100, 140, "png"));
        }
    }
}
