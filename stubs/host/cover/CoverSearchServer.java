package host.cover;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import host.HttpStandIn;

/**
 * Stand-in for the image search that app.cover.glide.GoogleImageSearch calls for album covers: a
 * small HTTP server on 127.0.0.1 that answers from the images in the folder it is given.
 * GET /search?...&q=QUERY answers an HTML page with one <img src="http://127.0.0.1:PORT/images/FILE">
 * for each image whose name holds a word of the query, those holding the most words first.
 * GET /images/FILE sends that image. Run: java host.cover.CoverSearchServer FOLDER [PORT], then
 * point the system property cover.search.base at the address it prints.
 */
public class CoverSearchServer extends HttpStandIn {

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");

    public CoverSearchServer(File dir) {
        super(dir);
    }

    @Override
    protected void register(HttpServer server) {
        server.createContext("/search", this::search);
        server.createContext("/images/", this::send);
    }

    private void search(HttpExchange exchange) throws IOException {
        String query = "";
        String raw = exchange.getRequestURI().getRawQuery();
        for (String parameter : raw == null ? new String[0] : raw.split("&")) {
            if (parameter.startsWith("q=")) {
                query = URLDecoder.decode(parameter.substring(2), "UTF-8");
            }
        }
        List<String> wanted = words(query);
        List<File> found = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        for (File image : images()) {
            int score = 0;
            for (String word : words(image.getName().substring(0, image.getName().lastIndexOf('.')))) {
                score += wanted.contains(word) ? 1 : 0;
            }
            if (score > 0) {
                int at = 0;
                while (at < scores.size() && scores.get(at) >= score) {
                    at++;
                }
                found.add(at, image);
                scores.add(at, score);
            }
        }
        StringBuilder html = new StringBuilder("<!doctype html><html><head><title>").append(escape(query))
                .append("</title></head><body>\n");
        for (File image : found) {
            html.append("<img src=\"").append(linkTo("/images/", image)).append("\" alt=\"").append(escape(image.getName())).append("\">\n");
        }
        reply(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange) throws IOException {
        File file = requested(exchange, "/images/");
        if (file == null || !images().contains(file)) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String extension = extensionOf(file);
        reply(exchange, 200, "image/" + ("jpg".equals(extension) ? "jpeg" : extension), Files.readAllBytes(file.toPath()));
    }

    private List<File> images() {
        File[] files = dir.listFiles((d, name) -> !name.startsWith("."));
        List<File> list = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && IMAGES.contains(extensionOf(file))) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    private static String extensionOf(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        CoverSearchServer server = new CoverSearchServer(new File(args[0]));
        System.out.println(server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }
}
