/*
 * Names the two source queues a TotalMainQTrack can come from.
 */
package com.fm.core.enums;

/**
 * The queue a track came from.
 */
public enum PrivacyQueueEnum {
    SILENCE_QUEUE,
    ORDERS_QUEUE
}
