// Stand-in for the app's remote services (programmes, news, sports, fixtures, incidents, alerts, images): see the class comment.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's remote services, which can't be reached from this machine: the
 * programmes feed, the news feed and tonight's sports feed (http), the fixtures, single match and
 * incidents service and the alerts service (https). It answers the hosts and paths that the app's
 * code calls, on this machine, computing each answer from the request and the data files of its
 * data folder (system property stubs.data, default stubs/data): programmes and sports are laid
 * on the current day, fixtures are those of the requested date or ref, incidents those of the
 * requested match, alerts those meant for the requested app version. An image path (.png, .jpg)
 * gets the data folder's image of that file name (images/), else its plain default image; the
 * images are small placeholders, one solid shape each. Unknown paths get 404.
 *
 * The hosts reach it through -Djdk.net.hosts.file=stubs/hosts. For https it uses the key store
 * named by javax.net.ssl.trustStore (the build makes it), which the clients then trust.
 */
public final class StubServer {

    private static final DateTimeFormatter FEED_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Read by java.util.Date(String) in the app's parsers. */
    private static final DateTimeFormatter SERVICE_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
    private static final DateTimeFormatter QUERY_DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private static final String[] PROGRAMME_FIELDS = {"day", "time", "chaine", "logo_chaine", "equipe1", "equipe2",
            "type", "description", "competition", "id_equipe1", "id_equipe2", "id_match"};
    private static final String[] SPORT_FIELDS = {"time", "title", "competition", "sport", "logo_sport", "type",
            "chaine", "logo_chaine"};
    private static final String[] MATCH_FIELDS = {"ref", "day", "time", "journee", "clubDomicile", "clubExterieur",
            "homeTeamID", "awayTeamID", "nbButClubDomicile", "nbButClubExterieur", "dateMatchReporte", "tv",
            "competition", "status", "minutes"};
    private static final String[] INCIDENT_FIELDS = {"matchRef", "type", "info", "player", "playerOut", "minute", "team"};
    private static final String[] ALERT_FIELDS = {"id", "minVersion", "maxVersion", "day", "message", "link"};

    private static boolean started;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server answering on 127.0.0.1:80 and :443, data in " + dataDir().getAbsolutePath());
        Thread.currentThread().join();
    }

    /**
     * Starts the http and https servers once; a port already taken is taken to be this server,
     * started earlier in the same run.
     */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            serve(http);
            String keyStore = System.getProperty("javax.net.ssl.trustStore");
            if (keyStore != null) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore,
                        System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray())));
                serve(https);
            }
        } catch (BindException alreadyServing) {
            // the ports are held by this server, started by another class loader of this run
        }
        started = true;
    }

    private static void serve(HttpServer server) {
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static SSLContext sslContext(String path, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static File dataDir() {
        return new File(System.getProperty("stubs.data", "stubs/data"));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String route = host + exchange.getRequestURI().getPath();
        if (route.matches("(?i).+\\.(png|jpg)")) {
            image(exchange, route.substring(route.lastIndexOf('/') + 1));
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body;
        try {
            switch (route) {
                case "www.sports-listings.example/rss_complet.php":
                    body = programmes();
                    break;
                case "www.news-feed.example/actu/cat/football/feed/":
                    body = new String(Files.readAllBytes(new File(dataDir(), "news.xml").toPath()), StandardCharsets.UTF_8);
                    break;
                case "www.news-feed.example/rss_sports_cesoir.php":
                    body = sports();
                    break;
                case "fixtures.example/secure/rencontres":
                    body = matches(query.get("date"), query.get("ref"));
                    break;
                case "fixtures.example/secure/incidents":
                    body = incidents(query.get("matchRef"));
                    break;
                case "notify.example/secure/notification":
                    body = alerts(query.get("version"));
                    break;
                default:
                    body = null;
            }
        } catch (IOException missingData) {
            body = null;
        }
        send(exchange, body == null ? 404 : 200, "text/xml; charset=utf-8",
                body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The data folder's image of that name, else its default image, with the type of the file served. */
    private static void image(HttpExchange exchange, String name) throws IOException {
        File file = new File(dataDir(), "images/" + name);
        if (!file.isFile()) {
            file = new File(dataDir(), "images/default.png");
        }
        send(exchange, 200, file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg",
                Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** The rows of a data file: '|'-separated fields by name; blank and '#' lines are skipped. */
    private static List<Map<String, String>> rows(String file, String[] fields) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir(), file).toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] values = line.split("\\|", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < fields.length; i++) {
                row.put(fields[i], i < values.length ? values[i].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * A row's day (offset from today) and time: "HH:mm", or "now-30" / "now+90" minutes from now.
     */
    static LocalDateTime when(String day, String time) {
        LocalDate date = LocalDate.now().plusDays(day.isEmpty() ? 0 : Integer.parseInt(day));
        if (time.startsWith("now")) {
            LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
            return now.plusDays(date.toEpochDay() - LocalDate.now().toEpochDay())
                    .plusMinutes(Integer.parseInt(time.substring(3).replace("+", "")));
        }
        return date.atTime(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3, 5)));
    }

    /** A row's date as the feeds write it; a time that is none of when's forms is sent as it is. */
    private static String feedDate(String day, String time) {
        return time.matches("now[+-]\\d+|\\d\\d:\\d\\d") ? when(day, time).format(FEED_DATE) : time;
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    private static String programmes() throws IOException {
        StringBuilder xml = new StringBuilder("<rss version=\"2.0\"><channel>");
        for (Map<String, String> row : rows("programmes.txt", PROGRAMME_FIELDS)) {
            xml.append("<item>");
            for (String field : PROGRAMME_FIELDS) {
                if (field.equals("day")) {
                    xml.append(element("date_match", feedDate(row.get("day"), row.get("time"))));
                } else if (!field.equals("time")) {
                    xml.append(element(field, row.get(field)));
                }
            }
            xml.append("</item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String sports() throws IOException {
        StringBuilder xml = new StringBuilder("<rss version=\"2.0\"><channel>");
        for (Map<String, String> row : rows("sports.txt", SPORT_FIELDS)) {
            xml.append("<item>");
            for (String field : SPORT_FIELDS) {
                xml.append(field.equals("time") ? element("date_match", feedDate("0", row.get("time")))
                        : element(field, row.get(field)));
            }
            xml.append("</item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    /** The matches of the requested day (dd/MM/yyyy), or the one of the requested ref. */
    private static String matches(String day, String ref) throws IOException {
        StringBuilder xml = new StringBuilder("<rencontres>");
        for (Map<String, String> row : rows("matches.txt", MATCH_FIELDS)) {
            LocalDateTime kickOff = when(row.get("day"), row.get("time"));
            boolean wanted = ref != null ? ref.equals(row.get("ref"))
                    : day != null && kickOff.toLocalDate().format(QUERY_DAY).equals(day);
            if (!wanted) {
                continue;
            }
            xml.append("<match>");
            for (String field : MATCH_FIELDS) {
                String value = row.get(field);
                if (field.equals("day")) {
                    xml.append(element("date", kickOff.format(SERVICE_DATE)));
                } else if (field.equals("dateMatchReporte") && !value.isEmpty()) {
                    xml.append(element(field, when(value, row.get("time")).format(SERVICE_DATE)));
                } else if (!field.equals("time") && !value.isEmpty()) {
                    xml.append(element(field, value));
                }
            }
            xml.append("</match>");
        }
        return xml.append("</rencontres>").toString();
    }

    private static String incidents(String matchRef) throws IOException {
        StringBuilder xml = new StringBuilder("<incidents>");
        for (Map<String, String> row : rows("incidents.txt", INCIDENT_FIELDS)) {
            if (row.get("matchRef").equals(matchRef)) {
                xml.append("<incident>");
                for (String field : INCIDENT_FIELDS) {
                    if (!field.equals("matchRef") && !row.get(field).isEmpty()) {
                        xml.append(element(field, row.get(field)));
                    }
                }
                xml.append("</incident>");
            }
        }
        return xml.append("</incidents>").toString();
    }

    /** The alerts whose version range holds the requested version code. */
    private static String alerts(String version) throws IOException {
        StringBuilder xml = new StringBuilder("<alerts>");
        long code = version == null || !version.matches("\\d+") ? -1 : Long.parseLong(version);
        for (Map<String, String> row : rows("alerts.txt", ALERT_FIELDS)) {
            if (code >= Long.parseLong(row.get("minVersion")) && code <= Long.parseLong(row.get("maxVersion"))) {
                xml.append("<alert>").append(element("id", row.get("id"))).append(element("message", row.get("message")));
                if (!row.get("link").isEmpty()) {
                    xml.append(element("link", row.get("link")));
                }
                xml.append(element("date", when(row.get("day"), "00:00").format(SERVICE_DATE))).append("</alert>");
            }
        }
        return xml.append("</alerts>").toString();
    }
}
