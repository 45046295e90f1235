/*
 * Plain holder pairing one schedule day's name with its events; the list is kept as passed in, not
 * copied.
 */
package com.live.androidnettv;

import java.util.List;

/**
 * One day of the events schedule: its name as the server keys it ("<label>: dd-MM-yyyy") and the
 * events of that day in server order.
 */
public class EventGroup {

    private String name;
    private List<EventItem> eventItems;

    public EventGroup(String name, List<EventItem> eventItems) {
        this.name = name;
        this.eventItems = eventItems;
    }

    public String getName() {
        return name;
    }

    public List<EventItem> getEventItems() {
        return eventItems;
    }
}
