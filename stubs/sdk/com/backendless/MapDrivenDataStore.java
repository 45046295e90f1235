/*
 * Stand-in for the Backendless SDK's MapDrivenDataStore: a table whose rows are maps of column to
 * value. findFirst sends GET <host>/<app id>/<API key>/data/<table>/first on a background thread,
 * as the REST API names it, and answers on the main thread.
 */
package com.backendless;

import android.os.Handler;
import android.os.Looper;

import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MapDrivenDataStore implements IDataStore<Map> {
    private final String tableName;

    MapDrivenDataStore(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void findFirst(final AsyncCallback<Map> responder) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> row = null;
                BackendlessFault fault = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection)
                            new URL(Backendless.getUrl() + "data/" + tableName + "/first").openConnection();
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    JSONObject body = new JSONObject(read(in));
                    if (status < 400) {
                        row = new HashMap<>();
                        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            row.put(key, body.isNull(key) ? null : body.get(key));
                        }
                    } else
                        fault = new BackendlessFault(body.optString("code", String.valueOf(status)), body.optString("message"));
                } catch (Exception e) {
                    fault = new BackendlessFault("Internal client exception", String.valueOf(e));
                }
                final Map<String, Object> response = row;
                final BackendlessFault error = fault;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null)
                            responder.handleResponse(response);
                        else
                            responder.handleFault(error);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
