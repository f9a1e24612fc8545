/*
 * Stand-in for the SDK's backend, for runs and tests on this machine. It serves GET /config and
 * GET /inapp from DIR/config.json and DIR/inapp.json and prints each POST as "POST /path <body>".
 * Run: java stubs/BackendStub.java PORT DIR
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

public class BackendStub {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]), System.out::println);
    }

    /** Starts the stand-in on localhost; each POST's line goes to posts. */
    public static HttpServer start(int port, Path dir, Consumer<String> posts) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] answer = new byte[0];
            int code = 200;
            if (exchange.getRequestMethod().equals("POST")) {
                posts.accept("POST " + path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else if (path.equals("/config") || path.equals("/inapp")) {
                answer = Files.readAllBytes(dir.resolve(path.substring(1) + ".json"));
            } else {
                code = 404;
            }
            exchange.sendResponseHeaders(code, answer.length > 0 ? answer.length : -1);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }
}
