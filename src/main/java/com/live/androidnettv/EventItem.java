/*
 * Immutable holder for one event's display strings and its channel list, filled by the caller and
 * read by EpgAdapter to draw a group row and its children.
 */
package com.live.androidnettv;

import java.util.List;

/**
 * One event of a day: its time, title, type and status as the server sends them, and the
 * channels that show it. The channel list may be empty.
 */
public class EventItem {

    private String time;
    private String title;
    private String type;
    private String status;
    private List<ChannelItem> channels;

    public EventItem(String time, String title, String type, String status, List<ChannelItem> channels) {
        this.time = time;
        this.title = title;
        this.type = type;
        this.status = status;
        // The list is stored as given, so getChannels hands out the same list and changes made
        // through it are visible here.
        this.channels = channels;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }
}
