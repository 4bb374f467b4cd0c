package com.obrolix.epg.interfaces;

import com.obrolix.epg.model.EPGChannel;
import com.obrolix.epg.model.EPGEvent;

import java.util.List;

/**
 * Zero-based, row-indexed source of the grid's channels and programs. Row i's channel and event
 * list share index i.
 */
public interface EPGData {
    /**
     * Called by the EPG View to get EPGChannel instance for each displayed row.
     * @param position row in the EPG grid
     * @return instance of a EPGChannel implementation.
     */
    EPGChannel getChannel(int position);
    /**
     * Returns the programs of the given channel.
     * @param channelPosition position of the channels in the grid
     * @return Events list of implementation.
     */
    List<EPGEvent> getEvents(int channelPosition);
    /**
     * Returns the program at the given cell.
     * @param channelPosition position of the channels in the grid
     * @param programPosition position of the program in the channel
     * @return the event at that cell.
     */
    EPGEvent getEvent(int channelPosition, int programPosition);
    /**
     * @return the total number of channels
     */
    int getChannelCount();
    /**
     * @return true if data is stored
     */
    boolean hasData();
}
