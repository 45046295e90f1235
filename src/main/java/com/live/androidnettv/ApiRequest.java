/*
 * Extends Volley's StringRequest only to copy each response's header map into a static field
 * before the normal string parsing, so code in the listener can read it afterwards.
 */
package com.live.androidnettv;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request that keeps the headers of the last response it parsed, so a listener can read
 * the server's date header.
 */
class ApiRequest extends StringRequest {
    /**
     * Shared by all instances and replaced on every parse; null until the first response.
     */
    static Map<String, String> responseHeaders;

    ApiRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    ApiRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        responseHeaders = response.headers;
        return super.parseNetworkResponse(response);
    }
}
