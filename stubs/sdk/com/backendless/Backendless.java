/*
 * Stand-in for the Backendless SDK's entry point (com.backendless.Backendless): initApp keeps the
 * application id and API key, and Data reads tables over the Backendless REST API. The real SDK
 * talks to a fixed Backendless host; here the host comes from the system property backendless.url
 * (default http://127.0.0.1:8480), which points at the stand-in server.
 */
package com.backendless;

import android.content.Context;

public final class Backendless {
    public static final Persistence Data = new Persistence();

    static String applicationId;
    static String apiKey;

    private Backendless() {
    }

    public static void initApp(Context context, String applicationId, String apiKey) {
        Backendless.applicationId = applicationId;
        Backendless.apiKey = apiKey;
    }

    /** Base of the REST API of the initialised application: <host>/<application id>/<API key>/. */
    static String getUrl() {
        return System.getProperty("backendless.url", "http://127.0.0.1:8480") + "/" + applicationId + "/" + apiKey + "/";
    }
}
