/*
 * Stand-in for the cross-promotion backend and the geoip service that InHouseAdsPlugin calls: a
 * small HTTP server on 127.0.0.1. GET serves the files of its folder (config JSON, images, video);
 * a POST to any path (addInstalled, addInteraction, a manual-click link) reads the form field
 * "data", records and prints it, and answers 200; /geoip answers {"countryCode":"XX"} for the
 * caller's address from the CIDR table geoip.txt beside this class ("ZZ" when no row matches).
 * Run: java crosspromo.CrossPromoServer PORT FOLDER
 */
package crosspromo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class CrossPromoServer {
    private final HttpServer server;
    private final File folder;
    private final List<String[]> geoip = new ArrayList<>();
    private final Map<String, List<String>> received = new LinkedHashMap<>();

    public CrossPromoServer(int port, File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        try (InputStream in = CrossPromoServer.class.getResourceAsStream("geoip.txt")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#"))
                    geoip.add(line.trim().split("\\s+"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The "data" fields posted to the path, oldest first. */
    public synchronized List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/geoip")) {
            String country = lookUp(exchange.getRemoteAddress().getAddress());
            answer(exchange, 200, ("{\"countryCode\":\"" + country + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String data = "";
            for (String pair : body.split("&")) {
                if (pair.startsWith("data="))
                    data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
            synchronized (this) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(data);
            }
            System.out.println("backend received POST " + path + " data=" + data);
            answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(folder, path).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator))
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
            else
                answer(exchange, 404, new byte[0]);
        }
    }

    private String lookUp(InetAddress address) {
        byte[] ip = address.getAddress();
        for (String[] row : geoip) {
            String[] cidr = row[0].split("/");
            try {
                byte[] net = InetAddress.getByName(cidr[0]).getAddress();
                int bits = Integer.parseInt(cidr[1]);
                if (net.length == ip.length && prefixMatches(ip, net, bits))
                    return row[1];
            } catch (IOException e) {
                System.out.println("geoip: bad row " + row[0]);
            }
        }
        return "ZZ";
    }

    private static boolean prefixMatches(byte[] ip, byte[] net, int bits) {
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((ip[i / 8] & mask) != (net[i / 8] & mask))
                return false;
        }
        return true;
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        CrossPromoServer server = new CrossPromoServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("cross-promotion backend on " + server.baseUrl() + " serving " + args[1]);
    }
}
