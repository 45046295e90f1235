/*
 * Checks ChannelFetcher.resolve and the request signing around it against the endpoints served
 * through StandInServer and TokenHosts. setUp loads the settings row in the encoded form the
 * server sends. The resolve helper turns the fetcher's listener callbacks into a url and error
 * pair by idling until one arrives. The tests cover every token type in the TokenHosts channel
 * list, the codes returned for failures, date-based unscrambling under a far-off default time
 * zone, and the nested Base64 auth header.
 */
package com.live.androidnettv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.TokenHosts;

@RunWith(RobolectricTestRunner.class)
public class ResolverTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        // A null changedKey matches no key, so every value is loaded as served.
        loadSettings(null, null);
    }

    /** The settings row as the server sends it ("X" + Base64), loaded the two ways MainActivity loads it. */
    private void loadSettings(String changedKey, String changedValue) throws Exception {
        // The plain settings are read from StandIn's settings.json and re-encoded value by value.
        JSONObject plain = new JSONObject(StandIn.start().data("settings.json"));
        Map<String, Object> row = new HashMap<>();
        JSONObject json = new JSONObject();
        for (Iterator<String> keys = plain.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Only the key equal to changedKey gets changedValue; every other key keeps its served
            // value.
            String value = key.equals(changedKey) ? changedValue : plain.getString(key);
            // Each value becomes X followed by the NO_WRAP Base64 of its UTF-8 bytes; the Map and
            // the JSONObject receive the same string.
            row.put(key, "X" + Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP));
            json.put(key, row.get(key));
        }
        // Both SettingsStore constructors are fed the same encoded row, once as a Map and once as
        // a JSONObject, matching the two load paths.
        new SettingsStore(context, row);
        new SettingsStore(context, json);
    }

    /** Runs ChannelFetcher.resolve as the app does and returns {url, error}. */
    private String[] resolve(StreamInfo stream) {
        // Index 0 receives the decoded URL and index 1 the error; the wait ends as soon as either
        // is set, so normally one is filled and the other stays null.
        final String[] result = new String[2];
        new ChannelFetcher(context).resolve(stream, new ChannelFetcher.ChannelFetcherListener() {
            @Override
            public void onStream(StreamInfo s, String decodedUrl) {
                result[0] = decodedUrl;
            }

            @Override
            public void onError(String error) {
                result[1] = error;
            }
        });
        StandIn.idleUntil(() -> result[0] != null || result[1] != null);
        return result;
    }

    private static StreamInfo link(String url, int token) {
        // A stream with id 1, quality HD, empty referers and user agents, and six enabled player
        // flags; only its URL and token type vary.
        return new StreamInfo(1, url, token, "HD", "", "", "", "", "1,1,1,1,1,1");
    }

    private static int status(String url) throws Exception {
        // Opens a plain GET and returns its status, disconnecting in finally even when reading the
        // code throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void everyTokenTypeResolvesToTheStreamItsHostServes() throws Exception {
        // Loops over the streams of the first channel in TokenHosts' list, building each
        // StreamInfo from its own fields.
        JSONArray streams = new JSONObject(TokenHosts.channels(StandIn.start()))
                .getJSONArray("channels").getJSONObject(0).getJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.getJSONObject(i);
            int token = s.getInt("token");
            String[] result = resolve(new StreamInfo(s.getInt("id"), s.getString("url"), token, s.getString("quality"),
                    s.getString("referer"), s.getString("user_agent"), s.getString("player_referer"),
                    s.getString("player_user_agent"), s.getString("player_compatibility")));
            assertNull("type " + token, result[1]);
            // Each host serves its stream as t followed by the token number and .m3u8, so the
            // resolved URL must name that file.
            assertTrue("type " + token + ": " + result[0], result[0].contains("/t" + token + ".m3u8"));
            // Types 0, 7 and 8 hand back the stream URL unchanged.
            if (token == 0 || token == 7 || token == 8) assertEquals(s.getString("url"), result[0]);
            // The load balancer names an edge server on port 8088, which this server does not play.
            if (token == 4) assertEquals("http://127.0.0.1:8088/hls/t4.m3u8", result[0]);
            else assertEquals("type " + token + ": " + result[0], 200, status(result[0]));
        }
    }

    @Test
    public void failuresComeBackAsTheirCodes() throws Exception {
        String base = StandInServer.base();
        // Failures come back as token, x, then a code: an unreachable port 1 gives 18x607, and the
        // hosts/anchor answer for t20 gives 20x604.
        assertEquals("18x607", resolve(link("http://127.0.0.1:1/t18.m3u8", 18))[1]);
        assertEquals("20x604", resolve(link(base + "hosts/anchor?s=t20", 20))[1]);
        // the answer's own code says the stream is unknown: no link
        assertEquals("", resolve(link(base + "hosts/json", 9))[0]);
        // A Base64 pipe-separated request whose middle fields are the text null, followed by x;
        // resolving it as type 34 yields 34x612.
        String noCipher = Base64.encodeToString((base + "hosts/anchor?s=t34|null|null|get").getBytes("UTF-8"), Base64.NO_WRAP) + "x";
        assertEquals("34x612", resolve(link(noCipher, 34))[1]);
        // A Modified header without the host's shift is refused.
        loadSettings("TW9vbl9oaWsx", "0");
        // After the setting under that key is changed to 0, the type 1 request is answered 403 and
        // reported as 1x403.
        assertEquals("1x403", resolve(link(base + "streams/live/t1.m3u8", 1))[1]);
    }

    @Test
    public void dateScrambledAnswerIsReadInGmtWhateverTheDeviceZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // There it is already 1 January 2025: day, month and year all differ from the GMT date.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            // plain is a token query of two MD5 digests; it is scrambled for a fixed UTC time, and
            // signUrl must recover it from the matching GMT date header although the device zone
            // is already on the next day.
            String plain = "?token=" + ChannelHelper.md5("a") + ChannelHelper.md5("b");
            String scrambled = TokenHosts.scramble(plain, ZonedDateTime.of(2024, 12, 31, 23, 30, 0, 0, ZoneOffset.UTC));
            assertEquals(plain, RequestSigner.signUrl(context, scrambled, "Tue, 31 Dec 2024 23:30:00 GMT"));
        } finally {
            // The default zone is restored in finally so the following tests keep the JVM's own
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void authHeaderCarriesOneTimeAndTheBuildIdentity() throws Exception {
        // Line breaks are stripped before decoding; outer fields 1 and 3 hold the package name and
        // BuildInfo.APPLICATION_ID, and field 4 holds a second pipe-separated block.
        String[] outer = decode(ChannelHelper.buildAuthHeader(context).replace("\n", "")).split("\\|");
        assertEquals(context.getPackageName(), decode(outer[1]));
        assertEquals(BuildInfo.APPLICATION_ID, decode(outer[3]));
        String[] inner = decode(outer[4]).split("\\|");
        // In the inner block, field 1 is the string 28, the MD5 of field 2 equals outer field 0,
        // and field 4 is JSON carrying the device id.
        assertEquals("28", decode(inner[1]));
        assertEquals(outer[0], ChannelHelper.md5(decode(inner[2])));
        assertEquals(ChannelHelper.getDeviceId(context), new JSONObject(decode(inner[4])).getString("device_id"));
    }

    private static String decode(String base64) {
        // Decodes with Base64.DEFAULT and turns the bytes into a String with the platform charset.
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }
}
