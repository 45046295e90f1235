package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Location class holding the coordinates of a message.
 * <p>
 * The app can retrieve the location of a message using {@link
 * MessageResponse#getConversation()} and then {@link Conversation#getMessages()} and finally {@link
 * Message#getCoordinates()}.
 */
public class Location implements Serializable {

    @SerializedName("lat")
    private Double lat;

    /**
     * Kept as lng in Java but mapped to the JSON key "long".
     */
    @SerializedName("long")
    private Double lng;

    /**
     * Class used to map location coordinates coming from the back end.
     */
    public Location() {
    }

    /**
     * Class used to hold latitude and longitude coordinates of a location.
     */
    public Location(final Double latitude, final Double longitude) {
        this.lat = latitude;
        this.lng = longitude;
    }

    /**
     * Gets latitude value.
     *
     * @return latitude value.
     */
    public Double getLat() {
        return lat;
    }

    /**
     * Sets latitude value.
     */
    public void setLat(final Double lat) {
        this.lat = lat;
    }

    /**
     * Gets longitude value.
     *
     * @return longitude value.
     */
    public Double getLng() {
        return lng;
    }

    /**
     * Sets longitude value.
     */
    public void setLng(final Double lng) {
        this.lng = lng;
    }

    /**
     * True only when both latitude and longitude are non-null here and match by Double.equals. A
     * Location missing either coordinate equals no other Location.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameCoordinates = false;

        if (object.getClass() == this.getClass()) {
            Location other = (Location) object;
            if (this.lat != null && this.lat.equals(other.lat)
                    && this.lng != null && this.lng.equals(other.lng)) {
                sameCoordinates = true;
            }
        }
        return sameCoordinates;
    }
}
