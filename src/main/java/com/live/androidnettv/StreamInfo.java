/*
 * Holds one stream's id, URL, integer token, quality, and both plain and player-specific referer
 * and user-agent strings. It is Serializable, and toJson and fromJson round-trip only part of it:
 * playerReferer and playerCompatibility are neither written nor read. Those two fields therefore
 * come back with the values the no-arg constructor gives them.
 */
package com.live.androidnettv;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamInfo implements Serializable {
    private int streamId;
    private String url;
    private int token;
    private String quality;
    private String referer;
    private String userAgent;
    private String playerReferer;
    private String playerUserAgent;
    private String playerCompatibility;

    // Constructor with default values
    public StreamInfo() {
        // quality and playerCompatibility are not set here and stay null. fromJson builds on this
        // constructor, so any field it does not read keeps these defaults.
        this.streamId = 0;
        this.url = "";
        this.token = 0;
        this.referer = "";
        this.userAgent = "";
        this.playerReferer = "";
        this.playerUserAgent = "";
    }

    // Constructor with full initialization
    public StreamInfo(int streamId, String url, int token, String quality, String referer, String userAgent,
                      String playerReferer, String playerUserAgent, String playerCompatibility) {
        this.streamId = streamId;
        this.url = url;
        this.token = token;
        this.quality = quality;
        this.referer = referer;
        this.userAgent = userAgent;
        this.playerReferer = playerReferer;
        this.playerUserAgent = playerUserAgent;
        this.playerCompatibility = playerCompatibility;
    }

    // Getters and setters
    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getPlayerUserAgent() {
        return playerUserAgent;
    }

    public void setPlayerUserAgent(String playerUserAgent) {
        this.playerUserAgent = playerUserAgent;
    }

    public String getPlayerCompatibility() {
        return playerCompatibility;
    }

    public void setPlayerCompatibility(String playerCompatibility) {
        this.playerCompatibility = playerCompatibility;
    }

    // Method to convert object to JSON
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A round trip through fromJson needs url, referer, userAgent and playerUserAgent to be
        // non-null. put drops a key whose value is null, and fromJson reads those keys with
        // getString, which throws JSONException when a key is missing.
        json.put("streamId", streamId);
        json.put("url", url);
        json.put("token", token);
        json.put("quality", quality);
        json.put("referer", referer);
        json.put("userAgent", userAgent);
        json.put("playerUserAgent", playerUserAgent);
        return json;
    }

    // Method to reconstruct object from JSON
    public static StreamInfo fromJson(JSONObject jsonObject) throws JSONException {
        StreamInfo streamInfo = new StreamInfo();
        // getInt and getString throw JSONException for a missing key, while getInt also accepts a
        // numeric string such as "42".
        streamInfo.setStreamId(jsonObject.getInt("streamId"));
        streamInfo.setUrl(jsonObject.getString("url"));
        streamInfo.setToken(jsonObject.getInt("token"));
        // toJson leaves a null quality out, so a missing one is read back as null.
        streamInfo.setQuality(jsonObject.optString("quality", null));
        streamInfo.setReferer(jsonObject.getString("referer"));
        streamInfo.setUserAgent(jsonObject.getString("userAgent"));
        streamInfo.setPlayerUserAgent(jsonObject.getString("playerUserAgent"));
        return streamInfo;
    }

    public String getPlayerReferer() {
        return playerReferer;
    }

    public void setPlayerReferer(String playerReferer) {
        this.playerReferer = playerReferer;
    }
}
