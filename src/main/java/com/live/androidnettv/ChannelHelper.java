/*
 * Turns the channel JSON cached in default shared preferences under "channelCache" into Channel,
 * Category and Country lists. The parsed channels are held in the static channelList, so later
 * calls reuse them until a hard refresh. loadChannels fills that list, dropping channels whose
 * country or category id is in the user's lock sets, and filterChannels then selects one category
 * from it. Alongside sit helpers for a password-gated settings screen, MD5 and Base64 encoding,
 * the app signing-certificate hash cached in preferences, the auth header assembled from these,
 * Volley request creation, and small date and query parsing routines.
 */
package com.live.androidnettv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.iptv.androidwatch.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelHelper {

    /**
     * Null until loadChannels first runs, then reused by loadChannels and filterChannels; access
     * is not synchronized.
     */
    public static List<Channel> channelList = null;

    /**
     * Re-parses the cache only when hardRefresh is set or nothing has been parsed yet, otherwise
     * returns the same list. With no cache the result is an empty list, not null.
     */
    static List<Channel> loadChannels(Context context, boolean hardRefresh) {
        if (hardRefresh || (channelList == null)) {
            Log.i("mytag", "parsing new channel list");
            // The list is replaced before parsing starts, so a failure part way through leaves in
            // it the channels parsed so far.
            channelList = new ArrayList<Channel>();
            String channelCache = PreferenceManager.getDefaultSharedPreferences(context).getString("channelCache", null);

            if (channelCache != null) {
                try {
                    // Lock sets hold ids as strings; a missing set defaults to empty, so nothing
                    // is filtered out.
                    Set<String> countryLock = PreferenceManager.getDefaultSharedPreferences(context).
                            getStringSet(context.getString(R.string.key_country_lock), new HashSet<String>());
                    Set<String> categoryLock = PreferenceManager.getDefaultSharedPreferences(context).
                            getStringSet(context.getString(R.string.key_category_lock), new HashSet<String>());
                    JSONObject jsonObject = new JSONObject(channelCache);
                    // Every key is resolved through JsonKeys.get, and most values go through
                    // JsonValues.get or JsonLinks.get before use.
                    JSONArray channelArray = jsonObject.getJSONArray(JsonKeys.get("eY2hhbm5lbHNfbGlzdA=="));
                    for(int h = 0; h < channelArray.length(); ++h) {
                        JSONObject channelJson = channelArray.getJSONObject(h);
                        int channelId = Integer.parseInt(JsonValues.get(channelJson.getString(JsonKeys.get("rY19pZA=="))));
                        String name = JsonValues.get(channelJson.getString(JsonKeys.get("ZY19uYW1l")));
                        String subName = "";
                        // The sub name is optional: any failure here, not only a missing key,
                        // leaves it empty.
                        try {
                            subName = JsonValues.get(channelJson.getString(JsonKeys.get("Xd2l6X25hbWU=")));
                        } catch(Exception e) {
                            // optional field, keeps the empty default
                        }
                        String logoUrl = JsonLinks.get(channelJson.getString(JsonKeys.get("abG9nb191cmw=")));

                        int categoryId = channelJson.getInt(JsonKeys.get("cat_id"));
                        String categoryName = channelJson.getString(JsonKeys.get("cat_name"));
                        int countryId = channelJson.getInt(JsonKeys.get("country_id"));

                        // A channel is skipped when either its country id or its category id is
                        // locked; streams are parsed only for channels that are kept.
                        if(!countryLock.contains(String.valueOf(countryId)) &&
                            !categoryLock.contains(String.valueOf(categoryId))) {
                            String countryName = channelJson.getString(JsonKeys.get("country_name"));
                            JSONArray streamArray = channelJson.getJSONArray(JsonKeys.get("Qc3RyZWFtX2xpc3Q="));
                            List<StreamInfo> streams = new ArrayList<StreamInfo>();
                            for(int i = 0; i < streamArray.length(); ++i) {
                            JSONObject stream = streamArray.getJSONObject(i);
                            // A missing stream id or token flag falls back to 0, and a missing
                            // quality becomes the literal text "null".
                            int streamId = 0;
                            try {
                                streamId = Integer.parseInt(JsonValues.get(stream.getString(JsonKeys.get("cc3RyZWFtX2lk"))));
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                            String streamUrl = JsonLinks.get(stream.getString(JsonKeys.get("Bc3RyZWFtX3VybA==")));
                            String quality = "null";
                            try {
                                quality = stream.getString(JsonKeys.get("quality"));
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                            int tokenRequired = 0;
                            try {
                                tokenRequired = Integer.parseInt(JsonValues.get(stream.getString(JsonKeys.get("AdG9rZW4="))));
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                            // Each header-style field is set to empty before the read and turns
                            // the literal text "null" into empty, so StreamInfo gets an empty
                            // string rather than null when the key is missing.
                            String referer = null;
                            try {
                                referer = "";
                                referer = stream.getString(JsonKeys.get("referer"));
                                if(referer.equals("null")) referer = "";
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                            String userAgent = null;
                            try {
                                userAgent = "";
                                userAgent = stream.getString(JsonKeys.get("user_agent"));
                                if(userAgent.equals("null")) userAgent = "";
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                            String playerReferer = null;
                            try {
                                playerReferer = "";
                                playerReferer = stream.getString(JsonKeys.get("player_referer"));
                                if(playerReferer.equals("null")) playerReferer = "";
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                            String playerUserAgent = null;
                            try {
                                playerUserAgent = "";
                                playerUserAgent = stream.getString(JsonKeys.get("player_user_agent"));
                                if(playerUserAgent.equals("null")) playerUserAgent = "";
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                            String playerCompatibility = null;
                            try {
                                // Compatibility falls back to six comma-separated 1 values both
                                // when the key is missing and when it holds "null".
                                playerCompatibility = "1,1,1,1,1,1";
                                playerCompatibility = stream.getString(JsonKeys.get("player_compatibility"));
                                if(playerCompatibility.equals("null")) playerCompatibility = "1,1,1,1,1,1";
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }

                            streams.add(new StreamInfo(streamId, streamUrl, tokenRequired, quality,
                                    referer, userAgent, playerReferer, playerUserAgent, playerCompatibility));
                            }

                            Channel channel = new Channel(channelId, name, subName, logoUrl , streams,
                                    new Category(categoryId, categoryName), new Country(countryId, countryName));
                            channelList.add(channel);
                        }
                    }
                } catch(JSONException e) {
                    // On a malformed cache, clears the preference named by R.string.channel_cache
                    // and asks the user to restart; channels parsed before the failure are still
                    // returned.
                    e.printStackTrace();
                    PreferenceManager.getDefaultSharedPreferences(context).
                            edit().putString(context.getString(R.string.channel_cache), null).apply();
                    Toast.makeText(context, "please restart the app", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Log.i("mytag", "returning old channel list");
        }
        return channelList;
    }

    /**
     * Appends to the caller's list every cached channel whose category id equals categoryId,
     * loading first if needed. The list is not cleared first, so its earlier contents stay.
     */
    static void filterChannels(Context context, int categoryId, List<Channel> channels, boolean hardRefresh) {
        if (hardRefresh || (channelList == null)) {
            Log.i("mytag", "new list required "
                    + "force: " + (hardRefresh ? "true" : "false"));
            loadChannels(context, hardRefresh);
        }
        Log.i("mytag", "list already available");
        for (int i = 0; i < channelList.size(); ++i) {
            if (channelList.get(i).getCategory().getCategoryId() == categoryId)
                channels.add(channelList.get(i));
        }
    }

    /**
     * Always starts with a Category(-1, null) entry, followed by the cache's categories in order.
     * With no cache, or on any parse error, it returns the default plus whatever was read so far.
     */
    static List<Category> getCategories(Context context) {
        List<Category> categories = new ArrayList<Category>();
        // defaults
        categories.add(new Category(-1, null));
        String channelCache = PreferenceManager.getDefaultSharedPreferences(context).getString("channelCache", null);
        if (channelCache != null) {
            try {
                JSONObject jsonObject = new JSONObject(channelCache);
                JSONArray categoryArray = jsonObject.getJSONArray(JsonKeys.get("categories_list"));
                for(int i = 0; i < categoryArray.length(); ++i) {
                    JSONObject categoryJson = categoryArray.getJSONObject(i);
                    int categoryId = categoryJson.getInt(JsonKeys.get("cat_id"));
                    String name = categoryJson.getString(JsonKeys.get("cat_name"));
                    categories.add(new Category(categoryId, name));
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * True when any cached channel JSON string is stored, without parsing it.
     */
    static boolean hasChannelCache(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString("channelCache",null) != null;

    }

    /**
     * Lists every country in the cache, ignoring the lock set; an error stops the loop and returns
     * the countries read so far.
     */
    static List<Country> getCountries(Context context) {
        List<Country> countries = new ArrayList<Country>();
        String channelCache = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("channelCache", null);
        if (channelCache != null) {
            try {
                JSONObject jsonObject = new JSONObject(channelCache);
                JSONArray countryArray = jsonObject.getJSONArray(JsonKeys.get("countries_list"));
                for(int i = 0; i < countryArray.length(); ++i) {
                    JSONObject countryJson = countryArray.getJSONObject(i);
                    int countryId = countryJson.getInt(JsonKeys.get("country_id"));
                    String name = countryJson.getString(JsonKeys.get("country_name"));
                    countries.add(new Country(countryId, name));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return countries;
    }

    /**
     * Same as getCountries but leaves out countries whose id, as a string, is in the country lock
     * set, the same test loadChannels applies.
     */
    static List<Country> getUnlockedCountries(Context context) {
        List<Country> countries = new ArrayList<Country>();
        String channelCache = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("channelCache", null);
        if (channelCache != null) {
            try {
                Set<String> countryLock = PreferenceManager.getDefaultSharedPreferences(context).
                        getStringSet(context.getString(R.string.key_country_lock), new HashSet<String>());
                JSONObject jsonObject = new JSONObject(channelCache);
                JSONArray countryArray = jsonObject.getJSONArray(JsonKeys.get("countries_list"));
                for(int i = 0; i < countryArray.length(); ++i) {
                    JSONObject countryJson = countryArray.getJSONObject(i);
                    int countryId = countryJson.getInt(JsonKeys.get("country_id"));
                    String name = countryJson.getString(JsonKeys.get("country_name"));
                    if(!countryLock.contains(String.valueOf(countryId)))
                    countries.add(new Country(countryId, name));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return countries;
    }

    /**
     * Opens SettingsActivity directly unless the lock-settings preference is true. In that case a
     * dialog asks for a password, which is trimmed and compared with the stored category password,
     * and settings open only on a match.
     */
    static void openSettings(final Context context) {
        if(!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_lock_settings), false)) {
            context.startActivity(new Intent(context, SettingsActivity.class));
        } else {
            try {
                final SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                new AlertDialog.Builder(context)
                        .setTitle("Authentication Required")
                        .setMessage("Enter password to access settings")
                        .setView(R.layout.input_alert_layout)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The input field belongs to input_alert_layout, set as the dialog
                                // view, so it is looked up on the dialog itself.
                                String enteredPw = ((EditText) ((Dialog) dialog).findViewById(R.id.edittext_1))
                                        .getText().toString().trim();
                                if(enteredPw.isEmpty()) {
                                    Toast.makeText(context,
                                            "no password entered", Toast.LENGTH_SHORT).show();
                                } else {
                                    if(enteredPw.equals(sharedPreferences
                                            .getString(context.getString(R.string.key_category_password), "1234"))) {
                                        Intent settings = new Intent(context, SettingsActivity.class);
                                        context.startActivity(settings);
                                    } else {
                                        Toast.makeText(context,
                                                "invalid password", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                        .setNegativeButton("CANCEL", null)
                        .show();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex digits.
     */
    static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte aMessageDigest : messageDigest) {
                // Masking makes the byte unsigned; values below 0x10 get a leading zero, so byte
                // 0x0A becomes "0a" rather than "a".
                int h = (aMessageDigest & 0xFF);
                if (h < 0x10) {
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(h));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * Returns the MD5 hex of ANDROID_ID, or the fixed text "Droid_Emulator" when the lookup gives
     * null.
     */
    static String getDeviceId(Context context) {
        return Settings.System.getString(context.getContentResolver()
                , Settings.Secure.ANDROID_ID) != null ?
                md5(Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID)) : "Droid_Emulator";
    }

    /**
     * Splits the URL query on & and each pair at its first =, URL-decoding both sides as UTF-8.
     * Example: "a=1&b=x%20y" gives a mapped to "1" and b mapped to "x y". The LinkedHashMap keeps
     * first-seen key order; a repeated key keeps its first position but takes the last value.
     */
    static Map<String, String> parseQuery(URL url)
            throws UnsupportedEncodingException {
        Map<String, String>query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                    URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    /**
     * The ad network named for a slot of the ad order, or null while the order is unset.
     */
    static String getAdNetwork(int slot) {
        return LiveNetTV.adNetworksBySlot == null ? null : LiveNetTV.adNetworksBySlot.get(slot);
    }

    /**
     * Counts calendar-day steps from the first instant to the second after truncating both to
     * local midnight. Example: 23:00 on one day and 01:00 the next gives 1. A second instant on
     * the same day as the first, or before it, gives 0.
     */
    static int daysBetween(long firstMillis, long secondMillis) {
        Calendar date1 = Calendar.getInstance();
        date1.setTimeInMillis(firstMillis);
        date1.set(Calendar.HOUR_OF_DAY, 0);
        date1.set(Calendar.MINUTE, 0);
        date1.set(Calendar.SECOND, 0);
        date1.set(Calendar.MILLISECOND, 0);
        Calendar date2 = Calendar.getInstance();
        date2.setTimeInMillis(secondMillis);
        date2.set(Calendar.HOUR_OF_DAY, 0);
        date2.set(Calendar.MINUTE, 0);
        date2.set(Calendar.SECOND, 0);
        date2.set(Calendar.MILLISECOND, 0);
        int i = 0;
        while (date1.before(date2)) {
            date1.add(Calendar.DATE, 1);
            ++i;
        }
        return i;
    }

    static String errorMessage(Exception e, ValueHasher hasher) {
        return ErrorReport.build(hasher.getHashValue());
    }

    /**
     * Returns the colon-separated hex digest of the app's first signing certificate, computed once
     * and then cached in preferences under "ssshhh". The digest algorithm name comes from the
     * R.string.md5 resource.
     */
    public static String getSignatureHash(Context context) throws NullPointerException {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String hash = sharedPreferences.getString("ssshhh", null);
        if(hash != null) return hash;
        else {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = null;

            try {
                packageInfo = pm.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();

            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
            try {
                cf = CertificateFactory.getInstance("X509");
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            X509Certificate c = null;
            try {
                c = (X509Certificate) cf.generateCertificate(input);
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            try {
                MessageDigest md = MessageDigest.getInstance(context.getString(R.string.md5));
                byte[] publicKey = md.digest(c.getEncoded());
                hash = toHexWithColons(publicKey);
            } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
                e.printStackTrace();
            }
            // A failed computation is cached as the empty string, so later calls return it without
            // trying again.
            if(hash == null) hash = "";
            sharedPreferences.edit().putString("ssshhh", hash).apply();
            return hash;
        }
    }

    /**
     * Writes each byte as two uppercase hex digits joined by colons. Integer.toHexString
     * sign-extends negative bytes, so -128 gives "ffffff80" and only the last two characters,
     * "80", are kept; 5 gives "5", padded to "05". Bytes {5, -128} give "05:80".
     */
    private static String toHexWithColons(byte[] bytes) {
        StringBuilder buff = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i]);
            int length = hex.length();

            if (length == 1) hex = "0" + hex;
            if (length > 2) hex = hex.substring(length - 2, length);
            buff.append(hex.toUpperCase());
            if (i < (bytes.length - 1))
                buff.append(':');
        }
        return buff.toString();
    }

    /**
     * Wraps StringRequest so the given headers replace Volley's defaults when non-null. The params
     * map is sent as the form body only for POST requests; otherwise Volley's own defaults apply.
     */
    static StringRequest createRequest(final int method, String url,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener,
                                        final Map<String, String> headers,
                                        final Map<String, String> params) {
        return new StringRequest(method, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers != null ? headers : super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if(method == Request.Method.POST && params != null)
                    return params;
                else return super.getParams();
            }
        };
    }

    /**
     * Builds a Base64 header value from an MD5 of the current time, the package name, the
     * certificate hash, the DeviceIdentity id and a nested Base64 block. That block holds the SDK
     * level, version code, timestamp, telephony device id and DeviceInfo payload, with every part
     * separated by |.
     */
    static String buildAuthHeader(Context context) {
        String packageName = context.getPackageName();
        String certKeyHash = getSignatureHash(context);
        String deviceInfoPackName = DeviceIdentity.getId();
        String deviceSdk = String.valueOf(Build.VERSION.SDK_INT);

        long currentTime = System.currentTimeMillis();
        // Stays empty without READ_PHONE_STATE; with the permission, a null id is sent as the text
        // "null".
        String deviceIdVal = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            deviceIdVal = tm.getDeviceId();
            if (deviceIdVal == null) deviceIdVal = "null";
        }

        DeviceInfo deviceInfo = new DeviceInfo(context);
        String payLoad = deviceInfo.getInfo().toString();

        // The same currentTime feeds both the MD5 and the inner block. Because base64Encode uses
        // DEFAULT flags, each encoded piece ends with a newline, and that newline is itself
        // encoded again by the outer calls.
        String combinedHash = md5(String.valueOf(currentTime)) + "|" +
                base64Encode(packageName) + "|" +
                base64Encode(certKeyHash) + "|" +
                base64Encode(deviceInfoPackName) + "|" +
                base64Encode(deviceSdk + "|" +
                        base64Encode(String.valueOf(BuildInfo.VERSION_CODE)) + "|" +
                        base64Encode(String.valueOf(currentTime)) + "|" +
                        base64Encode(deviceIdVal) + "|" +
                        base64Encode(payLoad)
                );
        return base64Encode(combinedHash);
    }

    /**
     * Encodes with the platform default charset and Android Base64.DEFAULT, which wraps long
     * output and ends it with a newline.
     */
    static String base64Encode(String str) {
        return android.util.Base64.encodeToString(str.getBytes(), android.util.Base64.DEFAULT);
    }

    /**
     * Trims the input, drops its first three characters, then decodes the rest. Fewer than three
     * characters after trimming throws StringIndexOutOfBoundsException, and invalid Base64 throws
     * IllegalArgumentException.
     */
    static String base64Decode(String str) throws IllegalArgumentException {
        return new String(android.util.Base64.decode(str.trim().substring(3).getBytes(),
                android.util.Base64.DEFAULT));
    }

    /**
     * Parses an HTTP-style date such as "EEE, dd MMM yyyy HH:mm:ss z" in the US locale to epoch
     * milliseconds; the zone written in the text decides the instant, and mismatched text throws
     * ParseException.
     */
    static long parseHttpDate(String httpDate) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFormat.parse(httpDate));
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return calendar.getTimeInMillis();
    }
}
