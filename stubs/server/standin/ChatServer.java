/*
 * Stand-in for the chat SDK's chat server (the HTTPS API under /v1 that io.smooch.core's AppUserApi
 * calls: init, app users, conversations, messages, images, events, push tokens, Stripe customer and
 * charges) and for Stripe's card token endpoint (/v1/tokens, called by StripeApi). Users,
 * conversations, messages and uploaded images live in memory; the apps, what an app answers to
 * events and postbacks, and its poll interval come from data/chat.json. Stripe is billing: every
 * card token and every charge is declined, so nothing is ever paid.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class ChatServer {
    private static final Gson GSON = new Gson();
    /** Fields of an app user that only the server sets. */
    private static final String[] SERVER_FIELDS = {"_id", "conversationStarted", "hasPaymentInfo", "credentialRequired"};

    private final JsonObject apps;
    /** Users of each app (by app token), each by _id. */
    private final Map<String, Map<String, User>> users = new HashMap<>();
    /** Uploaded images by file name. */
    private final Map<String, byte[]> media = new HashMap<>();
    private long lastId = System.currentTimeMillis() << 20;

    private static final class User {
        final JsonObject appUser = new JsonObject();
        final JsonArray clients = new JsonArray();
        JsonObject conversation;
    }

    private ChatServer(StandInServer server) throws IOException {
        apps = JsonParser.parseString(server.data("chat.json")).getAsJsonObject().getAsJsonObject("apps");
    }

    static void register(StandInServer server) throws IOException {
        ChatServer chat = new ChatServer(server);
        for (String path : new String[]{"/v1/init", "/v1/appusers/", "/v1/tokens", "/v1/media/"}) {
            server.https.createContext(path, exchange -> {
                try {
                    synchronized (chat) {
                        chat.route(exchange);
                    }
                } catch (RuntimeException e) {
                    error(exchange, 500, "api_error", String.valueOf(e));
                }
            });
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < path.length; i++) path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
        if (path[1].equals("tokens")) {
            stripeToken(exchange);
            return;
        }
        if (path[1].equals("media")) {
            byte[] image = media.get(path.length > 2 ? path[2] : "");
            if (image == null) {
                error(exchange, 404, "not_found", "no such file");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("app-token");
        JsonObject app = token == null ? null : apps.getAsJsonObject(token);
        if (app == null) {
            error(exchange, 401, "unauthorized", "unknown app-token");
            return;
        }
        Map<String, User> appUsers = users.computeIfAbsent(token, k -> new LinkedHashMap<>());
        if (path[1].equals("init")) {
            init(exchange, app, appUsers);
            return;
        }
        User user = path.length > 2 ? find(appUsers, path[2]) : null;
        if (user == null) {
            error(exchange, 404, "not_found", "no such app user");
            return;
        }
        String action = method + " " + String.join("/", java.util.Arrays.copyOfRange(path, 3, path.length));
        switch (action) {
            case "PATCH ":
                updateUser(exchange, app, user);
                break;
            case "GET conversation":
                exchange.getResponseHeaders().set("Poll-Interval", app.get("pollInterval").getAsString());
                JsonObject answer = new JsonObject();
                if (user.conversation != null) answer.add("conversation", user.conversation);
                json(exchange, 200, answer);
                break;
            case "POST conversation/messages":
                postMessage(exchange, user);
                break;
            case "POST conversation/images":
                postImage(exchange, user);
                break;
            case "POST conversation/read":
                if (user.conversation == null) {
                    error(exchange, 404, "not_found", "no conversation");
                } else {
                    user.conversation.addProperty("unreadCount", 0);
                    json(exchange, 200, new JsonObject());
                }
                break;
            case "POST conversation/postback":
                postback(exchange, app, user);
                break;
            case "POST events":
                event(exchange, app, user);
                break;
            case "POST pushToken":
                pushToken(exchange, user);
                break;
            case "POST stripe/customer":
                // Every token is declined, so no card is ever kept.
                if (string(body(exchange), "token") == null) {
                    error(exchange, 400, "bad_request", "token is required");
                } else {
                    declined(exchange);
                }
                break;
            case "GET stripe/customer":
                // No card is ever kept (every token is declined): the details hold none.
                json(exchange, 200, new JsonObject());
                break;
            case "POST stripe/transaction":
                charge(exchange, user);
                break;
            default:
                error(exchange, 404, "not_found", action);
        }
    }

    /** The user whose userId or, failing that, whose _id is the path's id. */
    private static User find(Map<String, User> appUsers, String id) {
        for (User user : appUsers.values()) {
            if (id.equals(string(user.appUser, "userId"))) return user;
        }
        return appUsers.get(id);
    }

    /** Starts a session: the user named by userId, else the anonymous user of this device, else a new one. */
    private void init(HttpExchange exchange, JsonObject app, Map<String, User> appUsers) throws IOException {
        JsonObject request = body(exchange);
        JsonObject device = request.has("device") && request.get("device").isJsonObject() ? request.getAsJsonObject("device") : new JsonObject();
        String userId = string(request, "userId");
        String deviceId = string(device, "id");
        User user = userId == null ? null : find(appUsers, userId);
        if (user == null && userId == null && deviceId != null) {
            for (User known : appUsers.values()) {
                if (string(known.appUser, "userId") == null && client(known, deviceId) != null) user = known;
            }
        }
        if (user == null) {
            user = new User();
            user.appUser.addProperty("_id", newId());
            if (userId != null) user.appUser.addProperty("userId", userId);
            user.appUser.add("properties", new JsonObject());
            user.appUser.addProperty("signedUpAt", Instant.now().toString());
            user.appUser.addProperty("conversationStarted", false);
            user.appUser.addProperty("hasPaymentInfo", false);
            user.appUser.addProperty("credentialRequired", false);
            appUsers.put(string(user.appUser, "_id"), user);
        }
        if (deviceId != null && client(user, deviceId) == null) user.clients.add(device.deepCopy());
        JsonObject answer = new JsonObject();
        answer.add("app", app.get("app"));
        answer.add("appUser", user.appUser);
        answer.add("publicKeys", app.get("publicKeys"));
        json(exchange, 200, answer);
    }

    private static JsonObject client(User user, String deviceId) {
        for (JsonElement client : user.clients) {
            if (deviceId.equals(string(client.getAsJsonObject(), "id"))) return client.getAsJsonObject();
        }
        return null;
    }

    private void updateUser(HttpExchange exchange, JsonObject app, User user) throws IOException {
        JsonObject changes = body(exchange);
        for (String field : SERVER_FIELDS) changes.remove(field);
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            if (change.getKey().equals("properties") && change.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> property : change.getValue().getAsJsonObject().entrySet()) {
                    user.appUser.getAsJsonObject("properties").add(property.getKey(), property.getValue());
                }
            } else {
                user.appUser.add(change.getKey(), change.getValue());
            }
        }
        exchange.getResponseHeaders().set("Poll-Interval", app.get("pollInterval").getAsString());
        json(exchange, 200, user.appUser);
    }

    private void postMessage(HttpExchange exchange, User user) throws IOException {
        JsonObject request = body(exchange);
        JsonObject message = new JsonObject();
        for (String field : new String[]{"authorId", "role", "type", "text", "coordinates", "payload", "metadata"}) {
            if (request.has(field) && !request.get(field).isJsonNull()) message.add(field, request.get(field));
        }
        if (!message.has("type")) message.addProperty("type", "text");
        boolean location = string(message, "type").equals("location");
        if (!"appUser".equals(string(message, "role"))) {
            error(exchange, 400, "bad_request", "role must be appUser");
        } else if (location ? !message.has("coordinates") : string(message, "text") == null || string(message, "text").isEmpty()) {
            error(exchange, 400, "bad_request", location ? "coordinates are required" : "text is required");
        } else {
            json(exchange, 201, addMessage(user, message));
        }
    }

    /** Takes the multipart form of an image upload: role, a JPEG source and optional JSON metadata. */
    private void postImage(HttpExchange exchange, User user) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            error(exchange, 400, "bad_request", "multipart/form-data expected");
            return;
        }
        Map<String, String> parts = multipart(exchange.getRequestBody().readAllBytes(), type.substring(at + 9));
        String source = parts.get("source");
        if (!"appUser".equals(parts.get("role"))) {
            error(exchange, 400, "bad_request", "role must be appUser");
            return;
        }
        if (source == null || source.length() < 3 || source.charAt(0) != 0xFF || source.charAt(1) != 0xD8) {
            error(exchange, 400, "bad_request", "source must be a JPEG image");
            return;
        }
        String name = newId() + ".jpg";
        media.put(name, source.getBytes(StandardCharsets.ISO_8859_1));
        JsonObject message = new JsonObject();
        message.addProperty("role", "appUser");
        message.addProperty("authorId", string(user.appUser, "_id"));
        message.addProperty("type", "image");
        message.addProperty("mediaUrl", StandInServer.secureBase() + "v1/media/" + name);
        if (parts.containsKey("metadata")) {
            message.add("metadata", JsonParser.parseString(new String(parts.get("metadata").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
        }
        json(exchange, 201, addMessage(user, message));
    }

    /** Parts of a multipart body by name; each part's bytes as an ISO-8859-1 string (one char a byte). */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content);
        }
        return parts;
    }

    /** Adds an app maker message from the app's data for a known event name. */
    private void event(HttpExchange exchange, JsonObject app, User user) throws IOException {
        String name = string(body(exchange), "name");
        if (name == null || name.isEmpty()) {
            error(exchange, 400, "bad_request", "name is required");
            return;
        }
        JsonObject rule = app.getAsJsonObject("events").getAsJsonObject(name);
        if (rule != null) {
            JsonObject message = rule.deepCopy();
            if (message.has("actions")) {
                for (JsonElement action : message.getAsJsonArray("actions")) {
                    action.getAsJsonObject().addProperty("_id", newId());
                    if ("buy".equals(string(action.getAsJsonObject(), "type"))) action.getAsJsonObject().addProperty("state", "offered");
                }
            }
            addMessage(user, appMakerMessage(app, message));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("conversationUpdated", rule != null);
        json(exchange, 200, answer);
    }

    /** A postback on a postback action of the conversation; the app answers it when its data says how. */
    private void postback(HttpExchange exchange, JsonObject app, User user) throws IOException {
        JsonObject action = action(user, string(body(exchange), "actionId"));
        if (action == null) {
            error(exchange, 404, "not_found", "no such action");
        } else if (!"postback".equals(string(action, "type"))) {
            error(exchange, 400, "bad_request", "not a postback action");
        } else {
            String reply = string(app.getAsJsonObject("postbacks"), string(action, "payload"));
            if (reply != null) {
                JsonObject message = new JsonObject();
                message.addProperty("text", reply);
                addMessage(user, appMakerMessage(app, message));
            }
            json(exchange, 200, new JsonObject());
        }
    }

    /** A charge for a buy action: Stripe declines it, the action stays offered. */
    private void charge(HttpExchange exchange, User user) throws IOException {
        JsonObject action = action(user, string(body(exchange), "actionId"));
        if (action == null) {
            error(exchange, 404, "not_found", "no such action");
        } else if (!"buy".equals(string(action, "type"))) {
            error(exchange, 400, "bad_request", "not a buy action");
        } else {
            declined(exchange);
        }
    }

    private void pushToken(HttpExchange exchange, User user) throws IOException {
        JsonObject request = body(exchange);
        String deviceId = string(request, "deviceId");
        String token = string(request, "token");
        if (deviceId == null || token == null || token.isEmpty()) {
            error(exchange, 400, "bad_request", "deviceId and token are required");
            return;
        }
        JsonObject client = client(user, deviceId);
        if (client == null) {
            client = new JsonObject();
            client.addProperty("id", deviceId);
            user.clients.add(client);
        }
        client.addProperty("pushNotificationToken", token);
        json(exchange, 200, new JsonObject());
    }

    /** Stripe's POST /v1/tokens: needs an app's publishable key and the card fields, then declines the card. */
    private void stripeToken(HttpExchange exchange) throws IOException {
        // Only an Authorization header of the form "Bearer <key>" is accepted here, and only when
        // the key is the stripe publishable key of an app in chat.json; Stripe itself also takes
        // the API key as the user name of HTTP Basic authentication.
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean known = false;
        for (Map.Entry<String, JsonElement> app : apps.entrySet()) {
            String key = string(app.getValue().getAsJsonObject().getAsJsonObject("publicKeys"), "stripe");
            known |= authorization != null && authorization.equals("Bearer " + key);
        }
        Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
        if (!known) {
            // Stripe puts "invalid_request_error" under the error's "type" and the text under
            // "message", but this stub's error helper writes it under "code" and the text under
            // "description".
            error(exchange, 401, "invalid_request_error", "Invalid API Key provided");
            return;
        }
        // This stub checks only that each card field is present and not empty, then declines every
        // card. Stripe also checks the number and the expiry date, and it answers a malformed
        // number or a past date with a card_error such as incorrect_number or invalid_expiry_year
        // rather than card_declined.
        for (String field : new String[]{"card[number]", "card[exp_month]", "card[exp_year]", "card[cvc]"}) {
            String value = form.get(field);
            if (value == null || value.isEmpty()) {
                error(exchange, 400, "invalid_request_error", "Missing required param: " + field);
                return;
            }
        }
        declined(exchange);
    }

    private JsonObject appMakerMessage(JsonObject app, JsonObject message) {
        message.addProperty("role", "appMaker");
        message.addProperty("type", "text");
        for (Map.Entry<String, JsonElement> field : app.getAsJsonObject("appMaker").entrySet()) {
            message.add(field.getKey(), field.getValue());
        }
        return message;
    }

    /** Adds a message to the user's conversation (started on the first one); app maker messages count as unread. */
    private JsonObject addMessage(User user, JsonObject message) {
        if (user.conversation == null) {
            user.conversation = new JsonObject();
            user.conversation.addProperty("_id", newId());
            JsonArray appUsers = new JsonArray();
            appUsers.add(string(user.appUser, "_id"));
            user.conversation.add("appUsers", appUsers);
            user.conversation.add("appMakers", new JsonArray());
            user.conversation.addProperty("unreadCount", 0);
            user.conversation.add("messages", new JsonArray());
            user.appUser.addProperty("conversationStarted", true);
        }
        message.addProperty("_id", newId());
        message.addProperty("received", System.currentTimeMillis() / 1000.0);
        user.conversation.getAsJsonArray("messages").add(message);
        if ("appMaker".equals(string(message, "role"))) {
            user.conversation.addProperty("unreadCount", user.conversation.get("unreadCount").getAsInt() + 1);
        }
        JsonObject answer = new JsonObject();
        answer.add("message", message);
        answer.add("conversation", user.conversation);
        return answer;
    }

    private static JsonObject action(User user, String actionId) {
        if (user.conversation == null || actionId == null) return null;
        for (JsonElement message : user.conversation.getAsJsonArray("messages")) {
            JsonArray actions = message.getAsJsonObject().getAsJsonArray("actions");
            for (JsonElement action : actions == null ? new JsonArray() : actions) {
                if (actionId.equals(string(action.getAsJsonObject(), "_id"))) return action.getAsJsonObject();
            }
        }
        return null;
    }

    private String newId() {
        return String.format("%024x", ++lastId);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null || key == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        JsonElement body = JsonParser.parseString(StandInServer.body(exchange));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private static void declined(HttpExchange exchange) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("type", "card_error");
        error.addProperty("code", "card_declined");
        error.addProperty("decline_code", "generic_decline");
        error.addProperty("message", "Your card was declined.");
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        json(exchange, 402, answer);
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("description", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        json(exchange, status, answer);
    }

    private static void json(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        StandInServer.send(exchange, status, "application/json", GSON.toJson(answer));
    }
}
