/*
 * Immutable pair of a country id, which channels are sorted and grouped by, and the name shown in
 * section headers; it implements Serializable.
 */
package com.live.androidnettv;

import java.io.Serializable;

public class Country implements Serializable {

    private int countryId;
    private String countryName;

    public Country(int countryId, String countryName) {
        this.countryId = countryId;
        this.countryName = countryName;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }
}
