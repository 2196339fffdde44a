/*
 * Deep-copies an object graph by writing it with Java serialization into memory and reading it
 * back, through a lazily created single instance. Failures are logged and turn into a null result.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializationUtils {
    private static final String TAG = SerializationUtils.class.getName();

    private static volatile SerializationUtils serializationUtils = null;

    public static SerializationUtils getInstance() {
        if (serializationUtils == null) {
            serializationUtils = new SerializationUtils();
        }
        return serializationUtils;
    }

    private SerializationUtils() {
    }

    /**
     * Deep copy through Java serialization (the object graph must be Serializable). Returns null
     * for a null source and, logged, on any error. The flag is not used (its only caller passes false).
     */
    public Object cloneAsSafe(IAppLogger appLogger, Object src, boolean flag) {
        Object result = null;
        try {
            // A null source skips both streams and returns null without logging.
            if (src != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Closing the writer first flushes every byte into the buffer; reading before the
                // close could see an incomplete stream.
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(src);
                }
                // Reading the bytes back builds a new graph, so the copy shares no serialisable
                // object with src.
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                    result = in.readObject();
                }
            }
        } catch (Throwable ex) {
            // A non-serialisable object anywhere in the graph ends up here, and the method returns
            // null.
            if (appLogger != null) {
                appLogger.logError(TAG, "", ex);
            }
        }
        return result;
    }
}
