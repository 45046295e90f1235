/*
 * Reports a chosen channel and its stream details to whichever class implements this interface.
 */
package com.live.androidnettv;

public interface PlayerCallback {
    void onChannelSelected(Channel channel, StreamInfo streamInfo);
}
