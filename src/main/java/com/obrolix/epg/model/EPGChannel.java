/*
 * Holds one channel's display data and owns the mutable list of its events. addEvent appends to
 * that list in call order, and getEvents returns the list itself rather than a copy.
 * programsWithIcons is always false, because the final field is set only in the constructor.
 */
package com.obrolix.epg.model;

import com.facebook.react.bridge.ReadableArray;
import com.google.common.collect.Lists;

import java.util.List;

public class EPGChannel {
    private final List<EPGEvent> events = Lists.newArrayList();

    private final String icon;
    private final boolean programsWithIcons;
    private final String name;
    private final int number;
    private final ReadableArray icons;

    public EPGChannel(String icon, String name, int number, ReadableArray icons) {
        this.icon = icon;
        this.programsWithIcons = false;
        this.name = name;
        this.number = number;
        this.icons = icons;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isProgramsWithIcons() {
        return programsWithIcons;
    }

    public int getNumber() {
        return number;
    }

    public ReadableArray getIcons() {
        return icons;
    }

    /**
     * DataService stores this same list as a map value, so a change made through either reference
     * is seen by both.
     */
    public List<EPGEvent> getEvents() {
        return events;
    }

    /**
     * Returns the event it was given; there is no null or duplicate check, so the same event can
     * be added twice.
     */
    public EPGEvent addEvent(EPGEvent event) {
        events.add(event);
        return event;
    }
}
