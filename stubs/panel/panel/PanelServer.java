/*
 * Stand-in for the app's panel server (the real panel is not available to us). Over HTTPS, for any
 * host name, it serves:
 *   GET  /admin/api?x=getAppAllConfig  -> dataDir/config.json, with every "@base64:<relative path>"
 *                                         string replaced by the base64 of that file's UTF-8 bytes
 *   GET  /admin/api?x=userRegisterFCM | rateApp | submitEventInfo -> fixed JSON answers
 *   GET  /admin/<file>                  -> that file from dataDir (e.g. flags/de.png)
 *   POST /admin/assets/Uploads/file_upload.php -> multipart upload; files go to <record dir>/uploads/
 * It records every request, before answering it, as one line in the record file:
 *   host \t METHOD \t path \t k=v&k=v...   (uploads add: \t parts=name:filename:bytes,...)
 * Query values are URL-decoded; tab, CR, LF and backslash in recorded text become \t \r \n \\.
 */
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PanelServer {
    private static final String UPLOAD_PATH = "/admin/assets/Uploads/file_upload.php";
    private static final Pattern BASE64_REF = Pattern.compile("\"@base64:([^\"\\\\]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
    private static final byte[] CRLF2 = {'\r', '\n', '\r', '\n'};

    private HttpsServer server;
    private ExecutorService executor;
    private Path dataDir;
    private Path recordFile;

    public static PanelServer start(InetSocketAddress address, Path dataDir, Path keyStore, char[] password,
                                    Path recordFile) throws IOException {
        SSLContext ssl;
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use key store " + keyStore, e);
        }
        PanelServer panel = new PanelServer();
        panel.dataDir = dataDir.toAbsolutePath().normalize();
        panel.recordFile = recordFile.toAbsolutePath().normalize();
        panel.executor = Executors.newFixedThreadPool(4);
        panel.server = HttpsServer.create(address, 0);
        panel.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        panel.server.setExecutor(panel.executor);
        panel.server.createContext("/", panel::handle);
        panel.server.start();
        return panel;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: PanelServer dataDir keyStore password recordFile [port]");
            System.exit(2);
        }
        int port = args.length > 4 ? Integer.parseInt(args[4]) : 443;
        PanelServer panel = start(new InetSocketAddress("127.0.0.1", port), Paths.get(args[0]),
                Paths.get(args[1]), args[2].toCharArray(), Paths.get(args[3]));
        Runtime.getRuntime().addShutdownHook(new Thread(panel::stop));
        System.out.println("Panel stand-in ready on https://127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            List<String[]> query = parseQuery(ex.getRequestURI().getRawQuery());
            String line = hostOf(ex) + "\t" + method + "\t" + esc(path) + "\t" + joinQuery(query);
            if (method.equals("POST") && path.equals(UPLOAD_PATH)) {
                List<String> parts = storeUploads(ex.getRequestHeaders().getFirst("Content-Type"),
                        ex.getRequestBody().readAllBytes());
                record(line + "\tparts=" + String.join(",", parts));
                send(ex, 200, parts.isEmpty() ? "{\"message\":\"No file received\"}"
                        : "{\"message\":\"Uploaded " + parts.size() + " file(s)\"}");
                return;
            }
            record(line);
            Path file = path.startsWith("/admin/") ? inside(dataDir, path.substring("/admin/".length())) : null;
            if (!method.equals("GET")) {
                send(ex, 405, "{\"status\":\"405\",\"message\":\"Method not allowed\"}");
            } else if (path.equals("/admin/api")) {
                send(ex, 200, switch (param(query, "x")) {
                    case "getAppAllConfig" -> loadConfig();
                    case "userRegisterFCM" -> "{\"status\":\"1\",\"message\":\"Token registered\"}";
                    case "rateApp" -> "{\"status\":\"200\",\"message\":\"Feedback received\"}";
                    case "submitEventInfo" ->
                            "{\"status\":\"200\",\"message\":\"Entry received, premium will be activated after review\"}";
                    default -> "{\"status\":\"401\",\"message\":\"Unknown request\"}";
                });
            } else if (file == null || !Files.isRegularFile(file)) {
                send(ex, 404, "{\"status\":\"404\",\"message\":\"Not found\"}");
            } else {
                String name = file.getFileName().toString().toLowerCase();
                sendBytes(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".json")
                        ? "application/json; charset=utf-8" : "application/octet-stream", Files.readAllBytes(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "{\"status\":\"500\",\"message\":\"Internal error\"}");
            } catch (Exception ignored) {
                // the response had already started
            }
        } finally {
            ex.close();
        }
    }

    /** config.json with every "@base64:<relative path>" string replaced by that file's base64. */
    private String loadConfig() throws IOException {
        Matcher m = BASE64_REF.matcher(Files.readString(dataDir.resolve("config.json"), StandardCharsets.UTF_8));
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            Path file = inside(dataDir, m.group(1));
            if (file == null || !Files.isRegularFile(file)) {
                throw new IOException("config.json refers to a missing file: " + m.group(1));
            }
            byte[] utf8 = Files.readString(file, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
            m.appendReplacement(out, "\"" + Base64.getEncoder().encodeToString(utf8) + "\"");
        }
        return m.appendTail(out).toString();
    }

    /** Parses a multipart/form-data body, stores each part that has a file name, describes them. */
    private List<String> storeUploads(String contentType, byte[] body) throws IOException {
        List<String> parts = new ArrayList<>();
        String type = contentType == null ? "" : contentType;
        Matcher bm = BOUNDARY.matcher(type);
        if (!type.toLowerCase().startsWith("multipart/form-data") || !bm.find()) {
            return parts;
        }
        String boundary = bm.group(1) != null ? bm.group(1) : bm.group(2);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Path uploadDir = recordFile.getParent().resolve("uploads");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= body.length) {
            pos += delimiter.length;
            if (body[pos] == '-' && body[pos + 1] == '-') {
                break; // closing delimiter
            }
            int headersEnd = indexOf(body, CRLF2, pos);
            int contentEnd = headersEnd < 0 ? -1 : indexOf(body, nextDelimiter, headersEnd + 4);
            if (contentEnd < 0) {
                break; // truncated body
            }
            String name = "", filename = "";
            for (String header : new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8).trim().split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    Matcher nm = PART_NAME.matcher(header.substring(20)), fm = PART_FILENAME.matcher(header.substring(20));
                    name = nm.find() ? nm.group(1) : "";
                    filename = fm.find() ? fm.group(1) : "";
                }
            }
            filename = filename.substring(filename.replace('\\', '/').lastIndexOf('/') + 1); // base name only
            if (!filename.isEmpty() && !filename.equals(".") && !filename.equals("..")) {
                Files.createDirectories(uploadDir);
                Files.write(uploadDir.resolve(filename), Arrays.copyOfRange(body, headersEnd + 4, contentEnd));
                parts.add(esc(name) + ":" + esc(filename) + ":" + (contentEnd - headersEnd - 4));
            }
            pos = contentEnd + 2; // at the next "--boundary"
        }
        return parts;
    }

    private synchronized void record(String line) throws IOException {
        Files.createDirectories(recordFile.getParent());
        Files.write(recordFile, (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND, StandardOpenOption.WRITE);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        sendBytes(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Resolves a relative path under root, or null when it would leave root. */
    private static Path inside(Path root, String relative) {
        try {
            Path p = root.resolve(relative).normalize();
            return p.startsWith(root) && !p.equals(root) ? p : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) return "";
        int end = host.startsWith("[") ? host.indexOf(']') + 1 : host.lastIndexOf(':'); // IPv6 literal or name
        return esc(end > 0 ? host.substring(0, end) : host);
    }

    /** Query parameters in the order received, URL-decoded, duplicates kept. */
    private static List<String[]> parseQuery(String raw) {
        List<String[]> params = new ArrayList<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) params.add(new String[] {decode(eq < 0 ? pair : pair.substring(0, eq)),
                    eq < 0 ? "" : decode(pair.substring(eq + 1))});
        }
        return params;
    }

    private static String param(List<String[]> params, String key) {
        return params.stream().filter(p -> p[0].equals(key)).map(p -> p[1]).findFirst().orElse("");
    }

    private static String joinQuery(List<String[]> params) {
        return String.join("&", params.stream().map(p -> esc(p[0]) + "=" + esc(p[1])).toList());
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // malformed %-escape: keep as received
        }
    }

    /** Keeps recorded text on one line and its tab separators unambiguous. */
    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
