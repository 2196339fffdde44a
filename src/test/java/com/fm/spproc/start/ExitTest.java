/*
 * Launches the player in a separate JVM in a fresh temporary folder and checks that it exits with
 * code 0. This is checked once after a LETS_DIE command sent over HTTP and once after its window
 * gets a close request. The child's console output goes to out.txt and becomes the failure
 * message.
 */
package com.fm.spproc.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.spproc.PlayerHarness;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

/** The process ends with code 0 on LETS_DIE and when its window is closed. */
class ExitTest {

    /**
     * Writes spOptions.json with two free ports into the folder. It then starts the same java
     * binary with the test class path and mainClass, using the folder as the working directory.
     */
    private static Process startPlayer(Path folder, String mainClass) throws Exception {
        Files.writeString(folder.resolve("spOptions.json"),
                PlayerHarness.optionsJson(PlayerHarness.freePort(), PlayerHarness.freePort()));
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass)
                .directory(folder.toFile()).redirectErrorStream(true)
                .redirectOutput(folder.resolve("out.txt").toFile()).start();
    }

    @Test
    void letsDieEndsTheProcessWithCodeZero() throws Exception {
        Path folder = Files.createTempDirectory("spexit");
        Process process = startPlayer(folder, Main.class.getName());
        String options = Files.readString(folder.resolve("spOptions.json"));
        // Takes the player's command URL from the options text. The pattern matches only the key
        // followed by a colon and exactly one space.
        String url = options.replaceAll("(?s).*\"fullUrlToPostCmdsByServer\": \"([^\"]*)\".*", "$1");
        HttpClient client = HttpClient.newHttpClient();
        long end = System.currentTimeMillis() + 60_000;
        boolean sent = false;
        // Retries for up to 60 s while the child's web server cannot yet be reached.
        while (!sent && System.currentTimeMillis() < end) {
            try {
                client.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(5))
                        .POST(HttpRequest.BodyPublishers.ofString("{\"commandsFtResults\":[{\"commandType\":\"LETS_DIE\"}]}"))
                        .build(), HttpResponse.BodyHandlers.ofString());
                sent = true;
            } catch (java.io.IOException notYetOrDying) {
                // If the process has already ended, the loop stops, so waitFor and exitValue
                // report on it instead of the loop retrying.
                sent = !process.isAlive();
                Thread.sleep(500);
            }
        }
        assertTrue(process.waitFor(30, TimeUnit.SECONDS), "the process ended");
        assertEquals(0, process.exitValue(), Files.readString(folder.resolve("out.txt")));
    }

    @Test
    void closingTheWindowEndsTheProcessWithCodeZero() throws Exception {
        Path folder = Files.createTempDirectory("spclose");
        Process process = startPlayer(folder, CloseWindowRun.class.getName());
        // The 90 s wait covers start-up, CloseWindowRun's 2 s pause and its 60 s fallback.
        assertTrue(process.waitFor(90, TimeUnit.SECONDS), "the process ended");
        assertEquals(0, process.exitValue(), Files.readString(folder.resolve("out.txt")));
    }

    /** Starts the player as Main does, then closes its window as a person would. */
    public static class CloseWindowRun {
        public static void main(String[] args) throws Exception {
            // Main runs on a daemon thread, so that thread alone does not keep the JVM alive; the
            // JVM ends through the player's own exit or through the fallback below.
            Thread main = new Thread(() -> Main.main(args));
            main.setDaemon(true);
            main.start();
            // Polls every 200 ms until Main, its visual app, the primary stage and the web server
            // all exist.
            while (Main.getMain() == null || Main.getMain().getVisualApp() == null
                    || Main.getMain().getVisualApp().getPrimaryStage() == null
                    || com.fm.spproc.desktop.provider.ClientWebServer.getInstance() == null) {
                Thread.sleep(200);
            }
            Thread.sleep(2000);
            Platform.runLater(() -> {
                var stage = Main.getMain().getVisualApp().getPrimaryStage();
                stage.show();
                // The stage is shown first and then sent the same close request that a window's
                // close button fires.
                stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
            });
            Thread.sleep(60_000);
            // If the close did not end the process within 60 s, exit code 3 makes the test fail
            // instead of hanging.
            System.exit(3);
        }
    }
}
