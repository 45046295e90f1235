/*
 * Single-method callback through which one finished API call hands back its result.
 */
package io.smooch.core.api;

/**
 * Receives the result of one API call on the thread the RequestSender delivers on.
 */
public interface ApiCallback<T> {
    void onResult(T result);
}
