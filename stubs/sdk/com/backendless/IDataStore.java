/*
 * Stand-in for the Backendless SDK's IDataStore: the calls on one table that the app makes.
 */
package com.backendless;

import com.backendless.async.callback.AsyncCallback;

public interface IDataStore<E> {
    /** Reads the table's first row and hands it to the callback on the main thread. */
    void findFirst(AsyncCallback<E> responder);
}
