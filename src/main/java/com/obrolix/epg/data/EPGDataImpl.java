/*
 * Read-only EPGData backed by two parallel lists that are filled from the map once, at
 * construction. Channels come from keySet and event lists from values, in the map's iteration
 * order, so index i in both lists refers to the same channel. Positions past the end are clamped
 * to the last element rather than rejected.
 */
package com.obrolix.epg.data;

import com.google.common.collect.Lists;
import com.obrolix.epg.interfaces.EPGData;
import com.obrolix.epg.model.EPGChannel;
import com.obrolix.epg.model.EPGEvent;

import java.util.List;
import java.util.Map;

public class EPGDataImpl implements EPGData{

    private final List<EPGChannel> channels = Lists.newArrayList();
    private final List<List<EPGEvent>> events = Lists.newArrayList();

    public EPGDataImpl(Map<EPGChannel, List<EPGEvent>> channelEventsMap) {
        channels.addAll(channelEventsMap.keySet());
        events.addAll(channelEventsMap.values());
    }

    @Override
    public EPGChannel getChannel(int position) {
        // With 5 channels, position 7 becomes 4; negative positions are not adjusted, and with no
        // channels the index becomes -1 and get throws, so hasData should be checked first.
        if (channels.size() <= position) {
            position = channels.size() - 1;
        }
        return channels.get(position);
    }

    @Override
    public List<EPGEvent> getEvents(int channelPosition) {
        if (events.size() <= channelPosition) {
            channelPosition = events.size() - 1;
        }
        return events.get(channelPosition);
    }

    @Override
    public EPGEvent getEvent(int channelPosition, int programPosition) {
        if (events.size() <= channelPosition) {
            channelPosition = events.size() - 1;
        }
        // The program index is clamped against the list of the channel picked after the channel
        // clamp.
        if (events.get(channelPosition).size() <= programPosition) {
            programPosition = events.get(channelPosition).size() - 1;
        }
        return events.get(channelPosition).get(programPosition);
    }

    @Override
    public int getChannelCount() {
        return channels.size();
    }

    @Override
    public boolean hasData() {
        return !channels.isEmpty();
    }

}
