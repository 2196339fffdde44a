/*
 * An embedded NanoHTTPD server held as a replaceable static instance. restart stops any previous
 * server and starts a new one on the host and port taken from the player options. serve hands each
 * request to a single CmdByServerHandler. A handler that throws or returns null produces a 403
 * plain-text answer instead.
 */
package com.fm.spproc.desktop.provider;

import com.fm.core.PlayerProcessOptions;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.spproc.core.interfaces.SPRequestHandler;
import com.fm.spproc.desktop.provider.web_server_handler.CmdByServerHandler;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.net.URI;

/**
 * The web server of this player: the server POSTs its command lists here
 * (PlayerProcessOptions.getFullUrlToPostCmdsByServer()). Every request goes to CmdByServerHandler,
 * on a NanoHTTPD worker thread.
 */
public class ClientWebServer extends NanoHTTPD {
    private static final String TAG = ClientWebServer.class.getSimpleName();

    private static final Object instanceLock = new Object();
    private static volatile ClientWebServer instance = null;

    private final SPRequestHandler cmdByServerHandler = new CmdByServerHandler();
    private volatile boolean started = false;

    private ClientWebServer(String hostname, int port) {
        super(hostname, port);
    }

    /**
     * The running server, or null before the first restart(). Never creates one.
     */
    public static ClientWebServer getInstance() {
        return instance;
    }

    /**
     * Stops the current server (if any) and starts a new one on the host and port of
     * getFullUrlToPostCmdsByServer().
     */
    public static void restart() throws Throwable {
        synchronized (instanceLock) {
            ClientWebServer old = instance;
            // Cleared before stopping, so getInstance returns null rather than a server that is
            // stopping or one whose start failed.
            instance = null;
            if (old != null) {
                old.started = false;
                old.stop();
            }
            URI uri = new URI(getPlayerProcessOptions().getFullUrlToPostCmdsByServer());
            int port = uri.getPort() != -1 ? uri.getPort() : uri.toURL().getDefaultPort();
            ClientWebServer server = new ClientWebServer(uri.getHost(), port);
            // The second argument true makes the listener thread a daemon, so it does not keep the
            // JVM alive.
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            // Set only after start has returned, so getStarted stays false for a server whose
            // start threw.
            server.started = true;
            instance = server;
            getAppLogger().info(TAG, "started on " + uri.getHost() + ":" + port);
        }
    }

    /**
     * The body is left unread: the handler reads it.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Response result = null;
        try {
            result = cmdByServerHandler.serve(this, session);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
        if (result == null) {
            result = getForbiddenResponse("no answer for " + session.getUri());
        }
        return result;
    }

    public boolean getStarted() {
        return started;
    }

    public Response serveStream(IHTTPSession session, String mimeType, InputStream stream, long length) {
        // The length is sent as Content-Length, so it must match the number of bytes the stream
        // yields.
        return newFixedLengthResponse(Response.Status.OK, mimeType, stream, length);
    }

    public Response getForbiddenResponse(String text) {
        return newFixedLengthResponse(Response.Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, "FORBIDDEN: " + text);
    }

    protected static PlayerProcessOptions getPlayerProcessOptions() {
        return Provider.getAppWrapper().getPlayerProcessOptions();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
