/*
 * The contract for handling one NanoHTTPD request; the handler is also given the server so it can
 * build its responses through it.
 */
package com.fm.spproc.core.interfaces;

import com.fm.spproc.desktop.provider.ClientWebServer;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers one HTTP request of ClientWebServer. The body of the request is still unread.
 */
public interface SPRequestHandler {
    NanoHTTPD.Response serve(ClientWebServer server, NanoHTTPD.IHTTPSession session);
}
