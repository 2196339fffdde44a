/*
 * Reads request bodies and files into memory through a lazily created singleton. The POST reader
 * polls the stream without blocking and stops after a quiet period. The file reader turns every
 * failure into an empty array.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FilesUtilsAll {
    private static final String TAG = FilesUtilsAll.class.getName();

    /**
     * The POST body is read until no new bytes came for this long.
     */
    private static final long POST_BODY_QUIET_MS = 100L;
    /**
     * Sleep between availability checks while waiting for more bytes; a smaller value reacts
     * faster but spins more.
     */
    private static final long POST_BODY_POLL_MS = 5L;

    private static volatile FilesUtilsAll filesUtilsAll = null;

    public static FilesUtilsAll getInstance() {
        if (filesUtilsAll == null) {
            filesUtilsAll = new FilesUtilsAll();
        }
        return filesUtilsAll;
    }

    private FilesUtilsAll() {
    }

    /**
     * Reads the body of a POST request as UTF-8. The request stream has no end while the socket
     * is open and no content length is given, so this reads whatever is available and keeps
     * reading while more arrives within POST_BODY_QUIET_MS (it never blocks in read()).
     */
    public String convertPOSTInputStreamToString(IAppLogger appLogger, InputStream inputStream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (inputStream != null) {
            byte[] buffer = new byte[8192];
            // The quiet timer starts here, so a stream that never delivers data gives an empty
            // string after about 100 ms.
            long lastDataMs = System.currentTimeMillis();
            while (true) {
                int available = inputStream.available();
                if (available > 0) {
                    // Reading no more than available() reports keeps read from blocking; at most
                    // 8192 bytes are taken per pass.
                    int read = inputStream.read(buffer, 0, Math.min(available, buffer.length));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    // Example: bytes arrive at 0 ms and 40 ms, then nothing; the timer resets at
                    // 40 ms and the loop ends near 140 ms.
                    lastDataMs = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastDataMs >= POST_BODY_QUIET_MS) {
                    break;
                } else {
                    // Thread.sleep may throw InterruptedException, which leaves the method through
                    // its throws clause.
                    Thread.sleep(POST_BODY_POLL_MS);
                }
            }
        }
        // Decoding once at the end keeps UTF-8 characters that were split across reads intact.
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * The whole file, or an empty array (logged) on any error.
     */
    public byte[] readFileAsBytesAsSafe(IAppLogger appLogger, String path) {
        byte[] result = new byte[0];
        try {
            // A null path makes Paths.get throw, and that is caught like any other failure; an
            // empty file also gives an empty array, so callers cannot tell the two cases apart.
            result = Files.readAllBytes(Paths.get(path));
        } catch (Throwable ex) {
            if (appLogger != null) {
                appLogger.logError(TAG, "path = " + path, ex);
            }
        }
        return result;
    }
}
