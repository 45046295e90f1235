/*
 * Keeps session data in Android SharedPreferences files named after the app id, optionally
 * suffixed with the encoded user id. The JWT and the current user id live in the app-level file.
 * The init response and the conversation are stored as JSON in the user-level file. setAppId
 * should run first, since every file name starts with appId, and it reloads userId so that later
 * user-level reads and writes hit that user's file.
 */
package io.smooch.core.api;

import android.content.Context;
import android.content.SharedPreferences;

import io.smooch.core.model.Conversation;
import io.smooch.core.model.SessionResponse;
import io.smooch.core.utils.StringUtils;

public final class LocalStorage {

    public interface StorageSerializer {
        <T> T fromJson(String data, Class<T> clazz);
        String toJson(Object object);
    }

    /**
     * AppTokenLevel always maps to the file named by appId alone; UserIdLevel maps to it as well
     * until a non-empty userId is set.
     */
    private enum StorageScope {
        AppTokenLevel,
        UserIdLevel
    }

    private final Context context;
    private final StorageSerializer serializer;

    private String userId;
    private String appId;

    public LocalStorage(Context context, StorageSerializer serializer) {
        this.serializer = serializer;
        this.context = context;
    }

    // User-level values are kept in a separate preferences file per user
    private SharedPreferences getPreferences(StorageScope scope) {
        // With appId "a1" and a non-empty userId u, user scope gives "a1:" plus the encoded u. App
        // scope, or an empty userId, gives just "a1".
        String id = !scope.equals(StorageScope.AppTokenLevel) && !StringUtils.isEmpty(userId) ? appId + ":" + StringUtils.encode(userId) : appId;
        return context.getSharedPreferences(id, Context.MODE_PRIVATE);
    }

    private String readValue(String key, StorageScope scope) {
        SharedPreferences preferences = getPreferences(scope);
        return preferences.getString(key, null);
    }

    private void writeValue(String key, String value, StorageScope scope) {
        SharedPreferences preferences = getPreferences(scope);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * Only the app-level file (jwt and userId) is cleared, and the in-memory userId field is kept.
     * The user-level files remain.
     */
    public void clear() {
        SharedPreferences preferences = getPreferences(StorageScope.AppTokenLevel);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public void saveConversation(Conversation conversation) {
        writeValue("conversation", serializer.toJson(conversation), StorageScope.UserIdLevel);
    }

    public void saveInit(SessionResponse response) {
        writeValue("init", serializer.toJson(response), StorageScope.UserIdLevel);
    }

    public void saveJwt(String jwt) {
        writeValue("jwt", jwt, StorageScope.AppTokenLevel);
    }

    public SessionResponse getInit() {
        String json = readValue("init", StorageScope.UserIdLevel);
        // When nothing is stored, readValue returns null and that null is passed to the
        // serializer.
        return serializer.fromJson(json, SessionResponse.class);
    }

    public void setUserId(String userId) {
        // The field is set before the write, but the write goes to the app-level file, so the file
        // it lands in does not depend on the new id.
        this.userId = userId;
        writeValue("userId", userId, StorageScope.AppTokenLevel);
    }

    public Conversation getConversation() {
        String json = readValue("conversation", StorageScope.UserIdLevel);
        return serializer.fromJson(json, Conversation.class);
    }

    public void setAppId(String appId) {
        if (StringUtils.isEmpty(appId)) {
            // A null or empty app id is ignored, and the previous appId and userId are kept.
            return;
        }
        this.appId = appId;
        // Reloads the user id stored under the new app, so the user-level files of that app are
        // used from now on.
        userId = getUserId();
    }

    public String getJwt() {
        return readValue("jwt", StorageScope.AppTokenLevel);
    }

    public String getUserId() {
        return readValue("userId", StorageScope.AppTokenLevel);
    }
}
