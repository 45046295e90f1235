/*
 * Enum with one constant whose getValue returns its fixed type string.
 */
package io.smooch.core;

/**
 * Message types whose handling differs; the value is the type string the server uses.
 */
public enum MessageType {
    Location("location");

    private final String value;

    MessageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
