/*
 * Holds one channel entry of an event, read straight from its JSON object.
 */
package com.live.androidnettv;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of an event's "channel_list": the channel name, matched against the local channels'
 * sub-names, and the event's own stream URL, which is empty when the event has none.
 */
public class ChannelItem {

    private String channelName;
    private String streamUrl;

    public ChannelItem(JSONObject channel) throws JSONException {
        // getString throws JSONException when either key is missing, so the caller gets no item
        // for an incomplete entry.
        channelName = channel.getString("channel_name");
        streamUrl = channel.getString("stream_url");
    }

    public String getChannelName() {
        return channelName;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
