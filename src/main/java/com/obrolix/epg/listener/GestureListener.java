/*
 * Turns touch gestures into actions on an EPG view by reading and writing its fields directly. A
 * down press clears the selection and stops any running fling. A single tap maps its coordinates
 * to a channel and a program, marks that program as selected and notifies the click listener.
 * Scroll and fling move the view while keeping the offsets between zero and the view's maximum
 * horizontal and vertical scroll.
 */
package com.obrolix.epg.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obrolix.epg.EPG;

/*
 * Internal class implementing Android's gesture callback.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final EPG mEPG;

    public GestureListener(EPG epg) {
        super();
        mEPG = epg;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Cleared on every press, so a tap that misses all programs leaves nothing selected.
        mEPG.selectedEvent = null;

        if (!mEPG.mScroller.isFinished()) {
            mEPG.mScroller.forceFinished(true);
        }

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Channel rows are found in content coordinates, so the vertical scroll offset is added to
        // the touch y.
        final int scrolledY = mEPG.getScrollY() + y;

        final int channelPosition = mEPG.getChannelPosition(scrolledY);

        if(channelPosition != -1) {

            if (mEPG.mClickListener != null) {
                if (mEPG.calculateProgramsHitArea().contains(x, y)) {
                    // The hit test uses view coordinates, but the time uses content coordinates:
                    // with scrollX 300, tap x 250 and area left 100, xIndent is 450.
                    final int xIndent = mEPG.getScrollX() + x - mEPG.calculateProgramsHitArea().left;
                    final int eventPosition = mEPG.getProgramPosition(channelPosition, mEPG.getTimeFrom(xIndent));

                    if (eventPosition != -1) {
                        // Selection and redraw happen before onCellPress, so the listener runs
                        // while the view already shows the new selection.
                        mEPG.selectedEvent = mEPG.epgData.getEvent(channelPosition, eventPosition);
                        mEPG.selectedChannelPosition = channelPosition;
                        mEPG.redraw();
                        mEPG.mClickListener.onCellPress(channelPosition, eventPosition, mEPG.epgData.getEvent(channelPosition, eventPosition));
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        int dX = (int) distanceX;
        int dY = (int) distanceY;

        final int oldX = mEPG.getScrollX();
        final int oldY = mEPG.getScrollY();

        // Check horizontal borders
        if (oldX + dX < 0) {
            // With oldX 40 and distanceX -100, dX becomes -40 and the view stops exactly at 0.
            dX = -oldX;
        }

        // Check vertical borders
        if (oldY + dY < 0) {
            dY = -oldY;
        }

        if (oldX + dX > mEPG.mMaxHorizontalScroll) {
            // With a maximum of 1000, oldX 950 and dX 80, dX becomes 50.
            dX = mEPG.mMaxHorizontalScroll - oldX;
        }

        if (oldY + dY > mEPG.mMaxVerticalScroll) {
            dY = mEPG.mMaxVerticalScroll - oldY;
        }

        mEPG.scrollBy(dX, dY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        // Velocities are negated because scroll offsets grow opposite to the finger's motion; the
        // fling uses the same 0 to maximum bounds as onScroll.
        mEPG.mScroller.fling(mEPG.getScrollX(), mEPG.getScrollY(), -(int) velocityX, -(int) velocityY, 0, mEPG.mMaxHorizontalScroll, 0, mEPG.mMaxVerticalScroll);

        mEPG.redraw();
        return true;
    }
}
