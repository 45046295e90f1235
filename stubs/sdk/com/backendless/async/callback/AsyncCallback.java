/*
 * Stand-in for the Backendless SDK's AsyncCallback: the answer of an asynchronous call.
 */
package com.backendless.async.callback;

import com.backendless.exceptions.BackendlessFault;

public interface AsyncCallback<T> {
    void handleResponse(T response);

    void handleFault(BackendlessFault fault);
}
