package book;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

/**
 * Starts stubs/BookServices.java once per test run on a free port and points the modules'
 * settings at it. Call before any module class is first used: they read the settings once.
 */
public final class StandIn {
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/BookServices.java", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null) {
            throw new IllegalStateException("the stand-in did not start");
        }
        String base = line.substring(line.indexOf("http"));
        System.setProperty("calil.url", base + "calil/");
        System.setProperty("rakuten.url", base + "rakuten/");
        System.setProperty("books.url", base + "books/");
        System.setProperty("amazon.url", base + "amazon/images/P/");
        started = true;
    }
}
