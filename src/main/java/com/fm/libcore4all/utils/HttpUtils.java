/*
 * Holds a lazily created single instance with two HTTP and stream helpers. sendPOST sends a UTF-8
 * JSON body with a fixed length, accepts only a 2xx status and parses the reply into a JSONObject.
 * waitDataFromInputStreamAsSafe polls a stream's available() every WAIT_DATA_POLL_MS until bytes
 * arrive or MAX_WAIT_DATA_MS has passed. readAll drains and closes a response stream, for both the
 * success path and the error path.
 */
package com.fm.libcore4all.utils;

import com.fm.jsonlib.JSONObject;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getName();

    /**
     * Upper bound for waitDataFromInputStreamAsSafe.
     */
    private static final long MAX_WAIT_DATA_MS = 3_000L;
    private static final long WAIT_DATA_POLL_MS = 5L;

    /**
     * Stays null until the first getInstance call, which creates the instance; every later call
     * returns that same object.
     */
    private static volatile HttpUtils httpUtils = null;

    public static HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    private HttpUtils() {
    }

    /**
     * POSTs the JSON body to url (connect and read timeout timeoutMs) and returns the answer parsed
     * as a JSONObject. Throws on a connection error, on an HTTP error code and on a bad answer.
     */
    public JSONObject sendPOST(IAppLogger appLogger, String jsonBody, String url, int timeoutMs) throws Exception {
        // The connection is configured fully before any write, because the request method and
        // headers are fixed once the output stream is opened.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");

            // A null body is sent as an empty body of length 0.
            byte[] body = (jsonBody == null ? "" : jsonBody).getBytes(StandardCharsets.UTF_8);
            // The length is taken from the encoded bytes, not from the characters, so a body of
            // one accented letter declares 2 bytes; the body is streamed and not buffered.
            connection.setFixedLengthStreamingMode(body.length);
            // Closing the output stream finishes the request body; only then is the response read.
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body);
            }

            // getResponseCode sends the request if it has not gone out yet and blocks up to the
            // read timeout.
            int code = connection.getResponseCode();
            // Only 200 to 299 count as success, so a 301 that reaches here throws just like a 404
            // or a 500, with the error body in the message.
            if (code < 200 || code >= 300) {
                // getErrorStream may be null when the server sent no error body; readAll turns
                // that into "".
                String error = readAll(connection.getErrorStream());
                throw new IOException("sendPOST: HTTP " + code + " from " + url + ": " + error);
            }
            // A reply that is not a JSON object fails here, inside the try, so the connection is
            // still disconnected.
            return new JSONObject(readAll(connection.getInputStream()));
        } finally {
            // Runs on success and on every throw, so no connection is left open.
            connection.disconnect();
        }
    }

    /**
     * Blocks until the stream has bytes available, at most MAX_WAIT_DATA_MS. Logs, never throws.
     */
    public void waitDataFromInputStreamAsSafe(IAppLogger appLogger, InputStream inputStream) {
        try {
            if (inputStream != null) {
                long start = System.currentTimeMillis();
                // The loop ends when bytes arrive or after about 3000 ms, which is at most about
                // 600 polls of 5 ms; a timeout returns silently, like a success, and a null stream
                // returns at once.
                while (inputStream.available() <= 0
                        && System.currentTimeMillis() - start < MAX_WAIT_DATA_MS) {
                    Thread.sleep(WAIT_DATA_POLL_MS);
                }
            }
        } catch (Throwable ex) {
            // An interruption of the sleep ends the wait and is logged like any other error.
            if (appLogger != null) {
                appLogger.logError(TAG, "", ex);
            }
        }
    }

    /**
     * Used for both the success body and the error body; a null stream gives "".
     */
    private String readAll(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        // Try-with-resources closes the stream it was given, so the caller must not read that
        // stream again.
        try (InputStream is = inputStream) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
