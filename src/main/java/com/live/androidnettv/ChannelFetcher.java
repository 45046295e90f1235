package com.live.androidnettv;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.UnsupportedMimeTypeException;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class ChannelFetcher {

    private Context context;
    RequestQueue requestQueue;
    SettingsStore config;
    private final static int TIMEOUT_MS = 30000;

    ChannelFetcher(Context context) {
        this.context = context;
        config = new SettingsStore(this.context);
        requestQueue = LiveNetTV.getRequestQueue(this.context);
    }

    void resolve(final StreamInfo request, final ChannelFetcherListener callback) {
        final int token = request.getToken();
        final String url = request.getUrl();

        Crashlytics.setInt("token", token);
        Crashlytics.setString("streamUrl", url);
        if (token == 0) {
            callback.onStream(request, url);
        } else if (token == 1) {
            requestTokenLink(token, request, config.getIp(), config.getC2(), callback);
        } else if (token == 2) {
        } else if (token == 3) {
            new ScriptLinkTask(request, callback).execute();
        } else if (token == 4) {
            new LoadBalancerTask(request, callback).execute();
        } else if (token == 5) {
            requestTokenLink(token, request, config.getAuthUrl(), config.getC1(), callback);
        } else if (token == 6) {
            new FirstLinkTask(request, callback).execute();
        } else if (token == 7) {
            callback.onStream(request, url);
        } else if (token == 9) {
            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                int status = obj.getInt("code");
                                if (status == 200) {
                                    JSONObject data = obj.getJSONObject("data");
                                    JSONArray streams = data.getJSONArray("streams");
                                    if (streams.length() > 0) {
                                        JSONObject stream = streams.getJSONObject(0);
                                        String value = stream.getString("url");
                                        callback.onStream(request, value);
                                    } else {
                                        callback.onStream(request, "");
                                    }
                                } else {
                                    callback.onStream(request, "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onStream(request, "");
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            callback.onStream(request, "");
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String referer = request.getReferer();
                    if (!referer.equals("null") && !referer.isEmpty()) {
                        headers.put("Referer", referer);
                    }
                    String userAgent = request.getUserAgent();
                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                        headers.put("User-Agent", userAgent);
                    }
                    return headers;
                }
            };
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else if (token == 10) {
            new JwPlayerTask(request, callback).execute();
        } else if (token == 11) {
            new VideoSrcTask(request, callback).execute();
        } else if (token == 13) {
        } else if (token == 14) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, config.getRemoteBaseUrl(),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String redirectUrl = obj.getString("result");
                                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(redirectUrl);
                                String sign = sanitizer.getValue("wmsAuthSign");
                                callback.onStream(request, url + "?wmsAuthSign=" + sign);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("14x604");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("14x601");
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null) {
                                callback.onError("14x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("14x607");
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", config.getRemoteApiKey());
                    headers.put("appinventiv", config.getAppInventiv());
                    String referer = request.getReferer();
                    if (!referer.equals("null") && !referer.isEmpty()) {
                        headers.put("Referer", referer);
                    }
                    String userAgent = request.getUserAgent();
                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                        headers.put("User-Agent", userAgent);
                    }
                    return headers;
                }
            };
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else if (token == 15) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, config.getTokenUrl15(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Pattern pattern = Pattern.compile("\\?token[^&]+");
                                Matcher matcher = pattern.matcher(response);
                                if (matcher.find()) {
                                    String params = matcher.group();
                                    callback.onStream(request, url + params);
                                } else {
                                    callback.onError("15x608");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("15x601");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null) {
                                callback.onError("15x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("15x607");
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String referer = request.getReferer();
                    if (!referer.equals("null") && !referer.isEmpty()) {
                        headers.put("Referer", referer);
                    }
                    String userAgent = request.getUserAgent();
                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                        headers.put("User-Agent", userAgent);
                    }
                    return headers;
                }
            };
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else if (token == 16) {
            StringRequest stringRequest = new StringRequest(config.getTokenUrl16(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            callback.onStream(request, url + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null) {
                                callback.onError("16x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("16x607");
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", config.getAuthHeader16());
                    String referer = request.getReferer();
                    if (!referer.equals("null") && !referer.isEmpty()) {
                        headers.put("Referer", referer);
                    }
                    String userAgent = request.getUserAgent();
                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                        headers.put("User-Agent", userAgent);
                    }
                    return headers;
                }
            };
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else if (token == 17) {
            StringRequest stringRequest = new StringRequest(config.getTokenUrl17(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            callback.onStream(request, url + response);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null) {
                                callback.onError("17x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("17x607");
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", config.getAuthHeader17());
                    String referer = request.getReferer();
                    if (!referer.equals("null") && !referer.isEmpty()) {
                        headers.put("Referer", referer);
                    }
                    String userAgent = request.getUserAgent();
                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                        headers.put("User-Agent", userAgent);
                    }
                    return headers;
                }
            };
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else if (token == 18) {
            requestM3u8(request, callback);
        } else if (token == 19) {
            new ChannelDecryptTask(request, callback).execute();
        } else if (token == 20) {
            String newUrl = request.getUrl() + "&appid=" + ChannelHelper.getDeviceId(context);
            StringRequest stringRequest = new StringRequest(newUrl,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonResp = new JSONObject(response);
                                JSONArray urls = jsonResp.getJSONArray("urls");
                                String args = jsonResp.getString("args");
                                int index1 = -1;
                                int index2 = -1;
                                for (int i = 0; i < urls.length(); i++) {
                                    JSONObject o = urls.getJSONObject(i);
                                    String res = o.getString("res");
                                    if (res.toLowerCase().equals("160p")) {
                                        index1 = i;
                                    } else if (res.toLowerCase().equals("360p")) {
                                        index2 = i;
                                    }
                                }
                                int selectedIndex;
                                if (index2 != -1) {
                                    selectedIndex = index2;
                                } else if (index1 != -1) {
                                    selectedIndex = index1;
                                } else {
                                    selectedIndex = urls.length() - 1;
                                }
                                JSONObject stream = urls.getJSONObject(selectedIndex);
                                String streamUrl = stream.getString("url");
                                String newStreamUrl = streamUrl + "?" + args;
                                String key = config.getSk() + ChannelHelper.parseQuery(new URL(newStreamUrl)).get("token");
                                String sign = ChannelHelper.md5(key);
                                String signedStreamUrl = newStreamUrl + "&dig=" + sign;
                                callback.onStream(request, signedStreamUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("20x604");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("20x607");
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null) {
                                callback.onError("20x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("20x607");
                            }
                        }
                    }
            );
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else if (token == 21) {
            requestTokenLink(token, request, config.getTokenUrl21(), config.getAuthHeader21(), callback);
        } else if (token == 22) {
            requestTokenLink(token, request, config.getTokenUrl22(), config.getAuthHeader22(), callback);
        } else if (token == 23) {
            requestTokenLink(token, request, config.getTokenUrl23(), config.getAuthHeader23(), callback);
        } else if (token == 24) {
            new TokenDecryptTask(token, request, config.getTokenUrl24(), config.getAuthHeader24(), "", 0, callback).execute();
        } else if (token == 25) {
            new TokenDecryptTask(token, request, config.getTokenUrl25(), config.getAuthHeader25(), "", 0, callback).execute();
        } else if (token == 26) {
            new AltCredentialStreamTask(request, config.getEndpoint1(), config.getEndpointCode1(), callback).execute();
        } else if (token == 27) {
            new SourceTask(request, callback).execute();
        } else if (token == 28) {
            new TokenDecryptTask(token, request, config.getTokenUrl28(), config.getAuthHeader28(), config.getDecryptorUrl28(), config.getModifiedTime28(), callback).execute();
        } else if (token == 29) {
            new TokenDecryptTask(token, request, config.getTokenUrl29(), config.getAuthHeader29(), config.getDecryptorUrl29(), config.getModifiedTime29(), callback).execute();
        } else if (token == 30) {
            new TokenDecryptTask(token, request, config.getTokenUrl30(), config.getAuthHeader30(), config.getDecryptorUrl30(), config.getModifiedTime30(), callback).execute();
        } else if (token == 31) {
            new TokenDecryptTask(token, request, config.getTokenUrl31(), config.getAuthHeader31(), config.getDecryptorUrl31(), config.getModifiedTime31(), callback).execute();
        } else if (token == 32) {
            new TokenDecryptTask(token, request, config.getTokenUrl32(), config.getAuthHeader32(), config.getDecryptorUrl32(), config.getModifiedTime32(), callback).execute();
        } else if (token == 33) {
            StringRequest stringRequest = new StringRequest(config.getTokenUrl33(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            callback.onStream(request, url + ErrorReport.decryptPayload(context, response));
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null) {
                                callback.onError("33x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("33x607");
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", config.getAuthHeader33());
                    String referer = request.getReferer();
                    if (!referer.equals("null") && !referer.isEmpty()) {
                        headers.put("Referer", referer);
                    }
                    String userAgent = request.getUserAgent();
                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                        headers.put("User-Agent", userAgent);
                    }
                    ValueHasher hasher = new ValueHasher("APPLICATION_PGS", config.getX2());
                    String modifiedHeader = ErrorReport.buildModifiedHeader(hasher);
                    headers.put("Modified", modifiedHeader);
                    return headers;
                }
            };
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else if (token == 34) {
            requestDecryptedLink(34, request, config.getDecryptorUrl34(), config.getModifiedTime34(), callback);
        } else if (token == 35) {
            requestDecryptedLink(35, request, config.getDecryptorUrl35(), config.getModifiedTime35(), callback);
        } else if (token == 36) {
            new M3u8Task(request, callback).execute();
        } else if (token == 37) {
            String[] parts = request.getUrl().split(Pattern.quote("|"));
            String link = parts[0];
            String rawHeaders = parts[1];
            String rawData = parts[2];
            String rawMethod = parts[3];
            int method = rawMethod.equalsIgnoreCase("post") ? Request.Method.POST : Request.Method.GET;
            StringRequest stringRequest = new StringRequest(method, link,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String url = "";
                            try {
                                Pattern pattern = Pattern.compile("(http|https):[^\" ]+m3u8[^\"' ]*");
                                Matcher matcher = pattern.matcher(response);
                                List<String> links = new ArrayList<>();
                                while (matcher.find()) {
                                    links.add(matcher.group());
                                }
                                url = links.get(links.size() - 1);
                                url = url.replace("\\", "");
                                url = url.replace("&amp;", "&");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                            callback.onStream(request, url);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null) {
                                callback.onError("37x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("37x607");
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put("Authorization", config.getAuthHeader33());
                    String referer = request.getReferer();
                    if (!referer.equals("null") && !referer.isEmpty()) {
                        headerMap.put("Referer", referer);
                    }
                    String userAgent = request.getUserAgent();
                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                        headerMap.put("User-Agent", userAgent);
                    }
                    if (!rawHeaders.equalsIgnoreCase("null")) {
                        String[] hParts = rawHeaders.split(Pattern.quote(","));
                        for (int i = 0; i < hParts.length; i += 2) {
                            headerMap.put(hParts[i], hParts[i + 1]);
                        }
                    }
                    return headerMap;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    if (!rawData.equalsIgnoreCase("null")) {
                        String[] paramParts = rawData.split(Pattern.quote(","));
                        for (int i = 0; i < paramParts.length; i += 2) {
                            params.put(paramParts[i], paramParts[i + 1]);
                        }
                    }
                    return params;
                }
            };
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else if (token == 38) {
            StringRequest stringRequest = new StringRequest(config.getTokenUrl38(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            callback.onStream(request, url + StreamDecoder.decode(context, response));
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null) {
                                callback.onError("38x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("38x607");
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", config.getAuthHeader38());
                    String referer = request.getReferer();
                    if (!referer.equals("null") && !referer.isEmpty()) {
                        headers.put("Referer", referer);
                    }
                    String userAgent = request.getUserAgent();
                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                        headers.put("User-Agent", userAgent);
                    }
                    ValueHasher hasher = new ValueHasher("APPLICATION_PGS", config.getX2());
                    String modifiedHeader = ErrorReport.buildModifiedHeader(hasher);
                    headers.put("Modified", modifiedHeader);
                    return headers;
                }
            };
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else if (token == 39) {
            String[] parts = request.getUrl().split(Pattern.quote("|"));
            String link = parts[0];
            final String rawHeaders = parts[1];
            String rawData = parts[2];
            String rawMethod = parts[3];
            ApiRequest linkRequest = new ApiRequest(link,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String body) {
                            // The fetched page is posted to the backend, which answers with the stream and token links
                            ApiRequest bodyRequest = new ApiRequest(Request.Method.POST, config.getBaseUrl() + "bc.nettv/",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            try {
                                                JSONObject response = new JSONObject(s);
                                                final String streamUrl = response.getString("stream_url");
                                                final String tokenUrl = response.getString("token_url");
                                                StringRequest tokenRequest = new StringRequest(tokenUrl,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject obj = new JSONObject(response);
                                                                    String key = obj.keys().next();
                                                                    String token = obj.getString(key);
                                                                    callback.onStream(request, streamUrl + token);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    Crashlytics.logException(e);
                                                                    callback.onError("39x604");
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                if (error.networkResponse != null) {
                                                                    callback.onError("39x" + error.networkResponse.statusCode);
                                                                } else {
                                                                    callback.onError("39x607");
                                                                }
                                                                error.printStackTrace();
                                                            }
                                                        }
                                                ) {
                                                    @Override
                                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                                        Map<String, String> headers = new HashMap<>();
                                                        if (!rawHeaders.equalsIgnoreCase("null")) {
                                                            String[] hParts = rawHeaders.split(Pattern.quote(","));
                                                            for (int i = 0; i < hParts.length; i += 2) {
                                                                headers.put(hParts[i], hParts[i + 1]);
                                                            }
                                                        }
                                                        headers.put("User-Agent", request.getUserAgent());
                                                        return headers;
                                                    }
                                                };
                                                tokenRequest.setShouldCache(false);
                                                requestQueue.add(tokenRequest);
                                            } catch (JSONException e) {
                                                callback.onError("39x604");
                                                e.printStackTrace();
                                                Crashlytics.logException(e);
                                            } catch (NullPointerException e) {
                                                callback.onError("39x611");
                                                Crashlytics.logException(e);
                                            } catch (Exception e) {
                                                callback.onError("39x601");
                                                Crashlytics.logException(e);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            if (error.networkResponse != null) {
                                                callback.onError("39x" + error.networkResponse.statusCode);
                                            } else {
                                                callback.onError("39x607");
                                            }
                                        }
                                    }
                            ) {
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("Authorization", config.getAuthHeader33());
                                    String referer = request.getReferer();
                                    if (!referer.equals("null") && !referer.isEmpty()) {
                                        headers.put("Referer", referer);
                                    }
                                    String userAgent = request.getUserAgent();
                                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                                        headers.put("User-Agent", userAgent);
                                    }
                                    return headers;
                                }

                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    try {
                                        JSONObject obj = new JSONObject();
                                        obj.put("body", body);
                                        params.put("data", obj.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                        params.put("data", "");
                                    }
                                    params.put("token", String.valueOf(request.getToken()));
                                    return params;
                                }
                            };
                            requestQueue.add(bodyRequest);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            if (error.networkResponse != null) {
                                callback.onError("39x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("39x607");
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", request.getReferer());
                    headers.put("User-Agent", request.getUserAgent());
                    return headers;
                }
            };

            requestQueue.add(linkRequest);
        } else if (token == 40) {
            new JsonLinkScriptTask(request, callback).execute();
        } else if (token == 41) {
        } else if (token == 42) {
            new ScriptUrlTask(token, request, callback).execute();
        } else if (token == 43) {
            ApiRequest linkRequest = new ApiRequest(Request.Method.POST, request.getUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                response = ChannelHelper.base64Decode(response);
                                JSONObject resp = new JSONObject(response);
                                String streamUrl = resp.getString("link");
                                int streamToken = resp.getInt("token");
                                String ref = resp.optString("referer");
                                String userA = resp.optString("user_agent");
                                String playerUserA = resp.optString("player_user_agent");
                                String playerRef = resp.optString("player_referer");
                                request.setPlayerUserAgent(playerUserA);
                                request.setReferer(playerRef);
                                StreamInfo nextStream = new StreamInfo(-1, streamUrl, streamToken, "", ref, userA, playerRef, playerUserA, request.getPlayerCompatibility());
                                resolve(nextStream, callback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("43x604");
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("43x611");
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("43x612");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("43x601");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            if (error.networkResponse != null) {
                                callback.onError("43x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("43x607");
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", config.getC1());
                    String referer = request.getReferer();
                    if (!referer.equals("null") && !referer.isEmpty()) {
                        headers.put("Referer", referer);
                    }
                    String userAgent = request.getUserAgent();
                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                        headers.put("User-Agent", userAgent);
                    }
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    String signature = ChannelHelper.getSignatureHash(context);
                    String packageName = context.getPackageName();

                    long time = System.currentTimeMillis();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    long lastUpdateTime = prefs.getLong("lastEventsTime", 0);
                    String uid = prefs.getString("ultimate_id", "");

                    String at1 = ChannelHelper.md5(time + "");
                    String at = at1 + "$" + packageName + "$" + signature + "$" + lastUpdateTime + "$" + uid + "$" + BuildInfo.VERSION_CODE;
                    at = Base64.encodeToString(at.getBytes(), Base64.DEFAULT);

                    params.put("ALLOW", at);
                    String v = RequestSigner.extractIdFromUrl(request.getUrl());
                    params.put("v", v);
                    return params;
                }
            };
            requestQueue.add(linkRequest);
        } else if (token == 44) {
            ApiRequest linkRequest = new ApiRequest(config.getTokenUrl44(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String dateHeader = ApiRequest.responseHeaders.get("date");
                                response = RequestSigner.signUrl(context, response, dateHeader);
                                callback.onStream(request, url + response);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("44x610");
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("44x611");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("44x601");
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null) {
                                callback.onError("44x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("44x607");
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", config.getAuthHeader33());
                    String referer = request.getReferer();
                    if (!referer.equals("null") && !referer.isEmpty()) {
                        headers.put("Referer", referer);
                    }
                    String userAgent = request.getUserAgent();
                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                        headers.put("User-Agent", userAgent);
                    }
                    ValueHasher hasher = new ValueHasher("APPLICATION_PGS", config.getX2());
                    String modifiedHeader = ErrorReport.buildModifiedHeader(hasher);
                    headers.put("Modified", modifiedHeader);
                    return headers;
                }
            };
            linkRequest.setShouldCache(false);
            requestQueue.add(linkRequest);
        } else if (token == 45) {
            new DocsDecryptTask(request, config.getDecryptorUrl45(), callback).execute();
        } else if (token == 46) {
            new CredentialStreamTask(request, config.getEndpoint2(), config.getEndpointCode2(), callback).execute();
        } else if (token == 47) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", config.getAuthHeader38());
            String referer = request.getReferer();
            if (!referer.equals("null") && !referer.isEmpty()) {
                headers.put("Referer", referer);
            }
            String userAgent = request.getUserAgent();
            if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                headers.put("User-Agent", userAgent);
            }
            ValueHasher hasher = new ValueHasher("APPLICATION_PGS", config.getX2());
            String modifiedHeader = ErrorReport.buildModifiedHeader(hasher);
            headers.put("Modified", modifiedHeader);
            StringRequest stringRequest = ChannelHelper.createRequest(Request.Method.GET, config.getTokenUrl47(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            callback.onStream(request, url + ResponseDecoder.decode(context, response));
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Crashlytics.logException(error);
                            if (error.networkResponse != null) {
                                callback.onError("47x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("47x607");
                            }
                        }
                    },
                    headers, null
            );
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else if (token == 48) {
            ApiRequest linkRequest = new ApiRequest(config.getTokenUrl48(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String dateHeader = ApiRequest.responseHeaders.get("date");
                                response = RequestSigner.signUrl(context, response, dateHeader);
                                callback.onStream(request, url + response);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("48x610");
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("48x611");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                callback.onError("48x601");
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null) {
                                callback.onError("48x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError("48x607");
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", config.getAuthHeader33());
                    String referer = request.getReferer();
                    if (!referer.equals("null") && !referer.isEmpty()) {
                        headers.put("Referer", referer);
                    }
                    String userAgent = request.getUserAgent();
                    if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                        headers.put("User-Agent", userAgent);
                    }
                    ValueHasher hasher = new ValueHasher("APPLICATION_PGS", config.getX2());
                    String modifiedHeader = ErrorReport.buildModifiedHeader(hasher);
                    headers.put("Modified", modifiedHeader);
                    return headers;
                }
            };
            linkRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1.0F));
            linkRequest.setShouldCache(false);
            requestQueue.add(linkRequest);
        } else if (token == 49) {
        } else {
            callback.onStream(request, url);
        }
    }

    interface ChannelFetcherListener {
        void onStream(StreamInfo stream, String decodedUrl);

        void onError(String error);
    }

    private static class JwPlayerTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        ChannelFetcherListener callback;

        JwPlayerTask(StreamInfo request, ChannelFetcherListener callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return findJwPlayerUrl();
        }

        @Override
        protected void onPostExecute(String playerStreamUrl) {
            deliver(playerStreamUrl);
        }

        protected String findJwPlayerUrl() {
            String result = "";
            try {
                String url = request.getUrl();
                Connection connection = Jsoup.connect(url).timeout(TIMEOUT_MS);
                String ref = request.getReferer();
                if (!ref.equals("null") && !ref.isEmpty()) {
                    connection.referrer(ref);
                }
                String userA = request.getUserAgent();
                if (!userA.equals("null") && !userA.isEmpty()) {
                    connection.userAgent(userA);
                }
                Document document = connection.get();
                Elements scripts = document.getElementsByTag("script");
                String jwPlayerScript = "";
                for (int i = 0; i < scripts.size(); i++) {
                    Element script = scripts.get(i);
                    String scriptText = script.html();
                    if (scriptText.contains("jwplayer")) {
                        jwPlayerScript = scriptText;
                        break;
                    }
                }
                Pattern pattern = Pattern.compile("\"http://[^\" ]+\"");
                Matcher matcher = pattern.matcher(jwPlayerScript);
                List<String> links = new ArrayList<>();
                while (matcher.find()) {
                    links.add(matcher.group());
                }
                String jwPlayerStreamUrl = links.get(links.size() - 1);
                jwPlayerStreamUrl = jwPlayerStreamUrl.replace('"', ' ').trim();
                return jwPlayerStreamUrl;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String playerStreamUrl) {
            callback.onStream(request, playerStreamUrl);
        }
    }

    private class VideoSrcTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        ChannelFetcherListener callback;
        String error = "";

        VideoSrcTask(StreamInfo request, ChannelFetcherListener callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return findVideoSrc();
        }

        @Override
        protected void onPostExecute(String videoSrc) {
            deliver(videoSrc);
        }

        protected String findVideoSrc() {
            String result = "";
            try {
                String url = request.getUrl();
                Connection connection = Jsoup.connect(url).timeout(TIMEOUT_MS);
                String ref = request.getReferer();
                if (!ref.equals("null") && !ref.isEmpty()) {
                    connection.referrer(ref);
                }
                String userA = request.getUserAgent();
                if (!userA.equals("null") && !userA.isEmpty()) {
                    connection.userAgent(userA);
                }
                Document document = connection.get();
                Elements scripts = document.getElementsByTag("script");
                String videoSrcScript = "";

                for (int i = 0; i < scripts.size(); i++) {
                    Element script = scripts.get(i);
                    String scriptText = script.html();
                    if (scriptText.contains("videosrc")) {
                        videoSrcScript = scriptText;
                        break;
                    }
                }

                if (!videoSrcScript.isEmpty()) {
                    Pattern pattern = Pattern.compile("http://[^\" ]+");
                    Matcher matcher = pattern.matcher(videoSrcScript);
                    List<String> links = new ArrayList<>();
                    while (matcher.find()) {
                        links.add(matcher.group());
                    }
                    return links.get(links.size() - 1);
                }
                return "";
            } catch (SocketTimeoutException e) {
                error = "11x605";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (UnsupportedMimeTypeException e) {
                error = "11x606";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                error = "11x603";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (ArrayIndexOutOfBoundsException e) {
                error = "11x602";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                error = "11x601";
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String src) {
            if (src.isEmpty() && !error.isEmpty()) {
                callback.onError(error);
            } else {
                callback.onStream(request, src);
            }
        }
    }

    private class SourceTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        ChannelFetcherListener callback;

        SourceTask(StreamInfo request, ChannelFetcherListener callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return findSourceSrc();
        }

        @Override
        protected void onPostExecute(String videoSrc) {
            deliver(videoSrc);
        }

        protected String findSourceSrc() {
            String result = "";
            try {
                String url = request.getUrl();
                Connection connection = Jsoup.connect(url).timeout(TIMEOUT_MS);
                String ref = request.getReferer();
                if (!ref.equals("null") && !ref.isEmpty()) {
                    connection.referrer(ref);
                }
                String userA = request.getUserAgent();
                if (!userA.equals("null") && !userA.isEmpty()) {
                    connection.userAgent(userA);
                }
                Document document = connection.get();
                return document.getElementsByTag("source").first().attr("src");
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String src) {
            callback.onStream(request, src);
        }
    }

    private class DocsDecryptTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        ChannelFetcherListener callback;
        String decryptorUrl;
        String error = "";

        DocsDecryptTask(StreamInfo request, String decryptorUrl, ChannelFetcherListener callback) {
            this.request = request;
            this.decryptorUrl = decryptorUrl;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return scrapeJoinedUrl();
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            deliver(streamUrl);
        }

        protected String scrapeJoinedUrl() {
            String result = "";
            try {
                String url = request.getUrl();
                String[] parts = (LinkDecoder.decode(url)).split(Pattern.quote("|"));
                String rawLinks = parts[0];
                String rawHeaders = parts[1];
                String rawParams = parts[2];
                String rawMethods = parts[3];
                String[] links = rawLinks.split(Pattern.quote("$"));
                String[] headers = rawHeaders.split(Pattern.quote("$"));
                String[] params = rawParams.split(Pattern.quote("$"));
                String[] methods = rawMethods.split(Pattern.quote("$"));
                ArrayList<Document> docs = new ArrayList<>();
                for (int i = 0; i < links.length; i++) {
                    String req_link = links[i];
                    String req_headers = headers[i];
                    String req_params = params[i];
                    String req_method = methods[i];
                    Connection connection = Jsoup.connect(req_link).timeout(TIMEOUT_MS);
                    String ref = request.getReferer();
                    if (!ref.equals("null") && !ref.isEmpty()) {
                        connection.referrer(ref);
                    }
                    String userA = request.getUserAgent();
                    if (!userA.equals("null") && !userA.isEmpty()) {
                        connection.userAgent(userA);
                    }

                    if (!req_headers.equalsIgnoreCase("null")) {
                        String[] hParts = req_headers.split(Pattern.quote(","));
                        for (int h = 0; h < hParts.length; h += 2) {
                            connection.header(hParts[h], hParts[h + 1]);
                        }
                    }

                    if (!req_params.equalsIgnoreCase("null")) {
                        String[] paramParts = req_params.split(Pattern.quote(","));
                        Map<String, String> pData = new HashMap<>();
                        for (int i1 = 0; i1 < paramParts.length; i1 += 2) {
                            pData.put(paramParts[i1], paramParts[i1 + 1]);
                        }

                        connection.data(pData);
                    }

                    Document doc;
                    if (req_method.equalsIgnoreCase("post")) {
                        doc = connection.timeout(TIMEOUT_MS).post();
                    } else {
                        doc = connection.timeout(TIMEOUT_MS).get();
                    }
                    docs.add(doc);
                }

                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < docs.size(); i++) {
                    String html = docs.get(i).toString();
                    array.put(html);
                }
                obj.put("docs", array);
                obj.put("token", request.getToken());
                obj.put("stream_url", request.getUrl());
                decryptorUrl = decryptorUrl.trim();
                if (decryptorUrl.isEmpty()) {
                    decryptorUrl = config.getBaseUrl() + "decrypt.nettv/";
                }
                Connection connection = Jsoup.connect(decryptorUrl).timeout(TIMEOUT_MS);
                connection.data("data", obj.toString());
                connection.header("Authorization", config.getC1());
                Document doc = connection.post();
                JSONObject response = new JSONObject(doc.body().html());
                String streamUrl = response.getString("stream_url");
                result = streamUrl.replace("&amp;", "&");
            } catch (SocketTimeoutException e) {
                error = "45x605";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (UnsupportedMimeTypeException e) {
                error = "45x606";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (JSONException e) {
                error = "45x604";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                error = "45x603";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (ArrayIndexOutOfBoundsException e) {
                error = "45x602";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                error = "45x601";
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String src) {
            if (src.isEmpty() && !error.isEmpty()) {
                callback.onError(error);
            } else {
                callback.onStream(request, src);
            }
        }
    }

    private void requestTokenLink(final int token, final StreamInfo request, final String tokenUrl, final String authHeader, final ChannelFetcherListener callback) {
        Crashlytics.setString("tokenLink", tokenUrl);
        final String url = request.getUrl();
        StringRequest stringRequest = new StringRequest(tokenUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onStream(request, url + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Crashlytics.logException(error);
                        if (error.networkResponse != null) {
                            callback.onError(token + "x" + error.networkResponse.statusCode);
                        } else {
                            callback.onError(token + "x607");
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", authHeader);
                String referer = request.getReferer();
                if (!referer.equals("null") && !referer.isEmpty()) {
                    headers.put("Referer", referer);
                }
                String userAgent = request.getUserAgent();
                if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                    headers.put("User-Agent", userAgent);
                }
                String modifiedHeader = ErrorReport.buildModifiedHeader(config.getX1());
                headers.put("Modified", modifiedHeader);
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1.0F));
        requestQueue.add(stringRequest);
    }

    private void requestM3u8(final StreamInfo request, final ChannelFetcherListener callback) {
        StringRequest stringRequest = new StringRequest(request.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Pattern pattern = Pattern.compile("(http|https):[^\" ]+m3u8[^\"' ]*");
                            Matcher matcher = pattern.matcher(response);
                            List<String> links = new ArrayList<>();
                            while (matcher.find()) {
                                links.add(matcher.group());
                            }
                            String streamUrl = links.get(links.size() - 1).replace("\\", "");
                            callback.onStream(request, streamUrl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            callback.onError("18x602");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            callback.onError("18x601");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            callback.onError("18x" + error.networkResponse.statusCode);
                        } else {
                            callback.onError("18x607");
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String referer = request.getReferer();
                if (!referer.equals("null") && !referer.isEmpty()) {
                    headers.put("Referer", referer);
                }
                String userAgent = request.getUserAgent();
                if (!userAgent.equals("null") && !userAgent.isEmpty()) {
                    headers.put("User-Agent", userAgent);
                }
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    // Fetches the page described by the decoded link spec and posts its body to the decryptor.
    private void requestDecryptedLink(final int token, final StreamInfo request, final String decryptorUrl, final int modifiedTime, final ChannelFetcherListener callback) {
        try {
            String[] parts = LinkDecoder.decode(request.getUrl()).split(Pattern.quote("|"));
            String link = parts[0];
            final String rawHeaders = parts[1];
            final String rawData = parts[2];
            final int method = parts[3].equalsIgnoreCase("post") ? Request.Method.POST : Request.Method.GET;
            StringRequest pageRequest = new StringRequest(method, link,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String pageBody) {
                            StringRequest decryptRequest = new StringRequest(Request.Method.POST,
                                    decryptorUrl.trim().isEmpty() ? config.getBaseUrl() + "decrypt.nettv/" : decryptorUrl.trim(),
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                String streamUrl = new JSONObject(response).getString("stream_url").replace("&amp;", "&");
                                                if (streamUrl.trim().equals("null")) {
                                                    callback.onError(token + "x612");
                                                } else {
                                                    callback.onStream(request, streamUrl);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Crashlytics.logException(e);
                                                callback.onError(token + "x604");
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            if (error.networkResponse != null) {
                                                callback.onError(token + "x" + error.networkResponse.statusCode);
                                            } else {
                                                callback.onError(token + "x607");
                                            }
                                        }
                                    }
                            ) {
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    Map<String, String> headers = new HashMap<>();
                                    String modifiedHeader = ErrorReport.buildModifiedHeader(modifiedTime == 0 ? config.getX1() : modifiedTime);
                                    headers.put("Authorization", config.getC1());
                                    headers.put("Modified", modifiedHeader);
                                    return headers;
                                }

                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    try {
                                        JSONObject obj = new JSONObject();
                                        obj.put("stream_url", request.getUrl());
                                        obj.put("token", request.getToken());
                                        obj.put("response_body", pageBody);
                                        params.put("data", obj.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }
                                    return params;
                                }
                            };
                            decryptRequest.setShouldCache(false);
                            requestQueue.add(decryptRequest);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null) {
                                callback.onError(token + "x" + error.networkResponse.statusCode);
                            } else {
                                callback.onError(token + "x607");
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params;
                    if (method == Request.Method.GET) {
                        params = super.getParams();
                    } else {
                        params = new HashMap<>();
                        if (!rawData.equalsIgnoreCase("null")) {
                            String[] paramParts = rawData.split(Pattern.quote(","));
                            for (int i = 0; i < paramParts.length; i += 2) {
                                params.put(paramParts[i], paramParts[i + 1]);
                            }
                        }
                    }
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    if (!rawHeaders.equalsIgnoreCase("null")) {
                        String[] hParts = rawHeaders.split(Pattern.quote(","));
                        for (int i = 0; i < hParts.length; i += 2) {
                            headers.put(hParts[i], hParts[i + 1]);
                        }
                    }
                    return headers;
                }
            };
            pageRequest.setShouldCache(false);
            requestQueue.add(pageRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    class LoadBalancerTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        ChannelFetcherListener callback;
        String error = "";

        LoadBalancerTask(StreamInfo request, ChannelFetcherListener callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return findLoadBalancerUrl();
        }

        @Override
        protected void onPostExecute(String balancerUrl) {
            deliver(balancerUrl);
        }

        protected String findLoadBalancerUrl() {
            String url;
            String result = "";
            try {
                url = request.getUrl();
                Connection connection = Jsoup.connect(url).timeout(TIMEOUT_MS);
                String ref = request.getReferer();
                if (!ref.equals("null") && !ref.isEmpty()) {
                    connection.referrer(ref);
                }
                String userA = request.getUserAgent();
                if (!userA.equals("null") && !userA.isEmpty()) {
                    connection.userAgent(userA);
                }
                Document doc = connection.get();
                Elements scripts = doc.getElementsByTag("script");
                Element setupScript = null;
                Element balancerScript = null;
                for (int i = 0; i < scripts.size(); i++) {
                    Element script = scripts.get(i);
                    String scriptText = script.html();
                    if (setupScript != null && balancerScript != null) {
                        break;
                    }
                    if (scriptText.contains("function setupVideo")) {
                        setupScript = script;
                    } else if (scriptText.contains("loadbalancer")) {
                        balancerScript = script;
                    }
                }

                if (setupScript != null && balancerScript != null) {
                    String port = "";
                    String server = "";
                    Pattern pattern = Pattern.compile("\":8088[^\" ]+\"");
                    Matcher matcher = pattern.matcher(setupScript.toString());
                    if (matcher.find()) {
                        port = matcher.group();
                        port = port.replace("\"", "");
                    }

                    pattern = Pattern.compile("\"http://[^\" ]+\"");
                    matcher = pattern.matcher(balancerScript.toString());
                    if (matcher.find()) {
                        server = matcher.group();
                    }

                    server = server.replace("\"", "");
                    url = Jsoup.connect(server).timeout(TIMEOUT_MS).get().body().html();
                    url = url.split("=")[1];
                    url = "http://" + url + port;
                    return url;
                }
                return "";
            } catch (ArrayIndexOutOfBoundsException e) {
                error = "4x602";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                error = "4x603";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                error = "4x601";
            }
            return result;
        }

        protected void deliver(String link) {
            if (link.isEmpty() && !error.isEmpty()) {
                callback.onError(error);
            } else {
                callback.onStream(request, link);
            }
        }
    }

    class ScriptLinkTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        ChannelFetcherListener callback;

        ScriptLinkTask(StreamInfo request, ChannelFetcherListener callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return findScriptLink();
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            deliver(streamUrl);
        }

        protected String findScriptLink() {
            String result = "";
            try {
                String url = request.getUrl();
                String scriptText;

                Connection connection = Jsoup.connect(url).timeout(TIMEOUT_MS);
                String ref = request.getReferer();
                if (!ref.equals("null") && !ref.isEmpty()) {
                    connection.referrer(ref);
                }
                String userA = request.getUserAgent();
                if (!userA.equals("null") && !userA.isEmpty()) {
                    connection.userAgent(userA);
                }
                Document doc = connection.get();
                Element script = doc.getElementsByTag("script").last();
                scriptText = script.html();
                Pattern pattern = Pattern.compile("'http://[^' ]+'");
                Matcher matcher = pattern.matcher(scriptText);
                ArrayList<String> links = new ArrayList<>();
                while (matcher.find()) {
                    links.add(matcher.group());
                }

                url = links.get(links.size() - 1);
                url = url.replace("'", "");
                return url;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String streamUrl) {
            callback.onStream(request, streamUrl);
        }
    }

    private class FirstLinkTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        ChannelFetcherListener callback;

        FirstLinkTask(StreamInfo request, ChannelFetcherListener callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return findFirstLink();
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            deliver(streamUrl);
        }

        protected String findFirstLink() {
            String result = "";
            try {
                String url = request.getUrl();
                Connection connection = Jsoup.connect(url).timeout(TIMEOUT_MS);
                String ref = request.getReferer();
                if (!ref.equals("null") && !ref.isEmpty()) {
                    connection.referrer(ref);
                }
                String userA = request.getUserAgent();
                if (!userA.equals("null") && !userA.isEmpty()) {
                    connection.userAgent(userA);
                }
                Document doc = connection.get();
                Element anchor = doc.getElementsByTag("a").first();
                url = anchor.attr("href");
                return url;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String streamUrl) {
            callback.onStream(request, streamUrl);
        }
    }

    private class JsonLinkScriptTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        ChannelFetcherListener callback;
        String error = "";

        JsonLinkScriptTask(StreamInfo request, ChannelFetcherListener callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return scrapeJoinedUrlFromJson();
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            deliver(streamUrl);
        }

        protected String scrapeJoinedUrlFromJson() {
            String result = "";
            try {
                String url = request.getUrl();
                Connection connection = Jsoup.connect(url).timeout(TIMEOUT_MS);
                String ref = request.getReferer();
                if (!ref.equals("null") && !ref.isEmpty()) {
                    connection.referrer(ref);
                }
                String userA = request.getUserAgent();
                if (!userA.equals("null") && !userA.isEmpty()) {
                    connection.userAgent(userA);
                }
                connection.header("Authorization", config.getC1());
                Document doc = connection.get();
                JSONObject obj = new JSONObject(doc.text());
                String link = obj.getString("link");
                String referer = obj.getString("referer");

                connection.url(link);
                connection.referrer(referer);
                doc = connection.get();
                String html = doc.toString();
                Pattern pattern = Pattern.compile("\\[([^\\]]+)\\]\\.join");
                Matcher matcher = pattern.matcher(html);
                if (matcher.find()) {
                    String prefix = matcher.group(1);
                    prefix = prefix.replace("\"", "");
                    prefix = prefix.replace(",", "");
                    prefix = prefix.replace("\\", "");

                    pattern = Pattern.compile("join\\(\"\"\\) \\+ ([^\\.]+)\\.join\\(\"\"\\) \\+ document\\.getElementById\\(\"([^\"]+)\"\\)");
                    matcher = pattern.matcher(html);
                    if (matcher.find()) {
                        String middle = matcher.group(1);
                        String id = matcher.group(2);
                        pattern = Pattern.compile(middle + " = \\[([^\\]]+)\\]");
                        matcher = pattern.matcher(html);
                        if (matcher.find()) {
                            middle = matcher.group(1);
                            middle = middle.replace("\"", "");
                            middle = middle.replace(",", "");
                            Element last = doc.select("#" + id).first();
                            String lastPart = last.text();
                            url = prefix + middle + lastPart;
                            return url;
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                error = "40x605";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (JSONException e) {
                error = "40x604";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (HttpStatusException e) {
                error = "40x" + e.getStatusCode();
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                error = "40x603";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                error = "40x601";
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String src) {
            if (src.isEmpty() && !error.isEmpty()) {
                callback.onError(error);
            } else {
                callback.onStream(request, src);
            }
        }
    }

    private class ScriptUrlTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        ChannelFetcherListener callback;
        String error = "";
        int typeCode;

        ScriptUrlTask(int typeCode, StreamInfo request, ChannelFetcherListener callback) {
            this.request = request;
            this.callback = callback;
            this.typeCode = typeCode;
        }

        @Override
        protected String doInBackground(Void... params) {
            return scrapeJoinedUrl();
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            deliver(streamUrl);
        }

        protected String scrapeJoinedUrl() {
            String result = "";
            try {
                String url = request.getUrl();
                Connection connection = Jsoup.connect(url).timeout(TIMEOUT_MS);
                String ref = request.getReferer();
                if (!ref.equals("null") && !ref.isEmpty()) {
                    connection.referrer(ref);
                }
                String userA = request.getUserAgent();
                if (!userA.equals("null") && !userA.isEmpty()) {
                    connection.userAgent(userA);
                }

                connection.header("Authorization", config.getC1());
                Document doc = connection.get();

                String html = doc.toString();
                Pattern pattern = Pattern.compile("\\[([^\\]]+)\\]\\.join");
                Matcher matcher = pattern.matcher(html);
                if (matcher.find()) {
                    String prefix = matcher.group(1);
                    prefix = prefix.replace("\"", "");
                    prefix = prefix.replace(",", "");
                    prefix = prefix.replace("\\", "");

                    pattern = Pattern.compile("join\\(\"\"\\) \\+ ([^\\.]+)\\.join\\(\"\"\\) \\+ document\\.getElementById\\(\"([^\"]+)\"\\)");
                    matcher = pattern.matcher(html);
                    if (matcher.find()) {
                        String middle = matcher.group(1);
                        String id = matcher.group(2);
                        pattern = Pattern.compile(middle + " = \\[([^\\]]+)\\]");
                        matcher = pattern.matcher(html);
                        if (matcher.find()) {
                            middle = matcher.group(1);
                            middle = middle.replace("\"", "");
                            middle = middle.replace(",", "");

                            Element last = doc.select("#" + id).first();
                            String lastPart = last.text();
                            url = prefix + middle + lastPart;
                            return url;
                        }
                    }
                }

            } catch (SocketTimeoutException e) {
                error = typeCode + "x605";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (HttpStatusException e) {
                error = typeCode + "x" + e.getStatusCode();
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                error = typeCode + "x603";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                error = typeCode + "x601";
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String src) {
            if (src.isEmpty() && !error.isEmpty()) {
                callback.onError(error);
            } else {
                callback.onStream(request, src);
            }
        }
    }

    private class TokenDecryptTask extends AsyncTask<Void, Void, String> {
        private String error = "";
        private StreamInfo request;
        private String tokenUrl;
        private String authHeader;
        private String decryptorUrl;
        private int modifiedTime;
        private ChannelFetcherListener callback;
        private int typeCode;

        TokenDecryptTask(int typeCode, StreamInfo request, String tokenUrl, String authHeader, String decryptorUrl, int modifiedTime, ChannelFetcherListener callback) {
            this.request = request;
            this.tokenUrl = tokenUrl;
            this.authHeader = authHeader;
            this.decryptorUrl = decryptorUrl;
            this.modifiedTime = modifiedTime;
            this.callback = callback;
            this.typeCode = typeCode;
        }

        @Override
        protected String doInBackground(Void... params) {
            return decryptToken();
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            deliver(streamUrl);
        }

        protected String decryptToken() {
            Crashlytics.setString("tokenLink", tokenUrl);
            Crashlytics.setString("decryptorLink", decryptorUrl);
            String result = "";
            try {
                Connection connection = Jsoup.connect(tokenUrl).timeout(TIMEOUT_MS);
                String ref = request.getReferer();
                if (!ref.equals("null") && !ref.isEmpty()) {
                    connection.referrer(ref);
                }
                String userA = request.getUserAgent();
                if (!userA.equals("null") && !userA.isEmpty()) {
                    connection.userAgent(userA);
                }

                if (authHeader != null) {
                    connection.header("Authorization", authHeader);
                }

                Document doc = connection.get();
                decryptorUrl = decryptorUrl.trim();

                if (decryptorUrl.isEmpty()) {
                    decryptorUrl = config.getBaseUrl() + "decrypt.nettv/";
                }

                Connection decryptorConnection = Jsoup.connect(decryptorUrl).timeout(TIMEOUT_MS);
                JSONObject obj = new JSONObject();
                obj.put("stream_url", request.getUrl());
                obj.put("token", request.getToken());
                obj.put("response_body", doc.body().html());

                String modifiedHeader;
                if (modifiedTime == 0) {
                    modifiedHeader = ErrorReport.buildModifiedHeader(config.getX1());
                } else {
                    modifiedHeader = ErrorReport.buildModifiedHeader(modifiedTime);
                }
                decryptorConnection.data("data", obj.toString());
                decryptorConnection.header("Authorization", config.getC1()).header("Modified", modifiedHeader);

                Document decryptorDoc = decryptorConnection.post();
                JSONObject response = new JSONObject(decryptorDoc.body().html());
                result = response.getString("stream_url");
                result = result.replace("&amp;", "&");
            } catch (SocketTimeoutException e) {
                error = typeCode + "x605";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (UnsupportedMimeTypeException e) {
                error = typeCode + "x606";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                error = typeCode + "x603";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (ArrayIndexOutOfBoundsException e) {
                error = typeCode + "x602";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                error = typeCode + "x601";
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String src) {
            if (src.isEmpty() && !error.isEmpty()) {
                callback.onError(error);
            } else {
                callback.onStream(request, src);
            }
        }
    }

    private class CredentialStreamTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        String url;
        String authHeader;
        ChannelFetcherListener callback;

        CredentialStreamTask(StreamInfo request, String url, String authHeader, ChannelFetcherListener callback) {
            this.request = request;
            this.url = url;
            this.authHeader = authHeader;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchCredentialStream();
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            deliver(streamUrl);
        }

        protected String fetchCredentialStream() {
            String result = "";
            try {
                if (url.isEmpty() || authHeader.isEmpty()) {
                    return "";
                }
                if (config.getEntertainUrl2().isEmpty()) {
                    Connection connection = Jsoup.connect(url).timeout(TIMEOUT_MS);
                    String ref = request.getReferer();
                    if (!ref.equals("null") && !ref.isEmpty()) {
                        connection.referrer(ref);
                    }
                    String userA = request.getUserAgent();
                    if (!userA.equals("null") && !userA.isEmpty()) {
                        connection.userAgent(userA);
                    }
                    if (authHeader != null && !authHeader.isEmpty()) {
                        connection.header("Authorization", authHeader);
                    }
                    Document doc = connection.get();
                    JSONArray array = new JSONObject(doc.body().html()).getJSONArray("DATA");
                    JSONObject data = array.getJSONObject(0);
                    config.setEntertainUrl2(data.getString("URL"));
                    config.setEntertainUserAgent2(data.getString("User-Agent"));
                    config.setEntertainPassword2(data.getString("Password"));
                }
                Connection streamConnection = Jsoup.connect(config.getEntertainUrl2()).timeout(TIMEOUT_MS);
                String encoded = Base64.encodeToString(config.getEntertainPassword2().getBytes(), Base64.NO_WRAP);
                streamConnection.header("Authorization", "Basic " + encoded);
                Document streamDoc = streamConnection.get();
                String response = streamDoc.body().html();
                StringBuilder responseBuilder = new StringBuilder(response.trim());
                int len = response.length();
                responseBuilder.deleteCharAt(len - 1 - 12);
                responseBuilder.deleteCharAt(len - 1 - 24);
                responseBuilder.deleteCharAt(len - 1 - 36);
                responseBuilder.deleteCharAt(len - 1 - 48);
                responseBuilder.deleteCharAt(len - 1 - 60);
                response = responseBuilder.toString();
                request.setPlayerUserAgent(config.getEntertainUserAgent2());
                result = request.getUrl() + response;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String src) {
            callback.onStream(request, src);
        }
    }

    private class AltCredentialStreamTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        String url;
        String authHeader;
        ChannelFetcherListener callback;

        AltCredentialStreamTask(StreamInfo request, String url, String authHeader, ChannelFetcherListener callback) {
            this.request = request;
            this.url = url;
            this.authHeader = authHeader;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchAltCredentialStream();
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            deliver(streamUrl);
        }

        protected String fetchAltCredentialStream() {
            String result = "";
            try {
                if (url.isEmpty() || authHeader.isEmpty()) {
                    return "";
                }
                if (config.getEntertainUrl().isEmpty()) {
                    Connection connection = Jsoup.connect(url).timeout(TIMEOUT_MS);
                    String ref = request.getReferer();
                    if (!ref.equals("null") && !ref.isEmpty()) {
                        connection.referrer(ref);
                    }
                    String userA = request.getUserAgent();
                    if (!userA.equals("null") && !userA.isEmpty()) {
                        connection.userAgent(userA);
                    }
                    if (authHeader != null && !authHeader.isEmpty()) {
                        connection.header("Authorization", authHeader);
                    }
                    Document doc = connection.get();
                    JSONArray array = new JSONObject(doc.body().html()).getJSONArray("DATA");
                    JSONObject data = array.getJSONObject(0);
                    config.setEntertainUrl(data.getString("URL"));
                    config.setEntertainUserAgent(data.getString("User-Agent"));
                    config.setEntertainPassword(data.getString("Password"));
                    config.setEntertainValue(data.getInt("Value"));
                }
                Connection streamConnection = Jsoup.connect(config.getEntertainUrl()).timeout(TIMEOUT_MS);
                String modifiedHeader = ErrorReport.buildModifiedHeader(config.getEntertainValue());
                String encoded = Base64.encodeToString(config.getEntertainPassword().getBytes(), Base64.NO_WRAP);
                streamConnection.header("Modified", modifiedHeader)
                        .header("Authorization", "Basic " + encoded);

                Document streamDoc = streamConnection.get();
                String response = streamDoc.body().html();
                StringBuilder responseBuilder = new StringBuilder(response.trim());
                int len = response.length();
                responseBuilder.deleteCharAt(len - 1 - 10);
                responseBuilder.deleteCharAt(len - 1 - 22);
                responseBuilder.deleteCharAt(len - 1 - 34);
                responseBuilder.deleteCharAt(len - 1 - 46);
                responseBuilder.deleteCharAt(len - 1 - 58);
                response = responseBuilder.toString();
                request.setPlayerUserAgent(config.getEntertainUserAgent());
                result = request.getUrl() + response;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String src) {
            callback.onStream(request, src);
        }
    }

    private class M3u8Task extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        ChannelFetcherListener callback;
        String error = "";

        M3u8Task(StreamInfo request, ChannelFetcherListener callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return findM3u8();
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            deliver(streamUrl);
        }

        protected String findM3u8() {
            String result = "";
            try {
                String url = request.getUrl();
                String[] parts = LinkDecoder.decode(url).split(Pattern.quote("|"));
                String link = parts[0];
                String rawHeaders = parts[1];
                String rawData = parts[2];
                String rawMethod = parts[3];

                Connection connection = Jsoup.connect(link).timeout(TIMEOUT_MS);

                String ref = request.getReferer();
                if (!ref.equals("null") && !ref.isEmpty()) {
                    connection.referrer(ref);
                }
                String userA = request.getUserAgent();
                if (!userA.equals("null") && !userA.isEmpty()) {
                    connection.userAgent(userA);
                }
                if (!rawHeaders.equalsIgnoreCase("null")) {
                    String[] headers = rawHeaders.split(Pattern.quote(","));
                    for (int i = 0; i < headers.length; i += 2) {
                        connection.header(headers[i], headers[i + 1]);
                    }
                }

                if (!rawData.equalsIgnoreCase("null")) {
                    String[] dataParts = rawData.split(Pattern.quote(","));
                    Map<String, String> data = new HashMap<>();
                    for (int i = 0; i < dataParts.length; i += 2) {
                        data.put(dataParts[i], dataParts[i + 1]);
                    }
                    connection.data(data);
                }
                Document doc;
                if (rawMethod.equalsIgnoreCase("post")) {
                    doc = connection.timeout(TIMEOUT_MS).post();
                } else {
                    doc = connection.timeout(TIMEOUT_MS).get();
                }
                String html = doc.toString();

                Pattern pattern = Pattern.compile("(http|https):[^\" ]+m3u8[^\"' ]*");
                Matcher matcher = pattern.matcher(html);
                List<String> links = new ArrayList<>();
                while (matcher.find()) {
                    links.add(matcher.group());
                }
                result = links.get(links.size() - 1);
                result = result.replace("\\", "");
                result = result.replace("&amp;", "&");
            } catch (SocketTimeoutException e) {
                error = "36x605";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (UnsupportedMimeTypeException e) {
                error = "36x606";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                error = "36x603";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (ArrayIndexOutOfBoundsException e) {
                error = "36x602";
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                error = "36x601";
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String src) {
            if (src.isEmpty() && !error.isEmpty()) {
                callback.onError(error);
            } else {
                callback.onStream(request, src);
            }
        }
    }

    private class ChannelDecryptTask extends AsyncTask<Void, Void, String> {
        StreamInfo request;
        ChannelFetcherListener callback;

        ChannelDecryptTask(StreamInfo request, ChannelFetcherListener callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return decryptChannel();
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            deliver(streamUrl);
        }

        protected String decryptChannel() {
            String result = "";
            try {
                String url = request.getUrl();
                String[] parts = url.split(Pattern.quote("|"));
                String link = parts[0];
                String rawHeaders = parts[1];
                String rawData = parts[2];
                String plaintextKey = parts[3];

                Connection connection = Jsoup.connect(link).timeout(TIMEOUT_MS);

                if (!rawHeaders.equalsIgnoreCase("null")) {
                    String[] headers = rawHeaders.split(Pattern.quote(","));
                    for (int i = 0; i < headers.length; i += 2) {
                        connection.header(headers[i], headers[i + 1]);
                    }
                }
                Document doc;
                Map<String, String> data = new HashMap<>();
                if (!rawData.equalsIgnoreCase("null")) {
                    String[] dataParts = rawData.split(Pattern.quote(","));
                    for (int i = 0; i < dataParts.length; i += 2) {
                        data.put(dataParts[i], dataParts[i + 1]);
                    }
                }
                doc = connection.data(data).post();
                JSONObject response = new JSONObject(doc.body().html());
                JSONObject msg = response.getJSONObject("msg");
                JSONArray channels = msg.getJSONArray("channel");
                JSONObject channel = channels.getJSONObject(0);
                String plaintext = channel.getString(plaintextKey);

                String time = ErrorReport.buildModifiedHeader(config.getX1());
                data.clear();
                data.put("plaintext", plaintext);
                data.put("time", time);

                String decrypted = Jsoup.connect(config.getC5()).timeout(TIMEOUT_MS)
                        .data(data)
                        .header("Authorization", config.getC1())
                        .header("Modified", time)
                        .post()
                        .body().html();
                return decrypted;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (OutOfMemoryError e) {
                Crashlytics.logException(e);
            }
            return result;
        }

        protected void deliver(String streamUrl) {
            callback.onStream(request, streamUrl);
        }
    }
}
