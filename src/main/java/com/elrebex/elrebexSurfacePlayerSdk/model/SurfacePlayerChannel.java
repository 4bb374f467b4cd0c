package com.elrebex.elrebexSurfacePlayerSdk.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A channel as the TV service lists it. The field names are the JSON keys the service sends and
 * Gson writes, so a list entry can be handed back to PlayerModule.setChannel as it is.
 */
public class SurfacePlayerChannel {
    private int svcId;
    private int freq;
    private int tunerType;
    private int majorNum;
    private int minorNum;
    private String name;

    public SurfacePlayerChannel(int svcId, int freq, int tunerType, int majorNum, int minorNum, String name) {
        this.svcId = svcId;
        this.freq = freq;
        this.tunerType = tunerType;
        this.majorNum = majorNum;
        this.minorNum = minorNum;
        this.name = name;
    }

    public int getSvcId() {
        return svcId;
    }

    public ChKey getChKey() {
        return new ChKey(freq, svcId, name);
    }

    @Override
    public String toString() {
        return majorNum + "-" + minorNum + " " + name;
    }

    public static class Convertor {
        /**
         * Reads the JSON array of channels the TV service sends.
         */
        public static List<SurfacePlayerChannel> getListByJsonArrayString(String json) {
            return new Gson().fromJson(json, new TypeToken<List<SurfacePlayerChannel>>() {}.getType());
        }
    }
}
