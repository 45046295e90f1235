/*
 * Builds the SDK's objects on each init call. One GsonSerializer feeds both LocalStorage and the
 * REST client, and the client gets its base address and app-token header. AppUserApi then starts a
 * session for the stored user with this device's description. The callback decides whether the
 * returned data is saved into the same LocalStorage.
 */
package io.smooch.core;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import io.smooch.core.api.ApiCallback;
import io.smooch.core.api.AppUserApi;
import io.smooch.core.api.BaseApiClient;
import io.smooch.core.api.LocalStorage;
import io.smooch.core.model.response.InitResult;
import io.smooch.core.network.GsonSerializer;
import io.smooch.core.network.RestClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the chat SDK: init starts a session for the app and keeps it in LocalStorage.
 */
public final class Smooch {
    /**
     * The chat server, here the stand-in on this machine. The setting smooch.url points it
     * elsewhere.
     */
    private static final String DEFAULT_URL = "https://127.0.0.1:8443";

    private Smooch() {
    }

    /**
     * Must run on a thread with a Looper. The session starts in the background; its answer is
     * saved when the server accepts it, and a failure is only logged.
     */
    public static void init(Context context, String appId) {
        GsonSerializer serializer = new GsonSerializer();
        final LocalStorage storage = new LocalStorage(context, serializer);
        // The app id is stored before the request, so storage holds it whatever the session
        // outcome.
        storage.setAppId(appId);

        BaseApiClient client = new BaseApiClient(serializer, new RestClient(serializer));
        // BaseApiClient adds the https:// itself, so it takes the host and port only.
        client.setBaseUrl(Uri.parse(System.getProperty("smooch.url", DEFAULT_URL)).getEncodedAuthority());
        Map<String, String> headers = new HashMap<>();
        headers.put("app-token", appId);
        client.setHeaders(headers);

        Map<String, Object> device = new HashMap<>();
        // ANDROID_ID serves as the device id sent in the session request.
        device.put("id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        device.put("platform", "android");

        new AppUserApi(client).initSession(storage.getUserId(), device, new ApiCallback<InitResult>() {
            @Override
            public void onResult(InitResult result) {
                // Data is saved only for a 2xx status with a body; a 204 without data, or a 401,
                // is logged instead.
                if (result.getStatusCode() >= 200 && result.getStatusCode() < 300 && result.getData() != null) {
                    storage.saveInit(result.getData());
                } else {
                    Log.w("Smooch", "init failed with status " + result.getStatusCode());
                }
            }
        });
    }
}
