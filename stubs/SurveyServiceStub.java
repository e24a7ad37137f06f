/*
 * A plain stand-in for the survey ad service (ws.survey-host.example / ws.survey-service.example),
 * answering on this machine (loopback) the calls that the SDK makes. Point the SDK at it with the
 * system property -Dpollfish.server=http://localhost:PORT.
 *
 * Run (Java 17 single-file launch): java stubs/SurveyServiceStub.java PORT [dataDir]
 * dataDir (default "stubs") holds survey.json, result.json and result-lost.json.
 *
 * Service paths (form POSTs, as the SDK sends them):
 *   /v1/device/register                 200, or 403 when no api_key is sent
 *   /v1/device/result                   200 + result.json when serving "result" (a won result),
 *                                       result-lost.json when serving "lost", else 204
 *   /v1/device/survey                   200 + survey.json when serving "survey", else 204
 *   /v1/device/save/answers,
 *   /v1/device/save/multi/answers       the answers status (200 unless switched)
 *   any other /v1/... (pings, email)    200
 *   GET /images/NAME                    a small PNG
 * Admin paths for tests (not recorded):
 *   /admin/mode?serve=survey|result|lost|nothing&answers=STATUS   switch what it serves (both optional);
 *                                       &intrusion=N replaces the JSON's "intrusion" (-1: as in the file);
 *                                       answers with the current setting
 *   /admin/requests                     the requests received so far, one a line: METHOD path body
 *   /admin/clear                        forget them
 * Every request is logged to stdout as well. It starts serving the survey.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class SurveyServiceStub {

    static volatile String serve = "survey";
    static volatile int answersStatus = 200;
    static volatile int intrusion = -1;
    static final List<String> received = new ArrayList<>();
    static Path dataDir;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        dataDir = Paths.get(args.length > 1 ? args[1] : "stubs");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SurveyServiceStub::handle);
        server.start();
        System.out.println("survey service stub on http://localhost:" + port + ", data in " + dataDir.toAbsolutePath());
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + path + " " + body;
        System.out.println(line);
        if (path.startsWith("/admin/")) {
            admin(exchange, path, exchange.getRequestURI().getRawQuery());
            return;
        }
        synchronized (received) {
            received.add(line);
        }
        Map<String, String> form = parse(body);
        switch (path) {
            case "/v1/device/register":
                String key = form.get("api_key");
                send(exchange, key == null || key.isEmpty() ? 403 : 200, null, null);
                break;
            case "/v1/device/result":
                if (serve.equals("lost")) {
                    serveJson(exchange, "lost", "result-lost.json");
                } else {
                    serveJson(exchange, "result", "result.json");
                }
                break;
            case "/v1/device/survey":
                serveJson(exchange, "survey", "survey.json");
                break;
            case "/v1/device/save/answers":
            case "/v1/device/save/multi/answers":
                send(exchange, answersStatus, null, null);
                break;
            default:
                if (path.startsWith("/images/")) {
                    send(exchange, 200, "image/png", png());
                } else {
                    send(exchange, path.startsWith("/v1/") ? 200 : 404, null, null);
                }
        }
    }

    static void serveJson(HttpExchange exchange, String mode, String file) throws IOException {
        if (serve.equals(mode)) {
            String json = Files.readString(dataDir.resolve(file));
            if (intrusion >= 0) {
                json = json.replaceFirst("\"intrusion\":\\s*-?\\d+", "\"intrusion\":" + intrusion);
            }
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 204, null, null);
        }
    }

    static void admin(HttpExchange exchange, String path, String query) throws IOException {
        String text;
        if (path.equals("/admin/mode")) {
            Map<String, String> params = parse(query == null ? "" : query);
            if (params.containsKey("serve")) {
                serve = params.get("serve");
            }
            if (params.containsKey("answers")) {
                answersStatus = Integer.parseInt(params.get("answers"));
            }
            if (params.containsKey("intrusion")) {
                intrusion = Integer.parseInt(params.get("intrusion"));
            }
            text = "serve=" + serve + " answers=" + answersStatus + "\n";
        } else if (path.equals("/admin/requests")) {
            synchronized (received) {
                text = received.isEmpty() ? "" : String.join("\n", received) + "\n";
            }
        } else if (path.equals("/admin/clear")) {
            synchronized (received) {
                received.clear();
            }
            text = "cleared\n";
        } else {
            send(exchange, 404, null, null);
            return;
        }
        send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes a form body or query string (name=value&...). */
    static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** A 48x48 teal square. */
    static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0xFF68D4D6);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        if (content == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
        exchange.close();
    }
}
