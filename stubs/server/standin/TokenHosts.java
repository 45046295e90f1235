/*
 * Stands in for the stream hosts that ChannelFetcher's token types reach. The settings row
 * (data/settings.json) points every token host at this server; data/tokens.json says what each
 * host checks and how it answers.
 *
 * GET /tokens/<type> (and <base>auth.nettv/ for type 5): a token host. It checks the
 * Authorization header against the setting its entry names (else 401) and, where its entry names a
 * shift setting, the Modified header: an HTTP date that must be now plus that many seconds, give or
 * take 30 (else 403). It answers the stream token suffix "?token=<t>" as its entry says: plain,
 * behind one or three characters of Base64, scrambled by the Date header it sends (the characters
 * RequestSigner.signUrl removes are inserted) or as a page whose data-cipher a decryptor reads.
 * GET /tokens/entertain/<n>: the credentials of types 26 and 46; GET /tokens/entertain/<n>/stream
 * checks them (Basic) and answers the suffix with five characters inserted where the app cuts.
 * POST <base>decrypt.nettv/ (form data: JSON of stream_url, token and response_body or docs) and
 * POST /tokens/decrypt19 (plaintext, time) decipher the data-cipher values they are sent.
 * POST <base>bc.nettv/ (data: JSON of the fetched page's body) names the stream and its token URL,
 * GET /tokens/bc answers that token.
 * GET /streams/free/<name>.m3u8 plays for anyone; /streams/live/<name>.m3u8 only with a token
 * issued this hour or the last, and with dig, the signature md5(sign key + token).
 * The pages the page-reading types scrape are TokenHostsPages (/hosts/).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.base64;
import static standin.StandInServer.hash;
import static standin.StandInServer.noise;

public final class TokenHosts {
    private static final Pattern CIPHER = Pattern.compile("data-cipher=\"([^\"]+)\"");

    interface Handler {
        void handle(StandInServer server, HttpExchange exchange) throws IOException;
    }

    static void register(StandInServer server) {
        context(server, "/tokens/", TokenHosts::tokens);
        context(server, "/auth.nettv/", (s, exchange) -> tokenHost(s, exchange, "5"));
        context(server, "/decrypt.nettv/", TokenHosts::decrypt);
        context(server, "/bc.nettv/", TokenHosts::bc);
        context(server, "/streams/", TokenHosts::stream);
        context(server, "/hosts/", TokenHostsPages::page);
    }

    private static void context(StandInServer server, String path, Handler handler) {
        server.http.createContext(path, exchange -> {
            try {
                handler.handle(server, exchange);
            } catch (RuntimeException e) {
                StandInServer.send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
    }

    /** data/token_channels.json, each "spec:<link spec>" URL sent as LinkDecoder reads it (Base64, one more character). */
    public static String channels(StandInServer server) throws IOException {
        Matcher spec = Pattern.compile("\"spec:([^\"]*)\"").matcher(server.data("token_channels.json"));
        StringBuffer out = new StringBuffer();
        while (spec.find())
            spec.appendReplacement(out, "\"" + base64(spec.group(1)) + noise(spec.group(1), 1) + "\"");
        return spec.appendTail(out).toString();
    }

    private static void tokens(StandInServer server, HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/tokens/".length()).split("/");
        if (path[0].equals("entertain") && path.length == 2) entertain(server, exchange, path[1]);
        else if (path[0].equals("entertain") && path.length == 3) entertainStream(server, exchange, path[1]);
        else if (path[0].equals("decrypt19")) decrypt19(server, exchange);
        else if (path[0].equals("bc")) bcToken(server, exchange);
        else tokenHost(server, exchange, path[0]);
    }

    private static void tokenHost(StandInServer server, HttpExchange exchange, String type) throws IOException {
        JsonObject host = json(server, "tokens.json").getAsJsonObject("hosts").getAsJsonObject(type);
        if (host == null) {
            StandInServer.send(exchange, 404, "text/plain", "no token host " + type);
            return;
        }
        if (!authorized(server, exchange, setting(server, host.get("auth").getAsString()))) return;
        if (host.has("modified") && !modifiedOk(exchange, Integer.parseInt(setting(server, host.get("modified").getAsString()))))
            return;
        String suffix = "?token=" + streamToken(server, 0);
        switch (host.get("answer").getAsString()) {
            case "leading":
                StandInServer.send(exchange, 200, "text/plain", noise(suffix, 1) + base64(suffix));
                break;
            case "leading3":
                StandInServer.send(exchange, 200, "text/plain", noise(suffix, 3) + base64(suffix));
                break;
            case "date":
                // The JDK server writes its own Date header when the headers go out: same second.
                StandInServer.send(exchange, 200, "text/plain", scramble(suffix, ZonedDateTime.now(ZoneOffset.UTC)));
                break;
            case "page":
                StandInServer.send(exchange, 200, "text/html", "<html><body><div id=\"player\" data-cipher=\""
                        + cipher(suffix) + "\"></div></body></html>");
                break;
            default:
                StandInServer.send(exchange, 200, "text/plain", suffix);
        }
    }

    /**
     * Inserts a character at each of the four places RequestSigner.signUrl removes one for this
     * date, read in GMT: the last removal is undone first.
     */
    public static String scramble(String plain, ZonedDateTime date) {
        ZonedDateTime gmt = date.withZoneSameInstant(ZoneOffset.UTC);
        int[] fromEnd = {6 + gmt.getDayOfMonth(), 5 + gmt.getMonthValue() + 10, 4 + gmt.getYear() % 100, 3 + gmt.getYear() / 100};
        StringBuilder scrambled = new StringBuilder(plain);
        for (int i = 0; i < 4; i++)
            scrambled.insert(scrambled.length() + 1 - fromEnd[i] + (3 - i), noise(plain + i, 1));
        return scrambled.toString();
    }

    private static void entertain(StandInServer server, HttpExchange exchange, String n) throws IOException {
        JsonObject entry = json(server, "tokens.json").getAsJsonObject("entertain").getAsJsonObject(n);
        if (!authorized(server, exchange, setting(server, entry.get("auth").getAsString()))) return;
        JsonObject data = new JsonObject();
        data.addProperty("URL", StandInServer.base() + "tokens/entertain/" + n + "/stream");
        data.addProperty("User-Agent", entry.get("user_agent").getAsString());
        data.addProperty("Password", entry.get("password").getAsString());
        data.addProperty("Value", entry.get("value").getAsInt());
        JsonArray array = new JsonArray();
        array.add(data);
        JsonObject answer = new JsonObject();
        answer.add("DATA", array);
        StandInServer.send(exchange, 200, "text/plain", answer.toString());
    }

    private static void entertainStream(StandInServer server, HttpExchange exchange, String n) throws IOException {
        JsonObject entry = json(server, "tokens.json").getAsJsonObject("entertain").getAsJsonObject(n);
        String basic = "Basic " + base64(entry.get("password").getAsString());
        if (!authorized(server, exchange, basic)) return;
        if (entry.get("modified").getAsBoolean() && !modifiedOk(exchange, entry.get("value").getAsInt())) return;
        // The app deletes the characters at these distances (plus one) from the end of the answer.
        String suffix = "?token=" + streamToken(server, 0);
        JsonArray cuts = entry.getAsJsonArray("cuts");
        char[] answer = new char[suffix.length() + cuts.size()];
        boolean[] cut = new boolean[answer.length];
        for (JsonElement c : cuts) cut[answer.length - 1 - c.getAsInt()] = true;
        for (int i = 0, j = 0; i < answer.length; i++)
            answer[i] = cut[i] ? noise(suffix + i, 1).charAt(0) : suffix.charAt(j++);
        StandInServer.send(exchange, 200, "text/plain", new String(answer));
    }

    private static void decrypt(StandInServer server, HttpExchange exchange) throws IOException {
        JsonObject decryptor = json(server, "tokens.json").getAsJsonObject("decryptor");
        if (!authorized(server, exchange, setting(server, decryptor.get("auth").getAsString()))) return;
        String posted = StandInServer.form(StandInServer.body(exchange)).get("data");
        JsonObject data;
        try {
            data = JsonParser.parseString(posted).getAsJsonObject();
        } catch (RuntimeException e) {
            StandInServer.send(exchange, 400, "text/plain", "data is not JSON");
            return;
        }
        // The Modified header is checked when sent; its shift is the token type's own, or else x1.
        String type = data.get("token").getAsString();
        JsonElement shiftKey = decryptor.getAsJsonObject("modified").get(type);
        int shift = shiftKey == null ? 0 : Integer.parseInt(setting(server, shiftKey.getAsString()));
        if (shift == 0) shift = Integer.parseInt(setting(server, decryptor.get("default_modified").getAsString()));
        if (exchange.getRequestHeaders().getFirst("Modified") != null && !modifiedOk(exchange, shift)) return;
        StringBuilder pages = new StringBuilder();
        if (data.has("response_body")) pages.append(data.get("response_body").getAsString());
        if (data.has("docs"))
            for (JsonElement doc : data.getAsJsonArray("docs")) pages.append(doc.getAsString());
        StringBuilder plain = new StringBuilder();
        Matcher cipher = CIPHER.matcher(pages);
        while (cipher.find()) plain.append(decipher(cipher.group(1)));
        String streamUrl = plain.length() == 0 ? "null"
                : plain.toString().startsWith("http") ? plain.toString() : data.get("stream_url").getAsString() + plain;
        JsonObject answer = new JsonObject();
        answer.addProperty("stream_url", streamUrl);
        StandInServer.send(exchange, 200, "text/plain", answer.toString());
    }

    private static void decrypt19(StandInServer server, HttpExchange exchange) throws IOException {
        JsonObject decryptor = json(server, "tokens.json").getAsJsonObject("decryptor");
        if (!authorized(server, exchange, setting(server, decryptor.get("auth").getAsString()))) return;
        if (!modifiedOk(exchange, Integer.parseInt(setting(server, decryptor.get("default_modified").getAsString())))) return;
        Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
        if (!exchange.getRequestHeaders().getFirst("Modified").equals(form.get("time"))) {
            StandInServer.send(exchange, 403, "text/plain", "time differs from Modified");
            return;
        }
        StandInServer.send(exchange, 200, "text/plain", decipher(form.get("plaintext")));
    }

    private static void bc(StandInServer server, HttpExchange exchange) throws IOException {
        JsonObject bc = json(server, "tokens.json").getAsJsonObject("bc");
        if (!authorized(server, exchange, setting(server, bc.get("auth").getAsString()))) return;
        String body = JsonParser.parseString(StandInServer.form(StandInServer.body(exchange)).get("data"))
                .getAsJsonObject().get("body").getAsString();
        Matcher stream = Pattern.compile("data-stream=\"([^\"]+)\"").matcher(body);
        if (!stream.find()) {
            StandInServer.send(exchange, 404, "text/plain", "no stream in the posted page");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("stream_url", StandInServer.base() + "streams/live/" + stream.group(1) + ".m3u8?token=");
        answer.addProperty("token_url", StandInServer.base() + "tokens/bc");
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }

    private static void bcToken(StandInServer server, HttpExchange exchange) throws IOException {
        JsonObject bc = json(server, "tokens.json").getAsJsonObject("bc");
        if (!bc.get("key").getAsString().equals(exchange.getRequestHeaders().getFirst(bc.get("key_header").getAsString()))) {
            StandInServer.send(exchange, 401, "text/plain", "key not valid");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", streamToken(server, 0));
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }

    private static void stream(StandInServer server, HttpExchange exchange) throws IOException {
        Matcher path = Pattern.compile("/streams/(free|live)/([A-Za-z0-9_-]+)\\.m3u8").matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            StandInServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> query = StandInServer.query(exchange);
        String token = query.get("token");
        String signKey = setting(server, json(server, "tokens.json").get("sign_key").getAsString());
        boolean valid = path.group(1).equals("free") || (token != null
                && (token.equals(streamToken(server, 0)) || token.equals(streamToken(server, 1)))
                && (!query.containsKey("dig") || query.get("dig").equals(hash("MD5", signKey + token))));
        if (!valid) {
            StandInServer.send(exchange, 403, "text/plain", "token not valid");
            return;
        }
        // Every playlist is the same fixed one-segment list, whatever the stream. The segment it
        // names gets a 404 here, because only .m3u8 paths match above, unlike a real stream host,
        // which serves the media.
        StandInServer.send(exchange, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n"
                + path.group(2) + "_0.ts\n");
    }

    /** The stream token of this hour (hoursBack 0) or of an hour before. */
    static String streamToken(StandInServer server, int hoursBack) throws IOException {
        long hour = System.currentTimeMillis() / 3_600_000L - hoursBack;
        return hash("SHA-256", json(server, "tokens.json").get("secret").getAsString() + ":" + hour);
    }

    static boolean authorized(StandInServer server, HttpExchange exchange, String expected) throws IOException {
        if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) return true;
        StandInServer.send(exchange, 401, "text/plain", "Authorization not valid");
        return false;
    }

    private static boolean modifiedOk(HttpExchange exchange, int shiftSeconds) throws IOException {
        String modified = exchange.getRequestHeaders().getFirst("Modified");
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            long expected = System.currentTimeMillis() + shiftSeconds * 1000L;
            if (modified != null && Math.abs(format.parse(modified).getTime() - expected) <= 30_000) return true;
        } catch (ParseException e) {
            // answered below
        }
        StandInServer.send(exchange, 403, "text/plain", "Modified not valid: " + modified);
        return false;
    }

    static String setting(StandInServer server, String key) throws IOException {
        return json(server, "settings.json").get(key).getAsString();
    }

    static JsonObject json(StandInServer server, String file) throws IOException {
        return JsonParser.parseString(server.data(file)).getAsJsonObject();
    }

    /** What the decryptors reverse: Base64 of the text read backwards. */
    static String cipher(String plain) {
        return base64(new StringBuilder(plain).reverse().toString());
    }

    private static String decipher(String cipher) {
        return new StringBuilder(new String(Base64.getDecoder().decode(cipher), StandardCharsets.UTF_8)).reverse().toString();
    }
}
