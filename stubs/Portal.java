package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the school portal (www.school-portal.example): http on 80 and https on 443 of 127.0.0.1.
 * Its data is stubs/portal.txt; it records registrations (shown at /registres), answers the lists as XML
 * for a phone of a known family, marks an item read when its page is opened, and answers the pages.
 */
public class Portal {

    static final List<String[]> data = new ArrayList<>();
    static final Set<String> read = ConcurrentHashMap.newKeySet();
    static final StringBuffer registres = new StringBuffer();
    /** The XML element of each field of a list's line, as in portal.txt. */
    static final String[] TAGS = {"", "", "id", "data", "desc", "remitent", "demanaresposta", "resposta"};

    /** Starts the portal once per JVM: a second class loader (another Robolectric sandbox) finds the ports taken. */
    public static synchronized void start() throws Exception {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get("stubs/portal.txt"))) {
            if (!line.startsWith("#")) data.add(line.split("\\|", -1));
        }
        char[] password = "portal".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("stubs/portal.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", Portal::answer);
            server.start();
        }
    }

    static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = params(exchange.getRequestURI().getQuery());
        String tel = q.get("tel");
        String page = path.substring(path.lastIndexOf('/') + 1);
        String body;
        switch (page) {
            case "register.php":
                registres.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).append('\n');
                body = "OK";
                break;
            case "registres":
                body = registres.toString();
                break;
            case "comunicats.php": body = list("comunicat", tel); break;
            case "agenda.php": body = list("agenda", tel); break;
            case "missatges.php": body = list("missatge", tel); break;
            case "llegeix.php":
                String[] item = find(null, q.get("id"), 2);
                if (item == null || family(tel) == null) {
                    body = "No such item";
                } else {
                    read.add(tel + "/" + item[2]);
                    body = item[3] + " " + item[5] + ": " + item[4] + (item[7].isEmpty() ? "" : " (reply: " + item[7] + ")");
                }
                break;
            case "infocaps_android.php": body = text("page", q.get("id")); break;
            case "contacta.php": body = text("contacta", q.get("lan")); break;
            case "documents.php":
                tel = new String(Base64.getMimeDecoder().decode(tel), StandardCharsets.UTF_8);
                // fall through: the same family page, with the phone decoded
            case "fotos.php":
            case "alumnes.php":
            case "factures.php":
                String[] family = family(tel);
                int column = List.of("fotos.php", "alumnes.php", "factures.php", "documents.php").indexOf(page) + 3;
                body = family == null ? "Unknown phone " + tel : family[2] + " family: " + family[column];
                break;
            default:
                body = null;
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The items of one kind for a phone of a known family, as XML; an unknown phone gets none. */
    static String list(String kind, String tel) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
        for (String[] item : data) {
            if (item[0].equals(kind) && family(tel) != null && (item[1].equals("*") || item[1].equals(tel))) {
                xml.append("<item><llegit>").append(read.contains(tel + "/" + item[2]) ? 1 : 0).append("</llegit>");
                for (int i = 2; i < TAGS.length; i++) {
                    if (!item[i].isEmpty()) xml.append('<' + TAGS[i] + '>').append(item[i]).append("</" + TAGS[i] + '>');
                }
                xml.append("</item>\n");
            }
        }
        return xml.append("</items>\n").toString();
    }

    static String[] family(String tel) {
        return find("family", tel, 1);
    }

    /** The first line of that kind (any kind for null) whose field at column is the key. */
    static String[] find(String kind, String key, int column) {
        for (String[] line : data) {
            if ((kind == null || line[0].equals(kind)) && line.length > column && line[column].equals(key)) return line;
        }
        return null;
    }

    static String text(String kind, String key) {
        String[] page = find(kind, key, 1);
        return page == null ? null : page[2];
    }

    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : String.valueOf(query).split("&")) {
            params.put(pair.split("=", 2)[0], pair.substring(pair.indexOf('=') + 1));
        }
        return params;
    }
}
