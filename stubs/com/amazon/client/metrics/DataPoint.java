package com.amazon.client.metrics;

/**
 * Stand-in for the device metrics client: one named counter or timer value of a metric event.
 */
public class DataPoint {

    private final String name;
    private final String value;
    private final DataPointType type;

    public DataPoint(String name, String value, DataPointType type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public DataPointType getType() {
        return type;
    }
}
