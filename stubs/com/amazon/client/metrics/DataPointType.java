package com.amazon.client.metrics;

/**
 * Stand-in for the device metrics client: the kind of a data point, counter (CT) or timer (TI).
 */
public enum DataPointType {
    CT, TI
}
