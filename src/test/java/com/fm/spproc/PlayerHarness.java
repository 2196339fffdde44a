/*
 * Starts one shared player inside the test JVM and gives tests both ends of its HTTP link. A local
 * receiver records every JSON body the player POSTs and answers with a one-shot reply, and a
 * client POSTs command lists to the player and parses the state it answers. The constructor writes
 * the options file and starts the receiver before Main, so the player's posts have a listener,
 * then polls until the command server and primary stage exist. Static helpers build command JSON,
 * pick commands out of a state, and run or poll work on the JavaFX thread, so tests can click and
 * read nodes without racing the UI. Every test shares the one instance and its posted queue, so
 * tests clear the queue before they wait on posts.
 */
package com.fm.spproc;

import com.fm.spproc.desktop.provider.ClientWebServer;
import com.fm.spproc.start.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the player once per test JVM as the server program does: Main in a folder holding
 * spOptions.json that points at a local HTTP receiver (the server's side) on 127.0.0.1.
 */
public final class PlayerHarness {

    /**
     * Created lazily by get and never reset, so every test class talks to the same player, folder
     * and ports.
     */
    private static PlayerHarness instance;

    /**
     * Temporary working directory; user.dir points here, and tests also write files under it, such
     * as the WAV and the cover image.
     */
    public final Path folder;
    /**
     * Port of the local receiver, written into fullPostUrl.
     */
    public final int serverPort;
    /**
     * Port the player takes commands on, written into fullUrlToPostCmdsByServer and used by
     * postRaw.
     */
    public final int playerPort;
    /** Every body the player POSTed to the server's URL. */
    public final BlockingQueue<JSONObject> posted = new LinkedBlockingQueue<>();
    /** The answer the server's side gives to the next state POST (then an empty command list). */
    public volatile String nextAnswer = null;

    /**
     * One client serves every post; the 5 s limit covers connecting only, and postRaw sets a 60 s
     * timeout on each request.
     */
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    /**
     * Synchronized so two first calls cannot start two players; if the constructor throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized PlayerHarness get() throws Exception {
        if (instance == null) {
            instance = new PlayerHarness();
        }
        return instance;
    }

    private PlayerHarness() throws Exception {
        folder = Files.createTempDirectory("spproc");
        serverPort = freePort();
        playerPort = freePort();
        // The options file must exist before Main starts, since it carries both URLs the player
        // uses.
        Files.writeString(folder.resolve("spOptions.json"), optionsJson(serverPort, playerPort));

        // Backlog 0 lets the system choose its default; the single context "/" also catches /state
        // and any other path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", serverPort), 0);
        server.createContext("/", exchange -> {
            // The body is recorded before the reply is sent, so it is already in posted when the
            // player gets its answer.
            posted.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // nextAnswer is used for exactly one reply and then cleared; for example, after
            // setting it, the next POST gets that text and the POST after it gets the empty
            // command list.
            String answer = nextAnswer == null ? "{\"commandsFtResults\":[]}" : nextAnswer;
            nextAnswer = null;
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is known up front, so the reply carries a fixed Content-Length.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();

        // This changes user.dir for the whole JVM, pointing the player at the folder that holds
        // spOptions.json.
        System.setProperty("user.dir", folder.toString());
        // Main.main runs off the calling thread so the constructor can go on to poll for start-up;
        // as a daemon thread, it does not keep the JVM alive after the tests end.
        Thread mainThread = new Thread(() -> Main.main(new String[0]), "test-main");
        mainThread.setDaemon(true);
        mainThread.start();

        // Checks every 200 ms for at most 60 s; a player that never starts makes get throw
        // IllegalStateException.
        long end = System.currentTimeMillis() + 60_000;
        while (!isStarted()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the player did not start");
            }
            Thread.sleep(200);
        }
    }

    /**
     * Ready only when the command server reports alive and the primary stage exists, so tests can
     * both POST commands and look up nodes.
     */
    private static boolean isStarted() {
        return ClientWebServer.getInstance() != null && ClientWebServer.getInstance().isAlive()
                && Main.getMain() != null && Main.getMain().getVisualApp() != null
                && Main.getMain().getVisualApp().getPrimaryStage() != null;
    }

    /**
     * fullPostUrl sends the player's posts to this receiver, fullUrlToPostCmdsByServer is the URL
     * postRaw targets, and serverProcessId is this JVM's pid; the other fields are fixed.
     */
    public static String optionsJson(int serverPort, int playerPort) {
        return "{\n \"fullPostUrl\": \"http://127.0.0.1:" + serverPort + "/state\",\n"
                + " \"fullUrlToPostCmdsByServer\": \"http://127.0.0.1:" + playerPort + "/cmds\",\n"
                + " \"serverProcessId\": \"" + ProcessHandle.current().pid() + "\",\n"
                + " \"fullPathToLibVlc\": \"\", \"skinFolder\": \"skin\", \"fullPathToSkinFolder\": \".\",\n"
                + " \"fileCacheFolder\": \"cache\", \"lhwndServerWindow\": 0, \"playerProcessName\": \"sp1\",\n"
                + " \"versionName\": \"1.0\", \"clientServerTimeoutConnection\": 5000\n}\n";
    }

    /**
     * Binding port 0 makes the system pick a free port; the socket closes on return, which leaves
     * the port free for the caller to bind.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** POSTs a raw body to the player's command URL; returns the status and the body. */
    public HttpResponse<String> postRaw(String body) throws Exception {
        // Any status is returned rather than thrown; send is the variant that rejects anything
        // other than 200.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + playerPort + "/cmds"))
                .timeout(Duration.ofSeconds(60))
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /** POSTs the commands (each a JSON object text) and returns the player's answered state. */
    public JSONObject send(String... commands) throws Exception {
        // Wraps commands in the same commandsFtResults array the receiver answers with; for
        // example, send(cmd("STOP")) posts {"commandsFtResults":[{"commandType":"STOP"}]}.
        HttpResponse<String> response = postRaw("{\"commandsFtResults\":[" + String.join(",", commands) + "]}");
        if (response.statusCode() != 200) {
            throw new IllegalStateException(response.statusCode() + ": " + response.body());
        }
        return new JSONObject(response.body());
    }

    /**
     * The type is inserted without escaping, so it must not contain quotes.
     */
    public static String cmd(String type) {
        return "{\"commandType\":\"" + type + "\"}";
    }

    /**
     * params is inserted as raw JSON, not as a string: cmd("SEEK_MS", "{\"positionMs\":5}") gives
     * {"commandType":"SEEK_MS","cmdParams":{"positionMs":5}}.
     */
    public static String cmd(String type, String params) {
        return "{\"commandType\":\"" + type + "\",\"cmdParams\":" + params + "}";
    }

    /** The player's current state (GET_CURRENT_STATE). */
    public JSONObject state() throws Exception {
        return send(cmd("GET_CURRENT_STATE"));
    }

    /** Polls the state until the condition holds; returns the last state read. */
    public JSONObject awaitState(Predicate<JSONObject> condition, long timeoutMs) throws Exception {
        // Always reads at least once; on timeout it returns the last state without throwing, so
        // callers must assert on the result themselves.
        long end = System.currentTimeMillis() + timeoutMs;
        JSONObject state = state();
        while (!condition.test(state) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            state = state();
        }
        return state;
    }

    /** Waits for a state POSTed to the server that holds a command of the given type. */
    public JSONObject awaitPostedCommand(String type, long timeoutMs) throws Exception {
        // Bodies without a matching command are taken off posted and dropped, so later waits never
        // see them; returns null after the timeout, which can be overrun by up to one 200 ms poll.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            JSONObject body = posted.poll(200, TimeUnit.MILLISECONDS);
            if (body != null && !commandsOfType(body, type).isEmpty()) {
                return body;
            }
        }
        return null;
    }

    /**
     * A missing commandsFtResults gives an empty list, and entries without a commandType never
     * match.
     */
    public static List<JSONObject> commandsOfType(JSONObject state, String type) {
        JSONArray commands = state.optJSONArray("commandsFtResults");
        List<JSONObject> result = new java.util.ArrayList<>();
        for (int i = 0; commands != null && i < commands.length(); i++) {
            if (type.equals(commands.getJSONObject(i).optString("commandType"))) {
                result.add(commands.getJSONObject(i));
            }
        }
        return result;
    }

    /** Runs the call on the JavaFX thread and returns its result. */
    public static <T> T onFx(Callable<T> call) throws Exception {
        // Any Throwable from the call completes the future exceptionally; get rethrows it wrapped
        // in ExecutionException, and throws TimeoutException if the FX thread has not finished
        // within 30 s.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /** Fires a primary-button mouse event on the node, at a screen point, on the JavaFX thread. */
    public static void fire(Node node, EventType<MouseEvent> type, double screenX, double screenY) throws Exception {
        onFx(() -> {
            // Screen point to node-local to scene coordinates, because MouseEvent takes both scene
            // and screen positions. The flags give one click with the primary button down, still
            // since press, not synthesized, with no pick result. Event.fireEvent delivers straight
            // to the node, with no hit-testing.
            Point2D scene = node.localToScene(node.screenToLocal(screenX, screenY));
            Event.fireEvent(node, new MouseEvent(type, scene.getX(), scene.getY(), screenX, screenY, MouseButton.PRIMARY,
                    1, false, false, false, false, true, false, false, false, false, true, null));
            return null;
        });
    }

    /** A click at the node's centre. */
    public static void click(Node node) throws Exception {
        // The layout-bounds centre in screen coordinates; fire converts it back, so the event
        // lands at the node's centre.
        Point2D centre = onFx(() -> node.localToScreen(node.getLayoutBounds().getCenterX(), node.getLayoutBounds().getCenterY()));
        fire(node, MouseEvent.MOUSE_CLICKED, centre.getX(), centre.getY());
    }

    /** Polls the condition on the JavaFX thread until it holds; returns whether it did. */
    public static boolean await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The condition is checked first, so one that already holds returns at once; a timeout
        // returns false rather than throwing, and each check can itself wait up to 30 s in onFx.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!onFx(condition)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }
}
