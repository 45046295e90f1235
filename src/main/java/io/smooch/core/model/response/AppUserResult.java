/*
 * A DataResult with an AppUser body and a poll interval that the constructor leaves at 0, so
 * whoever builds the result must call setPollInterval to pass on a value from the server.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.AppUser;

import java.util.Map;

public class AppUserResult extends DataResult<AppUser> {
    /**
     * Seconds the server asks the client to wait before polling again; 0 when it names none.
     */
    private int pollInterval;

    public AppUserResult(int statusCode, Map<String, String> headers, AppUser data) {
        super(statusCode, headers, data);
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }
}
