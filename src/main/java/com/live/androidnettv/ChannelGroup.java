/*
 * Holds a named group of channels; the list given to the constructor or setter is kept as the same
 * reference that getChannels returns.
 */
package com.live.androidnettv;

import java.util.List;

public class ChannelGroup {

	private String name;
	private List<Channel> channels;

	public ChannelGroup(String name, List<Channel> channels) {
		this.name = name;
		this.channels = channels;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Channel> getChannels() {
		return channels;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}

}
