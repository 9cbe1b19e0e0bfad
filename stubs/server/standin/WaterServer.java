/*
 * Stand-in for the water-data server (the levels, photos, gauges and charts hosts), which can't be
 * reached here. It computes every answer from its data file (stubs/waterdata.csv, or the file that
 * the system property standin.data names) and serves HTTP on 127.0.0.1:80 and HTTPS on :443 with
 * the key in stubs/standin.p12. The app's host names reach it through -Djdk.net.hosts.file=stubs/hosts.
 * While the system property standin.down is set it closes every connection without an answer; while
 * standin.slow is set it waits that many milliseconds before each answer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WaterServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** Starts the server once per JVM (Robolectric loads this class once per sandbox). */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/standin.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[]{HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
            server.createContext("/", WaterServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.setProperty("standin.started", "true");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(Long.parseLong(System.getProperty("standin.slow", "0")));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (System.getProperty("standin.down") != null) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String station = query == null ? "" : query.replaceFirst("^station=(.*)H3T$", "$1");
        List<String> data = Files.readAllLines(Paths.get(System.getProperty("standin.data", "stubs/waterdata.csv")));
        Map<String, List<String[]>> levels = records(data, "level"), flows = records(data, "flow");
        String text = null;
        byte[] image = null;
        if (path.endsWith("/latestData.php")) {
            text = join("<br/>", levels, 0);
        } else if (path.endsWith("/DWSdataExtract.php")) {
            List<String[]> all = new ArrayList<>();
            levels.values().forEach(all::addAll);
            all.sort((a, b) -> a[2].compareTo(b[2]));
            StringJoiner out = new StringJoiner("<br/>");
            all.forEach(r -> out.add(r[1] + "," + r[2] + "," + r[3]));
            text = out.toString();
        } else if (path.endsWith("/oneweekAgo.php")) {
            text = join("<br/>", levels, 7);
        } else if (path.endsWith("/sqlDamStatsExtract.php")) {
            StringJoiner out = new StringJoiner("<br>");
            for (List<String[]> cap : records(data, "cap").values()) {
                String[] yearAgo = before(levels.get(cap.get(0)[1]), 365);
                if (yearAgo != null) {
                    out.add(cap.get(0)[1] + "," + cap.get(0)[2] + "," + yearAgo[3]);
                }
            }
            text = out.toString();
        } else if (path.endsWith("/latest_records.php")) {
            text = join("<br>", flows, 0);
        } else if ((path.endsWith("/chart.php") || path.endsWith("/table.php")) && flows.containsKey(station)) {
            StringBuilder page = new StringBuilder("<html><body><h3>Flows at " + station + " (cumecs)</h3><table>");
            for (String[] r : flows.get(station)) {
                page.append("<tr><td>").append(r[2]).append("</td><td>").append(r[3]).append("</td></tr>");
            }
            text = page.append("</table></body></html>").toString();
        } else if (path.endsWith(".jpg") || (path.endsWith(".JPG") && levels.containsKey(path.substring(1, path.length() - 4)))) {
            image = jpeg(new Color(path.hashCode() & 0x7f7f7f));
        }
        byte[] body = image != null ? image : text != null ? text.getBytes(StandardCharsets.UTF_8) : "Not found".getBytes();
        exchange.getResponseHeaders().set("Content-Type", image != null ? "image/jpeg" : "text/html");
        exchange.sendResponseHeaders(image != null || text != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The data file's records of one kind, by ID in the order of the file (oldest first). */
    private static Map<String, List<String[]>> records(List<String> data, String kind) {
        Map<String, List<String[]>> byId = new LinkedHashMap<>();
        for (String line : data) {
            String[] r = line.split(",");
            if (r[0].equals(kind)) {
                byId.computeIfAbsent(r[1], id -> new ArrayList<>()).add(r);
            }
        }
        return byId;
    }

    /** Per ID, "ID,date,value" of its reading at or before the given days before its latest. */
    private static String join(String separator, Map<String, List<String[]>> records, int daysBefore) {
        StringJoiner out = new StringJoiner(separator);
        for (List<String[]> readings : records.values()) {
            String[] r = before(readings, daysBefore);
            if (r != null) {
                out.add(r[1] + "," + r[2] + "," + r[3]);
            }
        }
        return out.toString();
    }

    private static String[] before(List<String[]> readings, int days) {
        if (readings == null) {
            return null;
        }
        String limit = LocalDateTime.parse(readings.get(readings.size() - 1)[2], DATE).minusDays(days).format(DATE);
        String[] found = null;
        for (String[] r : readings) {
            if (r[2].compareTo(limit) <= 0) {
                found = r;
            }
        }
        return found;
    }

    private static byte[] jpeg(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, y < 16 ? 0x90CAF9 : color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
