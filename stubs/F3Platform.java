// Stand-in for "F3", the vehicle monitoring platform that commands the gateway
// and receives what the gateway hands on. Test use only, loopback only.
// Run: java stubs/F3Platform.java [PORT]   (default 8091)
// POST /t809/receive -> prints the body on one line, answers 200 "success".
// Any other path or method -> 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class F3Platform {
    static final String PATH = "/t809/receive";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", F3Platform::handle);
        server.start();
        System.out.println("F3 stand-in listening on http://127.0.0.1:" + port + PATH);
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (!PATH.equals(path) || !"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                reply(ex, 404, "not found");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // one line per received body
            System.out.println("F3 <- " + body.replace("\r", "").replace("\n", " "));
            System.out.flush();
            reply(ex, 200, "success");
        }
    }

    static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
