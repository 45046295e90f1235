/*
 * Stand-in for the app's events schedule: events.nettv/ under the base URL (POST). It checks the
 * ALLOW form parameter the app builds (Base64 of md5(time)$package$signature$time$user id$version)
 * against data/events.json and the clock, sends a Date header, and answers the events of
 * data/events.json grouped by day under "<day name>: dd-MM-yyyy" keys, days counted from today.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;

final class Events {
    static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    private static final DateTimeFormatter DAY_NAME = DateTimeFormatter.ofPattern("EEEE", Locale.US);

    static void register(final StandInServer server) {
        server.http.createContext("/events.nettv/", exchange -> events(server, exchange));
    }

    private static void events(StandInServer server, HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        JsonObject data = JsonParser.parseString(server.data("events.json")).getAsJsonObject();
        String refusal = checkAllow(data, StandInServer.form(StandInServer.body(exchange)).get("ALLOW"));
        if (refusal != null) {
            StandInServer.send(exchange, 403, "text/plain", refusal);
            return;
        }
        LocalDate today = LocalDate.now();
        JsonObject days = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            LocalDate date = today.plusDays(event.remove("day").getAsInt());
            String key = DAY_NAME.format(date) + ": " + DAY.format(date);
            if (!days.has(key)) days.add(key, new JsonArray());
            days.getAsJsonArray(key).add(event);
        }
        exchange.getResponseHeaders().set("Date", HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC)));
        StandInServer.send(exchange, 200, "application/json", days.toString());
    }

    /** Null when ALLOW is one the app builds now, else why it is refused. */
    static String checkAllow(JsonObject data, String allow) {
        if (allow == null) return "ALLOW missing";
        String[] fields;
        try {
            fields = new String(Base64.getMimeDecoder().decode(allow), StandardCharsets.UTF_8).split("\\$", -1);
        } catch (IllegalArgumentException e) {
            return "ALLOW not Base64";
        }
        if (fields.length != 6) return "ALLOW needs 6 fields, has " + fields.length;
        long time;
        try {
            time = Long.parseLong(fields[3]);
        } catch (NumberFormatException e) {
            return "ALLOW time not a number";
        }
        if (!fields[0].equals(StandInServer.hash("MD5", fields[3]))) return "ALLOW hash does not match its time";
        if (!fields[1].equals(data.get("package").getAsString())) return "ALLOW package unknown";
        if (!fields[2].matches("[0-9A-F]{2}(:[0-9A-F]{2})+")) return "ALLOW signature missing";
        if (Math.abs(System.currentTimeMillis() - time) > data.get("max_clock_skew_minutes").getAsLong() * 60000)
            return "ALLOW time too far from now";
        if (!fields[5].equals(data.get("version_code").getAsString())) return "ALLOW version unknown";
        return null;
    }
}
