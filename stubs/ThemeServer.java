// A stand-in for the two servers that the app reaches and that can't be had here: the theme-list
// server and the store's app pages. Run it from the project's root with the JDK alone:
//     java stubs/ThemeServer.java [port, 8080 by default]
// GET /themes answers themes.json; GET /store?id=<package> answers 200 for a package listed in
// store.txt and 404 for any other; GET /icon/<any name> answers icon.png.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class ThemeServer {
    public static void main(String[] args) throws Exception {
        Path dir = Path.of("stubs");
        List<String> store = Files.readAllLines(dir.resolve("store.txt"));
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            byte[] body = new byte[0];
            int code = 404;
            if (path.equals("/themes")) {
                body = Files.readAllBytes(dir.resolve("themes.json"));
                code = 200;
            } else if (path.startsWith("/icon/")) {
                body = Files.readAllBytes(dir.resolve("icon.png"));
                code = 200;
            } else if (path.equals("/store") && query.startsWith("id=") && store.contains(query.substring(3))) {
                code = 200;
            }
            exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("ThemeServer on http://127.0.0.1:" + port);
    }
}
