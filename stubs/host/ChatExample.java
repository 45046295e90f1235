/*
 * README example of the chat SDK core (io.smooch.core) against the stand-in chat server: init, then
 * each API call, printing what the server answers. Robolectric stands in for the device; the app
 * itself is left out (a plain Application), so this is the library alone.
 * Run: mvn test -Dtest=ChatExample   (the default test run leaves it out)
 */
package io.smooch.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import io.smooch.core.api.ApiCallback;
import io.smooch.core.api.AppUserApi;
import io.smooch.core.api.BaseApiClient;
import io.smooch.core.api.LocalStorage;
import io.smooch.core.api.StripeApi;
import io.smooch.core.model.Action;
import io.smooch.core.model.AppUser;
import io.smooch.core.model.Conversation;
import io.smooch.core.model.SessionResponse;
import io.smooch.core.model.response.AppUserResult;
import io.smooch.core.model.response.ConversationResult;
import io.smooch.core.model.response.EventResult;
import io.smooch.core.model.response.MessageResult;
import io.smooch.core.model.response.StatusResult;
import io.smooch.core.model.response.StripeCustomerResult;
import io.smooch.core.model.response.TokenResult;
import io.smooch.core.network.GsonSerializer;
import io.smooch.core.network.RestClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatExample {
    private static final String APP_ID = "standin-smooch-app";

    @Test
    public void run() throws Exception {
        StandInServer.start();
        String url = System.getProperty("smooch.url", "https://127.0.0.1:8443");
        // The stand-in serves Stripe beside the chat server.
        if (System.getProperty("stripe.url") == null) System.setProperty("stripe.url", url);
        Application app = RuntimeEnvironment.getApplication();

        // init: starts the session and keeps it in LocalStorage.
        Smooch.init(app, APP_ID);
        GsonSerializer serializer = new GsonSerializer();
        LocalStorage storage = new LocalStorage(app, serializer);
        storage.setAppId(APP_ID);
        long end = System.currentTimeMillis() + 10_000;
        while (storage.getInit() == null && System.currentTimeMillis() < end) idle();
        SessionResponse session = storage.getInit();
        AppUser user = session.getAppUser();
        System.out.println("init: app user " + user.getId() + ", gcm project " + session.getApp().getGcmProject());

        BaseApiClient client = new BaseApiClient(serializer, new RestClient(serializer));
        client.setBaseUrl(Uri.parse(url).getEncodedAuthority());
        Map<String, String> headers = new HashMap<>();
        headers.put("app-token", APP_ID);
        client.setHeaders(headers);
        AppUserApi api = new AppUserApi(client);

        io.smooch.core.model.Message text = new io.smooch.core.model.Message();
        text.setText("Hello, is the news channel live?");
        text.setAuthorId(user.getId());
        MessageResult posted = call("post message", cb -> api.postMessage(user, text, cb));
        System.out.println("  message " + posted.getData().getMessage().getId() + ": " + posted.getData().getMessage().getText());
        Bitmap image = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        MessageResult uploaded = call("upload image", cb -> api.uploadImage(user, new Message(image, Collections.singletonMap("caption", "my screen")), cb));
        System.out.println("  image at " + uploaded.getData().getMessage().getMediaUrl());

        user.setGivenName("Ana");
        user.getProperties().put("plan", "free");
        AppUserResult updated = call("update user", cb -> api.updateAppUser(user, cb));
        System.out.println("  given name " + updated.getData().getGivenName() + ", properties " + updated.getData().getProperties());
        call("push token", (Consumer<ApiCallback<StatusResult>>) cb -> api.updatePushToken(user, "example-device", "example-push-token", cb));
        EventResult event = call("event opened_chat", cb -> api.postEvent(user, "opened_chat", cb));
        System.out.println("  conversation updated: " + event.getData().getConversationUpdated());

        ConversationResult fetched = call("get conversation", cb -> api.getConversation(user, cb));
        Conversation conversation = fetched.getData().getConversation();
        System.out.println("  poll interval " + fetched.getPollInterval() + " s, unread " + conversation.getUnreadCount());
        for (io.smooch.core.model.Message message : conversation.getMessages()) {
            System.out.println("  [" + message.getRole() + "] " + message.getType() + ": " + (message.getText() != null ? message.getText() : message.getMediaUrl()));
        }
        Action postback = conversation.getMessages().get(conversation.getMessages().size() - 1).getActions().get(0);
        Action buy = conversation.getMessages().get(conversation.getMessages().size() - 1).getActions().get(1);
        call("postback '" + postback.getText() + "'", (Consumer<ApiCallback<StatusResult>>) cb -> api.postAction(user, postback, cb));
        call("mark read", (Consumer<ApiCallback<StatusResult>>) cb -> api.markConversationRead(user, cb));
        conversation = this.<ConversationResult>call("get conversation", cb -> api.getConversation(user, cb)).getData().getConversation();
        System.out.println("  unread " + conversation.getUnreadCount() + ", last: " + conversation.getMessages().get(conversation.getMessages().size() - 1).getText());

        // Stripe is billing: the stand-in declines every card and charge (402, unpaid).
        BaseApiClient stripeClient = new BaseApiClient(serializer, new RestClient(serializer));
        stripeClient.setHeaders(Collections.singletonMap("Authorization", "Bearer " + session.getPublicKeys().getStripe()));
        TokenResult token = call("stripe token", cb -> new StripeApi(stripeClient).createToken(new CreditCard("4242424242424242", 2030, 12, "123"), cb));
        System.out.println("  token id " + token.getData().getId());
        call("stripe charge '" + buy.getText() + "'", (Consumer<ApiCallback<StatusResult>>) cb -> api.postStripeCharge(user, buy, "tok_example", cb));
        call("stripe customer create", (Consumer<ApiCallback<AppUserResult>>) cb -> api.createStripeCustomer(user, "tok_example", cb));
        StripeCustomerResult customer = call("stripe customer get", cb -> api.getStripeCustomer(user, cb));
        System.out.println("  card on file: " + customer.getData().getCard());
    }

    /** Makes one call, runs the main looper until its result is back and prints its status. */
    private <T extends StatusResult> T call(String name, Consumer<ApiCallback<T>> call) {
        Object[] result = new Object[1];
        call.accept(value -> result[0] = value);
        long end = System.currentTimeMillis() + 10_000;
        while (result[0] == null && System.currentTimeMillis() < end) idle();
        @SuppressWarnings("unchecked") T value = (T) result[0];
        System.out.println(name + ": HTTP " + value.getStatusCode());
        return value;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
