/*
 * Represents one program whose start and end are stored in milliseconds, converted from the
 * seconds passed to the constructor. It also carries display text, an image reference, a catch-up
 * flag and a random id. isLive and isPast read the current clock on each call, so their results
 * change over time without any setter.
 */
package com.obrolix.epg.model;

import java.util.UUID;

public class EPGEvent {

    private EPGChannel channel;

    private final long start;
    private final long end;

    private String id;
    private String name;
    private String description;
    private final String image;
    private final boolean isCatchup;

    /**
     * Public, so direct writes bypass setSelected.
     */
    public boolean selected;
    /**
     * Zero until setImageWidthWithAspectRatio is called.
     */
    private int imageWidthWithAspectRatio;

    public EPGEvent(EPGChannel channel, long start, long end, String name, String description, String image, Boolean isCatchup) {
        this.channel = channel;
        // A start of 3600 seconds is stored as 3600000 ms, the unit that isLive and isPast compare
        // against.
        this.start = start * 1000;
        this.end = end * 1000;
        this.name = name;
        this.description = description;
        this.image = image;
        // A null isCatchup throws NullPointerException on unboxing; DataService passes a
        // primitive, so that path cannot hit it.
        this.isCatchup = isCatchup;
        // A new UUID without its four hyphens gives 32 uppercase hex characters, so the same input
        // data yields different ids on each load.
        this.id = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        // A null name or image is returned as "", but getDescription can still return null.
        return name != null ? name : "";
    }

    public String getImage() {
        return image != null ? image : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public Boolean isCatchup() {
        return isCatchup;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public EPGChannel getChannel() {
        return channel;
    }

    public void setChannel(EPGChannel channel) {
        this.channel = channel;
    }

    public boolean isLive() {
        long now = System.currentTimeMillis();
        // Both bounds are inclusive: with start 1000 and end 5000 ms, at now 5000 isLive is true
        // and isPast is still false, and isPast turns true at 5001.
        return now >= start && now <= end;
    }

    public boolean isPast() {
        long unixTime = System.currentTimeMillis();
        return unixTime > end;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getImageWidthWithAspectRatio() {
        return imageWidthWithAspectRatio;
    }

    public void setImageWidthWithAspectRatio(int imageWidthWithAspectRatio) {
        this.imageWidthWithAspectRatio = imageWidthWithAspectRatio;
    }
}
