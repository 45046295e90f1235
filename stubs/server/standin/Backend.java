/*
 * Stands in for Backendless' REST API (the settings row) and for the app backend's channel data.
 *
 * GET /<app id>/<API key>/data/<table>/first: the first row of a table of an application listed in
 * data/backend.json; the Settings table's row is data/settings.json, its keys as they stand and
 * each plain value sent as "X" + Base64(value), which CharRemovingBuilder.decodeBase64 reverses.
 *
 * POST <base>live3.nettv/ (form: device_id; header Authorization: ChannelHelper.buildAuthHeader,
 * checked for its shape): the channel cache JSON that ChannelHelper reads, computed from
 * data/channels.json (plus data/token_channels.json when present): channel fields read through
 * JsonValues are sent as one character + Base64, those read through JsonLinks as Base64 + one
 * character. Beside them: the settings object (as the row), the ad placements and ad order of
 * data/backend.json, the user id derived from the device id, and the blocked flag (the device id
 * is in blocked_devices).
 *
 * GET <base>live/<name>.m3u8: a small playlist for a token-0 stream; GET <base>logo/<id>.png: a
 * channel logo, a solid square in a colour computed from the id.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static standin.StandInServer.base64;
import static standin.StandInServer.hash;
import static standin.StandInServer.noise;

final class Backend {

    static void register(StandInServer server) {
        try {
            for (JsonElement app : json(server, "backend.json").getAsJsonArray("applications"))
                context(server, "/" + app.getAsJsonObject().get("id").getAsString() + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        context(server, "/live3.nettv/");
        context(server, "/live/");
        context(server, "/logo/");
    }

    private static void context(StandInServer server, String path) {
        server.http.createContext(path, exchange -> {
            try {
                route(server, exchange);
            } catch (RuntimeException e) {
                StandInServer.send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
    }

    private static void route(StandInServer server, HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        if (path.length == 5 && path[2].equals("data") && path[4].equals("first"))
            settingsRow(server, exchange, path[0], path[1], path[3]);
        else if (path.length == 1 && path[0].equals("live3.nettv"))
            channelData(server, exchange);
        else if (path.length == 2 && path[0].equals("live") && path[1].matches("[A-Za-z0-9_-]+\\.m3u8"))
            playlist(exchange, path[1].substring(0, path[1].length() - 5));
        else if (path.length == 2 && path[0].equals("logo") && path[1].matches("\\d+\\.png"))
            logo(exchange, Integer.parseInt(path[1].substring(0, path[1].length() - 4)));
        else
            StandInServer.send(exchange, 404, "text/plain", "not found: " + exchange.getRequestURI().getPath());
    }

    private static void settingsRow(StandInServer server, HttpExchange exchange, String appId, String apiKey,
                                    String table) throws IOException {
        JsonObject application = null;
        for (JsonElement app : json(server, "backend.json").getAsJsonArray("applications")) {
            JsonObject candidate = app.getAsJsonObject();
            if (candidate.get("id").getAsString().equals(appId) && candidate.get("api_key").getAsString().equals(apiKey))
                application = candidate;
        }
        if (application == null) {
            fault(exchange, 401, "3064", "Application id or API key is not valid");
            return;
        }
        JsonElement file = application.getAsJsonObject("tables").get(table);
        if (file == null) {
            fault(exchange, 404, "1009", "Table not found by name '" + table + "'");
            return;
        }
        JsonObject row = encodedSettings(server, file.getAsString());
        // Only objectId and ___class are added, with objectId fixed by app id and table;
        // Backendless rows also carry created, updated and ownerId.
        row.addProperty("objectId", UUID.nameUUIDFromBytes((appId + "/" + table).getBytes(StandardCharsets.UTF_8)).toString().toUpperCase());
        row.addProperty("___class", table);
        StandInServer.send(exchange, 200, "application/json", row.toString());
    }

    private static void fault(HttpExchange exchange, int status, String code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        StandInServer.send(exchange, status, "application/json", body.toString());
    }

    private static void channelData(StandInServer server, HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            StandInServer.send(exchange, 401, "text/plain", "Authorization missing");
            return;
        }
        if (!authShapeValid(auth)) {
            StandInServer.send(exchange, 403, "text/plain", "Authorization not valid");
            return;
        }
        String deviceId = StandInServer.form(StandInServer.body(exchange)).get("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            StandInServer.send(exchange, 400, "text/plain", "device_id missing");
            return;
        }
        JsonObject backend = json(server, "backend.json");
        JsonObject answer = channelCache(server);
        answer.add("settings", encodedSettings(server, "settings.json"));
        answer.add("banner_ads", backend.get("banner_ads"));
        answer.add("interstitial_ads", backend.get("interstitial_ads"));
        answer.add("ad_order", backend.get("ad_order"));
        answer.addProperty("user_id", String.valueOf(1_000_000 + Math.floorMod(hash("MD5", deviceId).hashCode(), 9_000_000)));
        boolean blocked = false;
        for (JsonElement device : backend.getAsJsonArray("blocked_devices"))
            blocked |= device.getAsString().equals(deviceId);
        answer.addProperty("user_blocked", blocked);
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }

    /**
     * The header is Base64 of: md5(time) | b64(package) | b64(certificate hash) | b64(device
     * identity) | b64(sdk | b64(version code) | b64(time) | b64(device id) | b64(payload)); the
     * time inside must hash to the first field.
     */
    private static boolean authShapeValid(String auth) {
        try {
            String[] outer = mime(auth).split("\\|", -1);
            if (outer.length != 5 || !outer[0].matches("[0-9a-f]{32}")) return false;
            for (int i = 1; i < 4; i++) mime(outer[i]);
            String[] inner = mime(outer[4]).split("\\|", -1);
            return inner.length == 5 && hash("MD5", mime(inner[2])).equals(outer[0]);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The cache JSON ChannelHelper reads, under its keys as they stand. */
    private static JsonObject channelCache(StandInServer server) throws IOException {
        JsonObject plain = json(server, "channels.json");
        if (server.hasData("token_channels.json")) {
            JsonObject extra = JsonParser.parseString(TokenHosts.channels(server)).getAsJsonObject();
            for (String list : new String[]{"categories", "countries", "channels"}) {
                if (!extra.has(list)) continue;
                for (JsonElement item : extra.getAsJsonArray(list))
                    if (!hasId(plain.getAsJsonArray(list), item.getAsJsonObject().get("id").getAsInt()))
                        plain.getAsJsonArray(list).add(item);
            }
        }
        Map<Integer, String> categoryNames = names(plain.getAsJsonArray("categories"));
        Map<Integer, String> countryNames = names(plain.getAsJsonArray("countries"));

        JsonArray categories = new JsonArray();
        for (Map.Entry<Integer, String> category : categoryNames.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("cat_id", category.getKey());
            item.addProperty("cat_name", category.getValue());
            categories.add(item);
        }
        JsonArray countries = new JsonArray();
        for (Map.Entry<Integer, String> country : countryNames.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("country_id", country.getKey());
            item.addProperty("country_name", country.getValue());
            countries.add(item);
        }
        JsonArray channels = new JsonArray();
        for (JsonElement element : plain.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("rY19pZA==", value(channel.get("id").getAsString()));
            item.addProperty("ZY19uYW1l", value(channel.get("name").getAsString()));
            item.addProperty("Xd2l6X25hbWU=", value(channel.get("sub_name").getAsString()));
            item.addProperty("abG9nb191cmw=", link(channel.get("logo").getAsString()));
            item.addProperty("cat_id", channel.get("category").getAsInt());
            item.addProperty("cat_name", categoryNames.get(channel.get("category").getAsInt()));
            item.addProperty("country_id", channel.get("country").getAsInt());
            item.addProperty("country_name", countryNames.get(channel.get("country").getAsInt()));
            JsonArray streams = new JsonArray();
            for (JsonElement s : channel.getAsJsonArray("streams")) {
                JsonObject stream = s.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("cc3RyZWFtX2lk", value(stream.get("id").getAsString()));
                out.addProperty("Bc3RyZWFtX3VybA==", link(stream.get("url").getAsString()));
                out.addProperty("quality", stream.get("quality").getAsString());
                out.addProperty("AdG9rZW4=", value(stream.get("token").getAsString()));
                for (String key : new String[]{"referer", "user_agent", "player_referer", "player_user_agent", "player_compatibility"})
                    out.addProperty(key, stream.get(key).getAsString());
                streams.add(out);
            }
            item.add("Qc3RyZWFtX2xpc3Q=", streams);
            channels.add(item);
        }
        JsonObject cache = new JsonObject();
        cache.add("eY2hhbm5lbHNfbGlzdA==", channels);
        cache.add("categories_list", categories);
        cache.add("countries_list", countries);
        return cache;
    }

    private static boolean hasId(JsonArray list, int id) {
        for (JsonElement item : list)
            if (item.getAsJsonObject().get("id").getAsInt() == id) return true;
        return false;
    }

    private static Map<Integer, String> names(JsonArray list) {
        Map<Integer, String> names = new java.util.LinkedHashMap<>();
        for (JsonElement item : list)
            names.put(item.getAsJsonObject().get("id").getAsInt(), item.getAsJsonObject().get("name").getAsString());
        return names;
    }

    /** A settings file's keys as they stand, each value sent as "X" + Base64(value). */
    private static JsonObject encodedSettings(StandInServer server, String file) throws IOException {
        JsonObject encoded = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : json(server, file).entrySet())
            encoded.addProperty(entry.getKey(), "X" + base64(entry.getValue().getAsString()));
        return encoded;
    }

    private static void playlist(HttpExchange exchange, String name) throws IOException {
        // The segments it lists are never served, because route answers 404 for any .ts path under
        // /live/, and the media sequence stays at 0, so a player sees a live list that never moves
        // on.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < 3; i++)
            playlist.append("#EXTINF:10.0,\n").append(name).append('_').append(i).append(".ts\n");
        StandInServer.send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString());
    }

    private static void logo(HttpExchange exchange, int id) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int colour = Math.floorMod(hash("MD5", String.valueOf(id)).hashCode(), 0x1000000);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++) image.setRGB(x, y, colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static JsonObject json(StandInServer server, String file) throws IOException {
        return JsonParser.parseString(server.data(file)).getAsJsonObject();
    }

    /** JsonValues' encoding: one character, then Base64. */
    private static String value(String plain) {
        return noise(plain, 1) + base64(plain);
    }

    /** JsonLinks' encoding: Base64, then one character. */
    private static String link(String plain) {
        return base64(plain) + noise(plain, 1);
    }

    private static String mime(String encoded) {
        return new String(Base64.getMimeDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
    }
}
