/*
 * STAND-IN for the server program that starts and commands the player (the real one is not part
 * of this repository). Plain JDK code, run with: java stubs/ServerStandIn.java run/spOptions.json
 *
 * - Listens on the server URL (fullPostUrl) of spOptions.json, prints every state and request the
 *   player posts there, and answers with an empty command list.
 * - Reads command lists (JSON, one object that may span several lines) from standard input, POSTs
 *   each to the player's command URL (fullUrlToPostCmdsByServer) and prints the player's answer.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStandIn {

    private static final String EMPTY_COMMAND_LIST = "{\"commandsFtResults\":[]}";

    public static void main(String[] args) throws Exception {
        String options = Files.readString(Path.of(args.length > 0 ? args[0] : "spOptions.json"));
        URI serverUri = URI.create(readOption(options, "fullPostUrl"));
        URI playerUri = URI.create(readOption(options, "fullUrlToPostCmdsByServer"));

        HttpServer server = HttpServer.create(new InetSocketAddress(serverUri.getHost(), serverUri.getPort()), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(LocalTime.now() + " player -> server " + exchange.getRequestURI() + ": " + body);
            byte[] answer = EMPTY_COMMAND_LIST.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("server stand-in listens on " + serverUri + ", player commands go to " + playerUri);
        System.out.println("type a command list, e.g. {\"commandsFtResults\":[{\"commandType\":\"GET_CURRENT_STATE\"}]}");

        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        StringBuilder pending = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            pending.append(line).append('\n');
            if (pending.toString().isBlank() || depth(pending) > 0) {
                continue;
            }
            String commands = pending.toString().trim();
            pending.setLength(0);
            try {
                HttpRequest request = HttpRequest.newBuilder(playerUri).timeout(Duration.ofSeconds(30))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(commands, StandardCharsets.UTF_8)).build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                System.out.println(LocalTime.now() + " player answered " + response.statusCode() + ": " + response.body());
            } catch (Exception ex) {
                System.out.println(LocalTime.now() + " POST to the player failed: " + ex);
            }
        }
        server.stop(0);
    }

    private static String readOption(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!m.find()) {
            throw new IllegalArgumentException("spOptions.json has no " + name);
        }
        return m.group(1);
    }

    /** Braces still open in the text, strings left out. */
    private static int depth(CharSequence text) {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return depth;
    }
}
