/*
 * Turns app-user operations into HTTP calls through a shared BaseApiClient, which adds its base
 * URL and headers and hands each call to its RequestSender. Each public method builds a body (a
 * HashMap, a multipart form, or the AppUser itself for the PATCH) and formats the endpoint path
 * with the user's display id. It then passes an anonymous ResponseHandler, which wraps the status
 * code, the headers and, for most calls, a body decoded by the client's serializer into a typed
 * result. That result is delivered only to a non-null callback. Some methods call checkUser first
 * and send nothing when the user is null.
 */
package io.smooch.core.api;

import android.graphics.Bitmap;
import android.util.Log;

import io.smooch.core.Message;
import io.smooch.core.MessageType;
import io.smooch.core.model.Action;
import io.smooch.core.model.AppUser;
import io.smooch.core.model.ConversationResponse;
import io.smooch.core.model.ConversationUpdate;
import io.smooch.core.model.MessageResponse;
import io.smooch.core.model.PaymentDetails;
import io.smooch.core.model.SessionResponse;
import io.smooch.core.model.response.AppUserResult;
import io.smooch.core.model.response.ConversationResult;
import io.smooch.core.model.response.EventResult;
import io.smooch.core.model.response.InitResult;
import io.smooch.core.model.response.MessageResult;
import io.smooch.core.model.response.StatusResult;
import io.smooch.core.model.response.StripeCustomerResult;
import io.smooch.core.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Calls the chat server: initSession under /v1/init, the app-user endpoints under a path built
 * from the user's display id. Results reach the callback with status and headers; a null callback
 * means the response is dropped.
 */
public class AppUserApi {

    /**
     * Content type of the JPEG part that uploadImage builds from the message bitmap.
     */
    private final static MediaType jpegMediaType = MediaType.parse("image/jpeg");

    /**
     * Shared client: every request goes through its base URL and headers, and each response body
     * is decoded with its serializer.
     */
    private final BaseApiClient api;

    public AppUserApi(BaseApiClient api) {
        this.api = api;
    }

    /**
     * Returns false and logs the name of the calling operation when the user is null, so the
     * caller skips the request; otherwise returns true without logging.
     */
    private boolean checkUser(AppUser user, String method) {
        if(user == null) {
            Log.e("SmoochApiClient", "Attempted to call " + method + " with null user. Ignoring!");
        }
        return user != null;
    }

    /**
     * Falls back to 0 when the headers map is null, the header is missing or empty, or the value
     * is not a plain integer: "30" gives 30, "-5" gives -5, and "30s" gives 0 because the
     * NumberFormatException is swallowed.
     */
    protected int parsePollInterval(Map<String, String> headers) {
        if (headers != null) {
            String interval = headers.get("Poll-Interval");
            if (!StringUtils.isEmpty(interval)) {
                try {
                    return Integer.parseInt(interval);
                } catch (NumberFormatException ignored ) { }
            }
        }
        return 0;
    }

    /**
     * Compresses the bitmap to JPEG at quality 75 in memory and sends it as a file part named
     * source, beside a fixed role field. The message must carry an image, since compress is called
     * on it directly.
     */
    public void uploadImage(AppUser appUser, Message message, final ApiCallback<MessageResult> callback) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        message.getImage().compress(Bitmap.CompressFormat.JPEG, 75, stream);
        byte[] data = stream.toByteArray();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("role", "appUser")
                .addFormDataPart("source", "smooch-image.jpg", RequestBody.create(jpegMediaType, data));

        if (message.getMetadata() != null) {
            // The metadata part has no file name, so it goes out as a plain form field whose body
            // is the serializer's JSON text.
            builder.addFormDataPart("metadata", null, RequestBody.create(MediaType.parse("application/json"), api.serializer.toJson(message.getMetadata())));
        }

        MultipartBody body = builder.build();

        BaseApiClient.ResponseHandler responseHandler = new BaseApiClient.ResponseHandler() {
            public void onResponse(int statusCode, Map<String, String> headers, String json) {
                if (callback != null) {
                    callback.onResult(new MessageResult(statusCode, headers, api.serializer.fromJson(json, MessageResponse.class)));
                }
            }
        };

        // The format is passed explicitly because the three-argument post defaults to JSON.
        api.post(String.format("/v1/appusers/%s/conversation/images", appUser.getDisplayUserId()), body, responseHandler, BaseApiClient.BodyFormat.MULTIPART_FORM_DATA);
    }

    public void getConversation(final AppUser appUser, final ApiCallback<ConversationResult> callback) {
        Map<String, Object> data = new HashMap<>();

        // Sends a GET with no query parameters. Only this call and updateAppUser attach a poll
        // interval to their result.
        if (checkUser(appUser, "getConversation")) {
            api.get(String.format("/v1/appusers/%s/conversation", appUser.getDisplayUserId()), data, new BaseApiClient.ResponseHandler() {
                @Override
                public void onResponse(int statusCode, Map<String, String> headers, String json) {
                    if (callback != null) {
                        ConversationResult response = new ConversationResult(statusCode, headers, api.serializer.fromJson(json, ConversationResponse.class));
                        // The interval comes from the response header, not the body, and is set
                        // before the callback so that the receiver gets both together.
                        response.setPollInterval(parsePollInterval(headers));
                        callback.onResult(response);
                    }
                }
            });
        }
    }

    /**
     * Sends only the action id. The result carries status and headers, and any response body is
     * ignored.
     */
    public void postAction(AppUser appUser, Action action, final ApiCallback<StatusResult> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("actionId", action.getId());

        api.post(String.format("/v1/appusers/%s/conversation/postback", appUser.getDisplayUserId()), data, new BaseApiClient.ResponseHandler() {
            @Override
            public void onResponse(int statusCode, Map<String, String> headers, String json) {
                if (callback != null) {
                    callback.onResult(new StatusResult(statusCode, headers));
                }
            }
        });
    }

    public void postStripeCharge(AppUser appUser, Action action, String token, final ApiCallback<StatusResult> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("actionId", action.getId());

        // A null or empty token is left out, so the server then gets only the action id.
        if (!StringUtils.isEmpty(token)) {
            data.put("token", token);
        }

        // checkUser logs "stripeCharge" here, not this method's name.
        if (checkUser(appUser, "stripeCharge")) {
            api.post(String.format("/v1/appusers/%s/stripe/transaction", appUser.getDisplayUserId()), data, new BaseApiClient.ResponseHandler() {
                @Override
                public void onResponse(int statusCode, Map<String, String> headers, String json) {
                    if (callback != null) {
                        callback.onResult(new StatusResult(statusCode, headers));
                    }
                }
            });
        }
    }

    public void postMessage(AppUser appUser, final io.smooch.core.model.Message message, final ApiCallback<MessageResult> callback) {
        Map<String, Object> data = new HashMap<>();

        // Computed once and reused below. A null type gives false, because equals is called on the
        // enum's value.
        final boolean isLocation = MessageType.Location.getValue().equals(message.getType());

        // authorId and text are always put, even when null, though the JSON leaves a null value
        // out. role is always "appUser".
        data.put("authorId", message.getAuthorId());
        data.put("text", message.getText());

        data.put("role", "appUser");

        // The type key is omitted, not set to null, when the message has no type.
        if (message.getType() != null) {
            data.put("type", message.getType());
        }

        // Coordinates are sent only for location messages, even if a message of another type
        // carries them.
        if (isLocation && message.getCoordinates() != null) {
            data.put("coordinates", message.getCoordinates());
        }

        if (message.getPayload() != null) {
            data.put("payload", message.getPayload());
        }

        if (message.getMetadata() != null) {
            data.put("metadata", message.getMetadata());
        }

        // The three-argument post sends this map with the default JSON format.
        api.post(String.format("/v1/appusers/%s/conversation/messages", appUser.getDisplayUserId()), data, new BaseApiClient.ResponseHandler() {
            public void onResponse(int statusCode, Map<String, String> headers, String json) {
                if (callback != null) {
                    callback.onResult(new MessageResult(statusCode, headers, api.serializer.fromJson(json, MessageResponse.class)));
                }
            }
        });
    }

    public void postEvent(AppUser appUser, String name, final ApiCallback<EventResult> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);

        if (checkUser(appUser, "postEvent")) {
            // The response body is decoded as a ConversationUpdate for the EventResult.
            api.post(String.format("/v1/appusers/%s/events", appUser.getDisplayUserId()), data, new BaseApiClient.ResponseHandler() {
                @Override
                public void onResponse(int statusCode, Map<String, String> headers, String json) {
                    if (callback != null) {
                        callback.onResult(new EventResult(statusCode, headers, api.serializer.fromJson(json, ConversationUpdate.class)));
                    }
                }
            });
        }
    }

    public void updatePushToken(AppUser appUser, String deviceId, String deviceToken, final ApiCallback<StatusResult> callback) {
        Map<String, Object> data = new HashMap<>();
        // Both device fields are put even when null, unlike the optional fields in postMessage.
        data.put("deviceId", deviceId);
        data.put("token", deviceToken);

        if (checkUser(appUser, "updatePushToken")) {
            api.post(String.format("/v1/appusers/%s/pushToken", appUser.getDisplayUserId()), data, new BaseApiClient.ResponseHandler() {
                @Override
                public void onResponse(int statusCode, Map<String, String> headers, String json) {
                    if (callback != null) {
                        callback.onResult(new StatusResult(statusCode, headers));
                    }
                }
            });
        }
    }

    /**
     * The only call not tied to an AppUser. The device info always goes under device, and userId
     * is added only when it is non-empty, so an anonymous session sends the device alone.
     */
    public void initSession(String userId, Map<String, Object> deviceInfo, final ApiCallback<InitResult> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("device", deviceInfo);

        if (!StringUtils.isEmpty(userId)) {
            data.put("userId", userId);
        }

        api.post("/v1/init", data, new BaseApiClient.ResponseHandler() {
            @Override
            public void onResponse(int statusCode, Map<String, String> headers, String json) {
                if (callback != null) {
                    callback.onResult(new InitResult(statusCode, headers, api.serializer.fromJson(json, SessionResponse.class)));
                }
            }
        });
    }

    public void updateAppUser(AppUser appUser, final ApiCallback<AppUserResult> callback) {
        if (checkUser(appUser, "updateAppUser")) {
            // The AppUser object itself is the PATCH body, passed to the request sender as is with
            // the default JSON format.
            api.patch(String.format("/v1/appusers/%s", appUser.getDisplayUserId()), appUser, new BaseApiClient.ResponseHandler() {
                @Override
                public void onResponse(int statusCode, Map<String, String> headers, String json) {
                    if (callback != null) {
                        AppUserResult response = new AppUserResult(statusCode, headers, api.serializer.fromJson(json, AppUser.class));
                        response.setPollInterval(parsePollInterval(headers));
                        callback.onResult(response);
                    }
                }
            });
        }
    }

    public void createStripeCustomer(AppUser appUser, String token, final ApiCallback<AppUserResult> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);

        api.post(String.format("/v1/appusers/%s/stripe/customer", appUser.getDisplayUserId()), data, new BaseApiClient.ResponseHandler() {
            @Override
            public void onResponse(int statusCode, Map<String, String> headers, String json) {
                // The body is decoded even when callback is null; only delivery depends on the
                // callback.
                AppUserResult response = new AppUserResult(statusCode, headers, api.serializer.fromJson(json, AppUser.class));
                if (callback != null) {
                    callback.onResult(response);
                }
            }
        });
    }

    public void getStripeCustomer(AppUser appUser, final ApiCallback<StripeCustomerResult> callback) {
        Map<String, Object> data = new HashMap<>();

        // Same path as createStripeCustomer, but sent as a GET with no query parameters instead of
        // a posted token.
        api.get(String.format("/v1/appusers/%s/stripe/customer", appUser.getDisplayUserId()), data, new BaseApiClient.ResponseHandler() {
            @Override
            public void onResponse(int statusCode, Map<String, String> headers, String json) {
                // This decodes PaymentDetails, while createStripeCustomer decodes an AppUser from
                // the same path.
                StripeCustomerResult response = new StripeCustomerResult(statusCode, headers, api.serializer.fromJson(json, PaymentDetails.class));
                if (callback != null) {
                    callback.onResult(response);
                }
            }
        });
    }

    public void markConversationRead(AppUser appUser, final ApiCallback<StatusResult> callback) {
        Map<String, Object> data = new HashMap<>();

        // Posts an empty map as the body; only status and headers are returned.
        api.post(String.format("/v1/appusers/%s/conversation/read", appUser.getDisplayUserId()), data, new BaseApiClient.ResponseHandler() {
            @Override
            public void onResponse(int statusCode, Map<String, String> headers, String json) {
                if (callback != null) {
                    callback.onResult(new StatusResult(statusCode, headers));
                }
            }
        });
    }
}
