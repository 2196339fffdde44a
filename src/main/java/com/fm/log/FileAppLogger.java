/*
 * Writes formatted log lines to a daily file once startLoggers has been called. Each write filters
 * by level, builds the line outside the lock, then under the lock picks today's writer through
 * getWriter, which swaps files when the day changes; if there is no writer, the line goes to
 * stderr. started, writer and currentDay are the shared state, and the last two are changed only
 * under the instance lock.
 */
package com.fm.log;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.log.core.enums.LogLevelTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends log lines to "<prefix>_<yyyy-MM-dd>.log" in its folder; a new file every day.
 * Lines written before startLoggers, or when the file cannot be written, go to System.err.
 * Never throws.
 */
class FileAppLogger implements IAppLogger {

    private final File logDir;
    private final String fileNamePrefix;
    private final LogLevelTypes level;

    /**
     * Volatile so that write sees the switch from stderr to file without taking the lock first.
     */
    private volatile boolean started = false;
    /**
     * Null until the first line after startLoggers, and again after a failed open; guarded by the
     * instance lock.
     */
    private PrintWriter writer = null;
    private String currentDay = null;

    FileAppLogger(String logDirParent, String fileNamePrefix, LogLevelTypes level) {
        this.logDir = new File(logDirParent);
        this.fileNamePrefix = fileNamePrefix;
        // A null level becomes DEBUG, the lowest, so every line passes.
        this.level = level == null ? LogLevelTypes.DEBUG : level;
    }

    @Override
    public void startLoggers() {
        synchronized (this) {
            // A folder that cannot be created is only reported; started is still set, so later
            // lines try the file and fall back to stderr.
            if (!logDir.isDirectory() && !logDir.mkdirs()) {
                System.err.println("FileAppLogger: cannot create the log folder " + logDir.getAbsolutePath());
            }
            started = true;
        }
        // Logged after the lock is released and subject to the level filter, so an ERROR-level
        // logger drops this line.
        info(FileAppLogger.class.getName(), "logger started, pid = " + ProcessHandle.current().pid());
    }

    @Override
    public void logError(String tag, String message, Throwable exOrNull) {
        write(LogLevelTypes.ERROR, tag, message, exOrNull);
    }

    @Override
    public void info(String tag, String message) {
        write(LogLevelTypes.INFO, tag, message, null);
    }

    private void write(LogLevelTypes lineLevel, String tag, String message, Throwable ex) {
        try {
            // Compares by enum order DEBUG < INFO < ERROR: at level INFO, INFO and ERROR lines
            // pass and DEBUG lines are dropped.
            if (lineLevel.ordinal() < level.ordinal()) {
                return;
            }
            Date now = new Date();
            // A new formatter on every call, because a SimpleDateFormat must not be shared between
            // threads without a lock.
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now)
                    + " " + lineLevel + " [" + Thread.currentThread().getName() + "] "
                    + tag + ": " + (message == null ? "" : message);
            // One lock for choosing the file and writing, so lines from several threads never mix
            // and a day change opens the new file once.
            synchronized (this) {
                PrintWriter out = started ? getWriter(now) : null;
                if (out == null) {
                    System.err.println(line);
                    if (ex != null) {
                        ex.printStackTrace(System.err);
                    }
                } else {
                    out.println(line);
                    if (ex != null) {
                        ex.printStackTrace(out);
                    }
                    // Flushed after every line, so each line is written out to the file before the
                    // lock is released.
                    out.flush();
                }
            }
        } catch (Throwable ignored) {
            // a logger must never throw
        }
    }

    /**
     * The writer for today's file, opened (in append mode) on the first line of each day.
     */
    private PrintWriter getWriter(Date now) {
        // The day uses the default time zone; the first line after midnight closes yesterday's
        // file and opens a new one.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(now);
        if (writer == null || !day.equals(currentDay)) {
            if (writer != null) {
                writer.close();
                writer = null;
            }
            try {
                File file = new File(logDir, fileNamePrefix + "_" + day + ".log");
                // Append mode, so a restart on the same day adds to the existing file instead of
                // replacing it.
                Writer fileWriter = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
                writer = new PrintWriter(fileWriter);
                currentDay = day;
            } catch (Throwable ex) {
                // currentDay is left unchanged and writer stays null, so the next line tries to
                // open the file again, and this line goes to stderr.
                System.err.println("FileAppLogger: cannot open the log file: " + ex);
            }
        }
        return writer;
    }
}
