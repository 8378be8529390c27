package host.subtitle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.zip.GZIPOutputStream;

import host.HttpStandIn;

/**
 * Stand-in for the subtitle server that com.prisario.mediaplayer.subtitle.download.SubtitleTasks
 * calls: a small HTTP server on 127.0.0.1 that answers from the subtitle files in the folder it is
 * given. A file named TITLE.LANG.EXT carries its language as an ISO 639-2 code (clip.eng.srt).
 * GET /search/query-KEYWORD/sublanguageid-CODES|all, with an X-User-Agent header, lists the files
 * whose names hold every word of the keyword, in one of the languages asked for:
 * [{"SubFileName":..,"SubDownloadLink":"http://127.0.0.1:PORT/download/FILE","LanguageName":..,
 * "SubSize":..,"MovieReleaseName":..}]. GET /download/FILE sends that file gzip-compressed.
 * Run: java host.subtitle.SubtitleServer FOLDER [PORT], then point the system property
 * subtitle.server.base at the address it prints.
 */
public class SubtitleServer extends HttpStandIn {

    public SubtitleServer(File dir) {
        super(dir);
    }

    @Override
    protected void register(HttpServer server) {
        server.createContext("/search/", this::search);
        server.createContext("/download/", this::send);
    }

    private void search(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().substring("/search/".length()).split("/");
        if (exchange.getRequestHeaders().getFirst("X-User-Agent") == null || parts.length != 2
                || !parts[0].startsWith("query-") || !parts[1].startsWith("sublanguageid-")) {
            reply(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> keyword = words(decode(parts[0].substring("query-".length())));
        String codes = decode(parts[1].substring("sublanguageid-".length()));
        List<String> languages = Arrays.asList(codes.split(","));
        StringBuilder json = new StringBuilder("[");
        File[] files = dir.listFiles();
        if (files != null && !keyword.isEmpty()) {
            Arrays.sort(files);
            for (File file : files) {
                String[] name = file.getName().split("\\.");
                String language = name.length > 2 ? name[name.length - 2].toLowerCase(Locale.ROOT) : "";
                if (!file.isFile() || file.isHidden() || !words(file.getName()).containsAll(keyword)
                        || !("all".equals(codes) || languages.contains(language))) {
                    continue;
                }
                String release = String.join(".", Arrays.copyOf(name, Math.max(1, name.length - 2)));
                json.append(json.length() > 1 ? "," : "").append("{\"SubFileName\":").append(quote(file.getName()))
                        .append(",\"SubDownloadLink\":").append(quote(linkTo("/download/", file)))
                        .append(",\"LanguageName\":").append(quote(languageName(language)))
                        .append(",\"SubSize\":").append(file.length())
                        .append(",\"MovieReleaseName\":").append(quote(release)).append("}");
            }
        }
        reply(exchange, 200, "application/json; charset=utf-8", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange) throws IOException {
        File file = requested(exchange, "/download/");
        if (file == null) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(Files.readAllBytes(file.toPath()));
        }
        reply(exchange, 200, "application/x-gzip", bytes.toByteArray());
    }

    /**
     * The English name of an ISO 639-2 code, or the code itself when no locale knows it.
     */
    private static String languageName(String code) {
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                if (!code.isEmpty() && code.equals(locale.getISO3Language())) {
                    return locale.getDisplayLanguage(Locale.ENGLISH);
                }
            } catch (MissingResourceException ignored) {
                // a locale without a three-letter code
            }
        }
        return code;
    }

    public static void main(String[] args) throws IOException {
        SubtitleServer server = new SubtitleServer(new File(args[0]));
        System.out.println(server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }
}
