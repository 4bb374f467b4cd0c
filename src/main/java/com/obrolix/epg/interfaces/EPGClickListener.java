package com.obrolix.epg.interfaces;

import com.obrolix.epg.model.EPGEvent;

/**
 * Called by GestureListener after the tapped event is selected and the view redrawn.
 */
public interface EPGClickListener {
    /**
     * Notifies of clicks on programs.
     * @param channelPosition position of the channel the program is airing on
     * @param eventPosition position of the program in the channel list
     * @param event the EPGEvent that was clicked
     */
    void onCellPress(int channelPosition, int eventPosition, EPGEvent event);
}
