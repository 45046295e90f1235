/*
 * Stands in for the app backend's web player page: player.nettv/ under the base URL. The app's
 * WebViewFullscreenActivity posts "data=" + Base64(streamUrl + "$" + poster); the page played is
 * computed from what is posted.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class Pages {
    static void register(StandInServer server) {
        server.http.createContext("/player.nettv/", Pages::player);
    }

    private static void player(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        String body = StandInServer.body(exchange);
        // The WebView posts the bytes as they are: Base64 with its line breaks, not URL-encoded.
        int start = body.indexOf("data=");
        String posted;
        try {
            posted = start < 0 ? "" : new String(Base64.getMimeDecoder().decode(body.substring(start + 5).trim()),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            posted = "";
        }
        int dollar = posted.lastIndexOf('$');
        if (dollar <= 0) {
            StandInServer.send(exchange, 400, "text/plain", "no stream in data");
            return;
        }
        String stream = posted.substring(0, dollar);
        String poster = posted.substring(dollar + 1);
        String page = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"margin:0;background:#000\"><video id=\"player\" controls autoplay"
                + " style=\"width:100%;height:100%\" src=\"" + html(stream) + "\""
                + ("null".equals(poster) || poster.isEmpty() ? "" : " poster=\"" + html(poster) + "\"")
                + "></video></body></html>";
        StandInServer.send(exchange, 200, "text/html; charset=utf-8", page);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
