package com.elrebex.elrebexSurfacePlayerSdk.model;

/**
 * What the TV service needs to tune a channel: its frequency, service id and the name to show.
 */
public class ChKey {
    private final int frequency;
    private final int serviceId;
    private final String showName;

    public ChKey(int frequency, int serviceId, String showName) {
        this.frequency = frequency;
        this.serviceId = serviceId;
        this.showName = showName;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getShowName() {
        return showName;
    }
}
