/*
 * Stand-in for the Backendless SDK's BackendlessFault: the error code and message of a failed call.
 */
package com.backendless.exceptions;

public class BackendlessFault {
    private final String code;
    private final String message;

    public BackendlessFault(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BackendlessFault{code='" + code + "', message='" + message + "'}";
    }
}
