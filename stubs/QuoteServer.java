/*
 * STAND-IN for the quote server (http://quotes.example), which cannot be had here. It answers
 * GET /today_quote/quote.php?date=N with {"quote", "author", "flag": 0, "date": N}, the quote
 * taken from stubs/quotes.txt ("quote|author" lines) by N, so that each day gets another one. A
 * missing or non-numeric date gets 400. The app reaches it through the JVM settings
 * http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 *
 * Start: java stubs/QuoteServer.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class QuoteServer implements HttpHandler {

    private final List<String> quotes;
    private final HttpServer server;
    /** Requests answered so far, for the tests. */
    public final AtomicInteger requests = new AtomicInteger();

    public QuoteServer(int port) throws IOException {
        quotes = Files.readAllLines(Paths.get("stubs", "quotes.txt"), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/today_quote/quote.php", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        String body;
        try {
            int date = Integer.parseInt(query.substring(query.indexOf("date=") + 5).split("&")[0]);
            String[] quote = quotes.get(Math.floorMod(date, quotes.size())).split("\\|");
            body = "{\"quote\": \"" + escape(quote[0]) + "\", \"author\": \"" + escape(quote[1])
                    + "\", \"flag\": 0, \"date\": " + date + "}";
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\": \"date must be a julian day\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        QuoteServer server = new QuoteServer(Integer.parseInt(args[0]));
        System.out.println("Quote server stand-in on 127.0.0.1:" + server.getPort());
    }
}
