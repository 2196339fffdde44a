/*
 * Streaming protocols available for sending a prepared track out.
 */
package com.fm.core.enums;

/**
 * How a prepared track is streamed out by VLC in streaming mode.
 */
public enum StreamType {
    HTTP,
    RTP
}
