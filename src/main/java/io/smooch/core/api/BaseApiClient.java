/*
 * Holds a base URL and default headers, and forwards each get, post and patch to a pluggable
 * RequestSender with the full URL. Its Serializer is open to API classes in the same package for
 * decoding responses. Both values are read at the moment a call is made, so setBaseUrl and
 * setHeaders take effect for later requests only. Unset values fall back to an empty prefix and an
 * empty map.
 */
package io.smooch.core.api;

import java.util.HashMap;
import java.util.Map;

public class BaseApiClient {

    /**
     * Receives the status code, the response headers and the raw body string.
     */
    public interface ResponseHandler {
        void onResponse(int statusCode, Map<String, String> headers, String data);
    }

    /**
     * The transport this client delegates to. The url it gets is already absolute.
     */
    public interface RequestSender {
        void post(String url, Map<String, String> headers, Object data, ResponseHandler handler, BodyFormat bodyFormat);
        void get(String url, Map<String, String> headers, Map<String, Object> data, ResponseHandler handler);
        void patch(String url, Map<String, String> headers, Object data, ResponseHandler handler, BodyFormat bodyFormat);
    }

    public interface Serializer {
        <T> T fromJson(String data, Class<T> clazz);
        String toJson(Object object);
    }

    public enum BodyFormat {
        JSON,
        URL_ENCODED,
        MULTIPART_FORM_DATA
    }

    protected final Serializer serializer;
    protected final RequestSender requestSender;

    private String baseUrl;
    private Map<String, String> headers;

    public BaseApiClient(Serializer serializer, RequestSender requestSender) {
        this.serializer = serializer;
        this.requestSender = requestSender;
    }

    public String getBaseUrl() {
        // Empty when unset, so paths are then sent unchanged.
        return baseUrl == null ? "" : baseUrl;
    }

    public void setBaseUrl(String host) {
        this.baseUrl = String.format("https://%s", host);
    }

    protected void post(String path, Object data, ResponseHandler handler) {
        post(path, data, handler, BodyFormat.JSON);
    }

    protected void post(String path, Object data, ResponseHandler handler, BodyFormat bodyFormat) {
        requestSender.post(getBaseUrl() + path, getHeaders(), data, handler, bodyFormat);
    }

    protected void get(String path, Map<String, Object> data, ResponseHandler handler) {
        requestSender.get(getBaseUrl() + path, getHeaders(), data, handler);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        // When unset, a fresh empty map is returned on each call, so any change made to it is
        // lost.
        return headers == null ? new HashMap<String, String>() : headers;
    }

    protected void patch(String path, Object data, ResponseHandler handler) {
        patch(path, data, handler, BodyFormat.JSON);
    }

    protected void patch(String path, Object data, ResponseHandler handler, BodyFormat bodyFormat) {
        requestSender.patch(getBaseUrl() + path, getHeaders(), data, handler, bodyFormat);
    }
}
