package com.amazon.client.metrics;

/**
 * Stand-in for the device metrics client: how urgently a recorded event is sent.
 */
public enum Priority {
    NORMAL, HIGH
}
