/*
 * Stands in for the web pages that ChannelFetcher's page-reading token types scrape: GET or POST
 * /hosts/<kind> with s=<stream name> (query or form). Each page carries the stream
 * /streams/free/<s>.m3u8, or /streams/live/<s>.m3u8 with this hour's token, in the shape its
 * task reads (a script, an anchor, a source, JSON, a joined script, a cipher for a decryptor...).
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

final class TokenHostsPages {
    private TokenHostsPages() {
    }

    static void page(StandInServer server, HttpExchange exchange) throws IOException {
        String kind = exchange.getRequestURI().getPath().substring("/hosts/".length());
        Map<String, String> params = StandInServer.query(exchange);
        params.putAll(StandInServer.form(StandInServer.body(exchange)));
        String s = params.getOrDefault("s", "");
        String free = StandInServer.base() + "streams/free/" + s + ".m3u8";
        String live = StandInServer.base() + "streams/live/" + s + ".m3u8";
        String token = "?token=" + TokenHosts.streamToken(server, 0);
        String host = StandInServer.base().substring(0, StandInServer.base().length() - 1);
        switch (kind) {
            case "script":
                html(exchange, "<script>var player = {};</script><script>player.setup('" + free.replace(".m3u8", "_low.m3u8")
                        + "'); player.load('" + free + "');</script>");
                break;
            case "balanced":
                html(exchange, "<script>function setupVideo(host) { return \"http://\" + host + \":8088/hls/" + s + ".m3u8\"; }</script>"
                        + "<script>var loadbalancer = \"" + StandInServer.base() + "hosts/balancer\";</script>");
                break;
            case "balancer":
                html(exchange, "server=" + exchange.getLocalAddress().getAddress().getHostAddress());
                break;
            case "anchor":
                html(exchange, "<a href=\"" + free + "\">watch</a> <a href=\"" + StandInServer.base() + "\">home</a>");
                break;
            case "json":
                // The answer's own code tells a stream it does not know.
                StandInServer.send(exchange, 200, "application/json", s.isEmpty() ? "{\"code\":404,\"message\":\"no stream\"}"
                        : "{\"code\":200,\"data\":{\"streams\":[{\"url\":\"" + free + "\"}]}}");
                break;
            case "jw":
                html(exchange, "<script>jwplayer(\"player\").setup({image: \"" + StandInServer.base() + "logo/90.png\", file: \"" + free + "\"});</script>");
                break;
            case "videosrc":
                html(exchange, "<script>var videosrc = \"" + free + "\";</script><script>var ready = true;</script>");
                break;
            case "source":
                html(exchange, "<video><source src=\"" + free + "\" type=\"application/x-mpegURL\"></video>");
                break;
            case "m3u8":
                html(exchange, "<script>var sources = {\"low\":\"" + free.replace(".m3u8", "_low.m3u8").replace("/", "\\/")
                        + "\",\"main\":\"" + free.replace("/", "\\/") + "\"};</script>");
                break;
            case "signed":
                if (!params.containsKey("appid")) {
                    StandInServer.send(exchange, 400, "text/plain", "appid missing");
                    break;
                }
                StandInServer.send(exchange, 200, "application/json", "{\"urls\":[{\"res\":\"160p\",\"url\":\"" + live.replace(".m3u8", "_160.m3u8")
                        + "\"},{\"res\":\"360p\",\"url\":\"" + live + "\"},{\"res\":\"720p\",\"url\":\"" + live.replace(".m3u8", "_720.m3u8")
                        + "\"}],\"args\":\"token=" + TokenHosts.streamToken(server, 0) + "&e=" + (System.currentTimeMillis() / 1000 + 3600) + "\"}");
                break;
            case "cipher":
                String part = params.getOrDefault("part", "all");
                html(exchange, "<div id=\"player\" data-cipher=\"" + TokenHosts.cipher(part.equals("path") ? live
                        : part.equals("token") ? token : live + token) + "\"></div>");
                break;
            case "channel":
                html(exchange, "{\"msg\":{\"channel\":[{\"name\":\"" + s + "\",\"stream\":\"" + TokenHosts.cipher(live + token) + "\"}]}}");
                break;
            case "bcpage":
                html(exchange, "<div id=\"player\" data-stream=\"" + s + "\"></div>");
                break;
            case "linkjson":
                if (!TokenHosts.authorized(server, exchange, TokenHosts.setting(server, "amFnX3Ryb3JfYXR0X2Vu"))) break;
                StandInServer.send(exchange, 200, "text/plain", "{\"link\":\"" + StandInServer.base() + "hosts/joined?s=" + s
                        + "\",\"referer\":\"" + StandInServer.base() + "\"}");
                break;
            case "joined":
                // The address is written one character at a time, the path as parts, the token in an element.
                StringBuilder chars = new StringBuilder();
                for (char c : host.toCharArray()) chars.append(chars.length() == 0 ? "" : ",").append('"').append(c == '/' ? "\\/" : String.valueOf(c)).append('"');
                html(exchange, "<script>var parts = [\"/streams/live/\",\"" + s + "\",\".m3u8\"];\nvar src = [" + chars
                        + "].join(\"\") + parts.join(\"\") + document.getElementById(\"tk\").innerHTML;</script><span id=\"tk\">" + token + "</span>");
                break;
            case "relay":
                relay(server, exchange, params);
                break;
            default:
                StandInServer.send(exchange, 404, "text/plain", "no page " + kind);
        }
    }

    /** Type 43: checks the ALLOW parameter and answers the next link (a type-21 stream) behind three characters. */
    private static void relay(StandInServer server, HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!TokenHosts.authorized(server, exchange, TokenHosts.setting(server, "amFnX3Ryb3JfYXR0X2Vu"))) return;
        String[] allow;
        try {
            allow = new String(Base64.getMimeDecoder().decode(params.getOrDefault("ALLOW", "")), StandardCharsets.UTF_8).split("\\$", -1);
        } catch (IllegalArgumentException e) {
            allow = new String[0];
        }
        if (allow.length != 6 || !allow[0].matches("[0-9a-f]{32}") || !allow[5].trim().equals("28")
                || !params.getOrDefault("v", "").equals(params.get("id"))) {
            StandInServer.send(exchange, 403, "text/plain", "ALLOW not valid");
            return;
        }
        JsonObject next = new JsonObject();
        next.addProperty("link", StandInServer.base() + "streams/live/" + params.get("v") + ".m3u8");
        next.addProperty("token", 21);
        next.addProperty("referer", "");
        next.addProperty("user_agent", "");
        next.addProperty("player_user_agent", "StandInPlayer/1.0");
        next.addProperty("player_referer", "");
        StandInServer.send(exchange, 200, "text/plain", StandInServer.noise(params.get("v"), 3) + StandInServer.base64(next.toString()));
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        StandInServer.send(exchange, 200, "text/html", "<html><head></head><body>" + body + "</body></html>");
    }
}
