/*
 * Stand-in for the app's web server: a small HTTP server on 127.0.0.1 that serves the files of
 * one folder by their path (the version files, the landscape list, files to download, pages).
 * Start: java -cp target/classes stubserver.StubServer stubs/site 18089
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServer {
    private final HttpServer server;

    public StubServer(final File root, int port) throws IOException {
        final String rootPath = root.getCanonicalPath() + File.separator;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().normalize().getPath());
            byte[] body = new byte[0];
            int status = 404;
            if (file.getCanonicalPath().startsWith(rootPath) && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                status = 200;
                exchange.getResponseHeaders().set("Content-Type",
                        file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new StubServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " on http://127.0.0.1:" + args[1]);
    }
}
