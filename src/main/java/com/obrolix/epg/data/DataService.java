/*
 * Turns a React Native array of channel maps into a LinkedHashMap from each EPGChannel to its
 * event list, kept in input order. Each program map becomes an EPGEvent that is appended to its
 * channel through addEvent. The channel's own list is then stored as the map value. Any exception
 * stops parsing and is logged, and the method returns only the channels finished before the
 * failure, since a channel is put into the map after all its programs are read.
 */
package com.obrolix.epg.data;

import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.common.collect.Maps;
import com.obrolix.epg.model.EPGChannel;
import com.obrolix.epg.model.EPGEvent;

import java.util.List;
import java.util.Map;

public class DataService {
    public static Map<EPGChannel, List<EPGEvent>> createData(ReadableArray jsonArray) {
        Map<EPGChannel, List<EPGEvent>> channelEventsMap = Maps.newLinkedHashMap();
        try {
            for (int i = 0; i < jsonArray.size(); i++) {
                ReadableMap channelMap = jsonArray.getMap(i);
                EPGChannel channel = new EPGChannel(channelMap.getString("icon"), channelMap.getString("title"), channelMap.getInt("no"), channelMap.getArray("icons"));

                ReadableArray programsArray = channelMap.getArray("programs");
                for (int j = 0; j < programsArray.size(); j++) {
                    ReadableMap programMap = programsArray.getMap(j);
                    String title = programMap.getString("title");
                    // A missing description becomes "", while title and image are read without a
                    // hasKey check.
                    String description =  programMap.hasKey("description")? programMap.getString("description"):"";
                    String imageUrl = programMap.getString("image");
                    // Times arrive as int seconds and EPGEvent multiplies them by 1000, so a start
                    // of 3600 is stored as 3600000 ms.
                    long start = programMap.getInt("start");
                    long end = programMap.getInt("end");
                    // A missing catchup key counts as false.
                    boolean isCatchup = programMap.hasKey("catchup") && programMap.getBoolean("catchup");
                    EPGEvent newEvent = new EPGEvent(channel, start, end, title, description, imageUrl, isCatchup);
                    channel.addEvent(newEvent);
                }
                // The value is the same list object the channel holds, so later addEvent calls on
                // the channel also show up through the map.
                channelEventsMap.put(channel, channel.getEvents());
            }
        } catch (Exception e) {
            Log.e("READING_DATA_ERR", e.getMessage());
        }
        return channelEventsMap;
    }
}
