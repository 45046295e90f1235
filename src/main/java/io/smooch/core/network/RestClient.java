/*
 * Sends HTTP requests for BaseApiClient through OkHttp and hands each result back on a single
 * Android Handler. post and patch encode the body according to the BodyFormat and set
 * Content-Type, while get turns its map into query parameters. All three go through
 * newRequestBuilder, which reduces header values to ASCII, and then through enqueue, which runs
 * the call asynchronously. Every outcome reaches the ResponseHandler as a status code, a header
 * map and a body string, and a transport failure arrives as status 408 with no body.
 */
package io.smooch.core.network;

import android.net.Uri;
import android.os.Handler;

import io.smooch.core.api.BaseApiClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RestClient implements BaseApiClient.RequestSender {
    private final OkHttpClient client;
    private final BaseApiClient.Serializer serializer;
    private final Handler callbackHandler;
    /**
     * Holds the Content-Type string for each format, and mediaTypes holds the same strings parsed
     * once for building JSON bodies.
     */
    private static final Map<BaseApiClient.BodyFormat, String> contentTypes = new HashMap<>();
    private static final Map<BaseApiClient.BodyFormat, MediaType> mediaTypes = new HashMap<>();

    static {
        contentTypes.put(BaseApiClient.BodyFormat.JSON, "application/json");
        contentTypes.put(BaseApiClient.BodyFormat.URL_ENCODED, "application/x-www-form-urlencoded");
        contentTypes.put(BaseApiClient.BodyFormat.MULTIPART_FORM_DATA, "multipart/form-data");

        mediaTypes.put(BaseApiClient.BodyFormat.JSON, MediaType.parse(contentTypes.get(BaseApiClient.BodyFormat.JSON)));
        mediaTypes.put(BaseApiClient.BodyFormat.URL_ENCODED, MediaType.parse(contentTypes.get(BaseApiClient.BodyFormat.URL_ENCODED)));
        mediaTypes.put(BaseApiClient.BodyFormat.MULTIPART_FORM_DATA, MediaType.parse(contentTypes.get(BaseApiClient.BodyFormat.MULTIPART_FORM_DATA)));
    }

    public RestClient(final BaseApiClient.Serializer serializer) {
        // Handler() binds to the Looper of the constructing thread, so responses are delivered on
        // that thread, which must have a Looper.
        this(serializer, new Handler());
    }

    /**
     * Lets a caller choose the Handler that callbacks run on.
     */
    RestClient(final BaseApiClient.Serializer serializer,
               final Handler callbackHandler) {
        this.client = new OkHttpClient();
        this.serializer = serializer;
        this.callbackHandler = callbackHandler;
    }

    private String stripAccents(final String s) {
        // NFD splits accented letters into a base letter and a combining mark, then every
        // non-ASCII character is removed: "José" becomes "Jose", and characters with no ASCII base
        // vanish entirely. OkHttp throws on header values outside ASCII.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    private RequestBody encodeBody(final Object body, final BaseApiClient.BodyFormat bodyFormat) {
        RequestBody rawBody = null;

        switch (bodyFormat) {
            case JSON:
                // JSON bodies are serialized here and given the parsed application/json type.
                String content = this.serializer.toJson(body);
                MediaType mediaType = RestClient.mediaTypes.get(bodyFormat);
                rawBody = RequestBody.create(mediaType, content);
                break;
            case URL_ENCODED:
                // For the form formats the caller must pass a ready RequestBody, and any other
                // object fails this cast.
                rawBody = (RequestBody) body;
                break;
            case MULTIPART_FORM_DATA:
                rawBody = (RequestBody) body;
                break;
        }

        return rawBody;
    }

    private void enqueue(final Request request, final BaseApiClient.ResponseHandler handler) {
        // The call runs on OkHttp's threads, and both outcomes are posted to callbackHandler so
        // the ResponseHandler never runs there.
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                final Map<String, String> headers = new HashMap<>();
                // Network failures are reported as a request timeout
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null ResponseHandler drops the result.
                        if (handler != null) {
                            handler.onResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, headers, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final int statusCode = response.code();
                final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                // string() reads the whole body into memory and closes it, so this happens on
                // OkHttp's thread before the result is posted.
                final String body = response.body().string();
                // headers is keyed by name, case ignored as in HTTP, so it holds one value per name.
                for (String name : response.headers().names()) {
                    headers.put(name, response.header(name));
                }

                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onResponse(statusCode, headers, body);
                        }
                    }
                });
            }
        });
    }


    protected Request.Builder newRequestBuilder(final String url, final Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Keys pass through unchanged. The headers map and its values must be non-null, since
            // normalizing a null value fails.
            builder.addHeader(entry.getKey(), stripAccents(entry.getValue()));
        }

        return builder;
    }

    @Override
    public void post(final String url, final Map<String, String> headers, final Object body, final BaseApiClient.ResponseHandler handler, final BaseApiClient.BodyFormat bodyFormat) {
        // Content-Type is set from contentTypes for the chosen format; OkHttp sends the body's own
        // type in its place when the body has one, as a multipart body does with its boundary.
        Request request = newRequestBuilder(url, headers)
                .addHeader("Content-Type", RestClient.contentTypes.get(bodyFormat))
                .post(encodeBody(body, bodyFormat))
                .build();
        // post returns at once, and the result arrives later through enqueue.
        enqueue(request, handler);
    }

    @Override
    public void get(final String url, final Map<String, String> headers, final Map<String, Object> body, final BaseApiClient.ResponseHandler handler) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        if (body != null) {
            for (Map.Entry<String, Object> item : body.entrySet()) {
                // Each entry becomes a percent-encoded query parameter built from the value's
                // toString, so {limit=20} appends ?limit=20 to the url. A null value fails here.
                uriBuilder.appendQueryParameter(item.getKey(), item.getValue().toString());
            }
        }
        Request request = newRequestBuilder(uriBuilder.build().toString(), headers)
                .get()
                .build();
        enqueue(request, handler);
    }

    @Override
    public void patch(final String url, final Map<String, String> headers, final Object body, final BaseApiClient.ResponseHandler handler, final BaseApiClient.BodyFormat bodyFormat) {
        // Works like post but with the PATCH method, including the same Content-Type handling.
        Request request = newRequestBuilder(url, headers)
                .addHeader("Content-Type", RestClient.contentTypes.get(bodyFormat))
                .patch(encodeBody(body, bodyFormat))
                .build();
        enqueue(request, handler);
    }
}
