package io.smooch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.iptv.androidwatch.R;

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
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The chat SDK core against the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * One serializer serves every client and storage a test builds, so all of them encode and
     * parse by the same rules.
     */
    private final GsonSerializer serializer = new GsonSerializer();

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the application starts, so that its Smooch.init reaches the server.
        StandInServer.start();
        // An explicit stripe.url is kept; only when none is set does Stripe go to the chat
        // server's URL.
        if (System.getProperty("stripe.url") == null) {
            // The stand-in serves Stripe beside the chat server.
            System.setProperty("stripe.url", System.getProperty("smooch.url"));
        }
    }

    @Test
    public void appStartKeepsTheSession() {
        // The session comes from what the application's start stored, not from a call made here.
        SessionResponse session = session();
        assertNotNull(session.getAppUser().getId());
        assertEquals("standin-gcm-project", session.getApp().getGcmProject());
        assertEquals("pk_test_standin", session.getPublicKeys().getStripe());
    }

    @Test
    public void callsReachTheServerAndTheConversationHoldsTheirMessages() {
        AppUser user = session().getAppUser();
        // The conversation is later checked by index, so the order of the posts below fixes which
        // message sits where.
        AppUserApi api = new AppUserApi(client());
        io.smooch.core.model.Message text = new io.smooch.core.model.Message();
        text.setText("Is the sports channel working?");
        text.setAuthorId(user.getId());
        assertEquals(201, this.<MessageResult>await(cb -> api.postMessage(user, text, cb)).getStatusCode());
        // The bitmap is sent as an image message with the caption as metadata; the server returns
        // it as the second message with a .jpg media URL.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Map<String, Object> metadata = Collections.singletonMap("caption", "screen");
        assertEquals(201, this.<MessageResult>await(cb -> api.uploadImage(user, new Message(image, metadata), cb)).getStatusCode());
        assertEquals(200, this.<StatusResult>await(cb -> api.updatePushToken(user, "device-1", "push-1", cb)).getStatusCode());
        // After the two posts, this event leaves a third message carrying actions and marks the
        // conversation updated.
        assertTrue(this.<EventResult>await(cb -> api.postEvent(user, "opened_chat", cb)).getData().getConversationUpdated());

        ConversationResult result = await(cb -> api.getConversation(user, cb));
        assertEquals(30, result.getPollInterval());
        Conversation conversation = result.getData().getConversation();
        assertEquals(3, conversation.getMessages().size());
        assertEquals("Is the sports channel working?", conversation.getMessages().get(0).getText());
        assertEquals("screen", conversation.getMessages().get(1).getMetadata().get("caption"));
        assertTrue(conversation.getMessages().get(1).getMediaUrl().endsWith(".jpg"));
        assertEquals(1, conversation.getUnreadCount());

        // Sending the third message's first action as a postback and marking the conversation read
        // yields a fourth, agent message and an unread count of zero.
        Action postback = conversation.getMessages().get(2).getActions().get(0);
        assertEquals(200, this.<StatusResult>await(cb -> api.postAction(user, postback, cb)).getStatusCode());
        assertEquals(200, this.<StatusResult>await(cb -> api.markConversationRead(user, cb)).getStatusCode());
        conversation = this.<ConversationResult>await(cb -> api.getConversation(user, cb)).getData().getConversation();
        assertEquals("An agent will answer you here shortly.", conversation.getMessages().get(3).getText());
        assertEquals(0, conversation.getUnreadCount());
    }

    @Test
    public void localFieldStaysOutOfWhatIsSent() {
        AppUser user = session().getAppUser();
        user.setGivenName("Ana");
        user.setModified(true);
        // The update is built from the local AppUser, so the given name coming back shows the
        // request reached the server.
        AppUser answer = this.<AppUserResult>await(cb -> new AppUserApi(client()).updateAppUser(user, cb)).getData();
        // The server keeps every field it is sent; "modified" would come back had it been sent.
        assertEquals("Ana", answer.getGivenName());
        assertFalse(answer.getModified());
    }

    @Test
    public void stripeAnswersUnpaid() {
        SessionResponse session = session();
        AppUser user = session.getAppUser();
        AppUserApi api = new AppUserApi(client());
        // The event is posted so that the conversation's last message carries actions; the second
        // one is the purchase sent to Stripe below.
        assertTrue(this.<EventResult>await(cb -> api.postEvent(user, "opened_chat", cb)).getData().getConversationUpdated());
        Conversation conversation = this.<ConversationResult>await(cb -> api.getConversation(user, cb)).getData().getConversation();
        Action buy = conversation.getMessages().get(conversation.getMessages().size() - 1).getActions().get(1);

        // Stripe gets its own client without the app token, carrying only a bearer header built
        // from the session's publishable key.
        BaseApiClient stripe = new BaseApiClient(serializer, new RestClient(serializer));
        stripe.setHeaders(Collections.singletonMap("Authorization", "Bearer " + session.getPublicKeys().getStripe()));
        TokenResult token = await(cb -> new StripeApi(stripe).createToken(new CreditCard("4242424242424242", 2030, 12, "123"), cb));
        assertEquals(402, token.getStatusCode());
        assertNull(token.getData().getId());
        assertEquals(402, this.<StatusResult>await(cb -> api.postStripeCharge(user, buy, "tok_none", cb)).getStatusCode());
        assertEquals(402, this.<AppUserResult>await(cb -> api.createStripeCustomer(user, "tok_none", cb)).getStatusCode());
        assertNull(this.<StripeCustomerResult>await(cb -> api.getStripeCustomer(user, cb)).getData().getCard());
    }

    @Test
    public void modelsWithoutSomeFieldsCopyAndCompare() {
        io.smooch.core.model.Message text = new io.smooch.core.model.Message();
        // A message that never had coordinates still yields a coordinates object from its copy,
        // and that object's latitude is null.
        text.getCoordinates();
        assertNull(new io.smooch.core.model.Message(text).getCoordinates().getLat());

        Action unsent = new Action();
        assertFalse(unsent.equals(null));
        assertFalse(unsent.equals(text));
        assertFalse(unsent.equals(new Action()));
    }

    @Test
    public void initWithoutServerLogsAndKeepsNothing() {
        String url = System.getProperty("smooch.url");
        // The URL aims at port 1 on the loopback address, where the test expects no server to
        // answer.
        System.setProperty("smooch.url", "https://127.0.0.1:1");
        try {
            Smooch.init(RuntimeEnvironment.getApplication(), "unreached-app");
        } finally {
            System.setProperty("smooch.url", url);
        }
        // The failure shows only as a log line under the Smooch tag containing 408, so the test
        // waits for that line.
        idleUntil(() -> ShadowLog.getLogsForTag("Smooch").stream().anyMatch(log -> log.msg.contains("408")));
        LocalStorage storage = new LocalStorage(RuntimeEnvironment.getApplication(), serializer);
        storage.setAppId("unreached-app");
        // A LocalStorage keyed to the same app id finds no stored session, so nothing from the
        // failed start was kept.
        assertNull(storage.getInit());
    }

    /** The session that the application's start kept. */
    private SessionResponse session() {
        Application app = RuntimeEnvironment.getApplication();
        LocalStorage storage = new LocalStorage(app, serializer);
        // LocalStorage reads per app id, so the id the application started with must be set before
        // getInit can find its session.
        storage.setAppId(app.getString(R.string.smooch_id));
        idleUntil(() -> storage.getInit() != null);
        return storage.getInit();
    }

    private BaseApiClient client() {
        BaseApiClient client = new BaseApiClient(serializer, new RestClient(serializer));
        // The client takes only the host and port part of smooch.url, without scheme or path.
        client.setBaseUrl(Uri.parse(System.getProperty("smooch.url")).getEncodedAuthority());
        Map<String, String> headers = new HashMap<>();
        // The app-token header names the same app id the application started with, so calls act on
        // that app's users.
        headers.put("app-token", RuntimeEnvironment.getApplication().getString(R.string.smooch_id));
        client.setHeaders(headers);
        return client;
    }

    /** Makes the call and runs the main looper until its callback has the result. */
    private <T> T await(Consumer<ApiCallback<T>> call) {
        // A one-slot array holds the result because the callback lambda cannot assign a local
        // variable; a callback that delivers null would leave the slot empty and time out.
        Object[] result = new Object[1];
        call.accept(value -> result[0] = value);
        idleUntil(() -> result[0] != null);
        // The cast is unchecked, but each caller's type argument matches the callback type its
        // call fills.
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    private static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // Unlike StandIn.idleUntil, the condition is checked before any idling, so a condition
        // that already holds returns without running the looper, and the deadline is tested before
        // each idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
