/*
 * Stand-in for the game's community and sign-in portal server, which is not rebuilt here. It
 * serves, on this machine, the plain page format that Connector reads: one item a line, "T text",
 * "L label|url|data", "F method|action", "I name|label|value", "S label" and the player record
 * "R nickname|score|enabled|level|mode|payload". Start it with: java stubs/portal/PortalServer.java 8080
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class PortalServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PortalServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("portal stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String path = exchange.getRequestURI().getPath();
        StringBuilder page = new StringBuilder();
        if (path.equals("/login")) {
            String form = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod())) {
                form = read(exchange.getRequestBody());
            }
            String nickname = param(form, "nickname");
            if (nickname != null && !nickname.trim().isEmpty()) {
                nickname = nickname.trim().replace('|', ' ');
                page.append("T Welcome ").append(nickname).append('\n');
                page.append("R ").append(nickname).append("|0|1|1|0|").append(nickname).append('\n');
                page.append("L Community|").append(base).append("community\n");
            } else {
                if (nickname != null) {
                    page.append("T A nickname is needed.\n");
                }
                page.append("T Sign in with a nickname.\n");
                page.append("F post|").append(base).append("login\n");
                page.append("I nickname|Nickname|\n");
                page.append("S Send\n");
            }
        } else if (path.equals("/help")) {
            page.append("T Choose Start to play. Login keeps your nickname on this phone.\n");
            page.append("L Community|").append(base).append("community\n");
            page.append("L Login|").append(base).append("login\n");
        } else if (path.equals("/community")) {
            page.append("T Players meet here to share their scores.\n");
            page.append("L Help|").append(base).append("help\n");
        }
        byte[] body = page.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(page.length() == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String param(String form, String name) throws IOException {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
