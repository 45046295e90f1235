/*
 * Stand-in for the app's update service: check_update.php under the base URL (POST) names the
 * newest release of data/update.json for the track that the path before it gives ("" for the base
 * URL itself), and /updates/<file> serves that release's package from data/updates/.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

final class Updates {
    private static final String CHECK = "check_update.php";

    static void register(final StandInServer server) {
        Set<String> tracks = new LinkedHashSet<>();
        try {
            for (JsonElement release : releases(server))
                tracks.add(release.getAsJsonObject().get("track").getAsString());
        } catch (IOException e) {
            throw new IllegalStateException("update.json unreadable", e);
        }
        for (String track : tracks)
            server.http.createContext("/" + track + CHECK, exchange -> check(server, exchange));
        server.http.createContext("/updates/", exchange -> download(server, exchange));
    }

    private static JsonArray releases(StandInServer server) throws IOException {
        return JsonParser.parseString(server.data("update.json")).getAsJsonObject().getAsJsonArray("releases");
    }

    /** The newest release of the track named by the request's path. */
    private static void check(StandInServer server, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith(CHECK)) {
            StandInServer.send(exchange, 405, "text/plain", "POST " + CHECK + " only");
            return;
        }
        String track = path.substring(1, path.length() - CHECK.length());
        JsonObject newest = null;
        for (JsonElement element : releases(server)) {
            JsonObject release = element.getAsJsonObject();
            if (track.equals(release.get("track").getAsString())
                    && (newest == null || release.get("version_code").getAsInt() > newest.get("version_code").getAsInt()))
                newest = release;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("new_version_code", newest.get("version_code").getAsInt());
        answer.addProperty("new_version_name", newest.get("version_name").getAsString());
        answer.addProperty("changelog", newest.get("changelog").getAsString());
        answer.addProperty("update_url", StandInServer.base() + "updates/" + newest.get("file").getAsString());
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }

    /** A package that update.json lists; any other name is not found. */
    private static void download(StandInServer server, HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/updates/".length());
        for (JsonElement release : releases(server)) {
            if (file.equals(release.getAsJsonObject().get("file").getAsString()) && server.hasData("updates/" + file)) {
                StandInServer.send(exchange, 200, "application/vnd.android.package-archive", server.data("updates/" + file));
                return;
            }
        }
        StandInServer.send(exchange, 404, "text/plain", "no such package: " + file);
    }
}
