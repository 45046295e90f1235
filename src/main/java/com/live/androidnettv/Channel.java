/*
 * Serializable channel record built by ChannelHelper.loadChannels from the cached JSON: numeric
 * id, name, a sub name that is empty when absent, logo URL, its playable streams, and the Category
 * and Country it belongs to. Fields are set in the one constructor and changed only through the
 * setters. No copies are made, so the stream list passed in is the same list stored and returned.
 */
package com.live.androidnettv;

import java.io.Serializable;
import java.util.List;

public class Channel implements Serializable {

    private int channelId;
    private String name;
    private String subName;
    private String logoUrl;
    /**
     * Order follows the channel's stream array in the cache; the list is empty when that array is.
     */
    private List<StreamInfo> streams;

    /**
     * filterChannels selects channels by this category's id.
     */
    private Category category;
    private Country country;

    public Channel(int channelId, String name, String subName, String logoUrl, List<StreamInfo> streams, Category category, Country country) {
        this.channelId = channelId;
        this.name = name;
        this.subName = subName;
        this.logoUrl = logoUrl;
        this.streams = streams;
        this.category = category;
        this.country = country;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public List<StreamInfo> getStreams() {
        return streams;
    }

    public void setStreams(List<StreamInfo> streams) {
        this.streams = streams;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }
}
