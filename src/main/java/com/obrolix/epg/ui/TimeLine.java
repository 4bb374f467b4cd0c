/*
 * Draws the time header above the programme grid: one rounded, optionally bordered box per hour
 * with its label, a plain block above the channel column, a rule under the header, and a vertical
 * current-time marker. X positions come from the EPG's time-to-x mapping, so labels scroll with
 * the grid, while top edges follow scroll Y, so the header stays pinned to the top. drawTimeLine
 * ends by calling the day-indicator and bottom-stroke methods; drawTime is called separately. The
 * constructor fixes the length of the visible span once from the theme widths.
 */
package com.obrolix.epg.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.obrolix.epg.EPG;
import com.obrolix.epg.EPGUtil;
import com.obrolix.epg.FontCache;
import com.obrolix.epg.model.Config;
import com.obrolix.epg.model.Theme;

public class TimeLine {

    /**
     * Holds milliseconds, not hours: the time span visible to the right of the channel column.
     */
    public int HOURS_IN_VIEWPORT_MILLIS;
    public int SCREEN_WIDTH_PX;
    public static final int MILLIS_IN_MINUTE = 60000;
    public static final int TIME_LABEL_SPACING_MILLIS = 3600000;                        // 1 hr in ms, given to get all spacing between hrs
    /**
     * Static and read from Config once when the class is loaded, so later Config changes do not
     * reach it.
     */
    public static int PIXELS_PER_MIN = Config.getWidthPerMinute();
    private final EPG mEPG;

    public TimeLine(EPG epg, Rect rect, Paint paint) {
        SCREEN_WIDTH_PX = Theme.Container.getWidth();                         //total width of epg
        // Minutes are truncated before converting to ms. Example: width 1920, channel column 320
        // and 4 px per minute give 400 minutes, or 24,000,000 ms. A zero width per minute throws
        // ArithmeticException.
        HOURS_IN_VIEWPORT_MILLIS = ((SCREEN_WIDTH_PX - Theme.ChannelLine.getWidth()) / PIXELS_PER_MIN) * MILLIS_IN_MINUTE;
        mEPG = epg;
    }

    public void setFont(Paint mPaint, String fontStyle, String fontFamily) {
        if (fontFamily != null) {
            Typeface typeface = FontCache.get(fontFamily, fontStyle, mEPG.getContext());
            if (typeface != null) {
                mPaint.setTypeface(typeface);
            }
        }
    }

    public void drawTimeLine(Canvas canvas, Rect mDataRect, Rect mClipRect, Paint paint) {
        mDataRect.left = mEPG.getScrollX() + Theme.ChannelLine.getWidth();
        mDataRect.top = mEPG.getScrollY();
        mDataRect.right = mDataRect.left + mEPG.getWidth();
        mDataRect.bottom = mDataRect.top + Theme.TimeLine.getHeight();

        mClipRect.left = mEPG.getScrollX() + Theme.ChannelLine.getWidth();
        mClipRect.top = mEPG.getScrollY();
        mClipRect.right = mEPG.getScrollX() + mEPG.getWidth();
        mClipRect.bottom = mClipRect.top + Theme.TimeLine.getHeight();

        // The clip cuts off hour boxes that start left of the channel column. It is restored
        // before the day indicator so that block can draw over the column.
        canvas.save();
        canvas.clipRect(mClipRect);

        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(mDataRect, paint);

        paint.setColor(Theme.TimeLine.getTextColor());
        paint.setTextSize(Theme.TimeLine.getTextSize());
        setFont(paint, "normal", Theme.TimeLine.getFontFamily());

        // Starting at -1 draws the hour that begins before the visible left edge but is still partly
        // on screen. With 24,000,000 ms this draws labels -1 to 6, eight in all.
        for (int i = -1; i <= HOURS_IN_VIEWPORT_MILLIS / TIME_LABEL_SPACING_MILLIS; i++) {

            long intervalTimeMillis = mEPG.getTimeFrom(mEPG.getScrollX()) + (i * (long) TIME_LABEL_SPACING_MILLIS);
            // Adding half an hour and then dividing and multiplying rounds to the nearest whole
            // hour since the epoch. Example: 9:40 becomes 10:10 and is floored to 10:00.
            intervalTimeMillis += TIME_LABEL_SPACING_MILLIS/2;                                 //round the time to the nearest hour
            intervalTimeMillis = TIME_LABEL_SPACING_MILLIS * (intervalTimeMillis / TIME_LABEL_SPACING_MILLIS);

            // The box is shrunk vertically for drawing and grown back further down, so each pass
            // starts from the full header height; without that it would shrink on every pass.
            mDataRect.top += Theme.TimeLine.padding;
            mDataRect.bottom -= Theme.TimeLine.padding;
            mDataRect.left = mEPG.getXFrom(intervalTimeMillis);
            // Ending one padding before the next hour leaves a gap between boxes.
            mDataRect.right = mEPG.getXFrom(intervalTimeMillis + TIME_LABEL_SPACING_MILLIS) - Theme.TimeLine.padding;
            paint.setColor(Theme.TimeLine.getBackgroundColor());
            canvas.drawRoundRect(new RectF(mDataRect), Theme.TimeLine.borderRadius, Theme.TimeLine.borderRadius, paint);

            if (Theme.TimeLine.borderWidth > 0) {
                mEPG.mStrokePaint.setStrokeWidth(Theme.TimeLine.borderWidth);
                mEPG.mStrokePaint.setColor(Theme.TimeLine.borderColor);
                canvas.drawRoundRect(new RectF(mDataRect), Theme.TimeLine.borderRadius, Theme.TimeLine.borderRadius, mEPG.mStrokePaint);
            }
            paint.setColor(Theme.TimeLine.getTextColor());
            mDataRect.top -= Theme.TimeLine.padding;
            mDataRect.bottom += Theme.TimeLine.padding;
            //draw text
            canvas.drawText(EPGUtil.getShortTime(intervalTimeMillis, false, false),
                    mEPG.getXFrom(intervalTimeMillis) + Theme.TimeLine.marginHorizontal,
                    mDataRect.top + ((mDataRect.bottom - mDataRect.top) / 2.0f + Theme.TimeLine.getTextSize() / 2.0f), paint);
        }

        canvas.restore();

        // draw day indicator above the channel column
        drawTimeLineDayIndicator(canvas, mDataRect, mClipRect, paint);

        // draw timeline bottom line
        drawTimeLineBottomStroke(canvas, mDataRect, mClipRect, paint);

    }

    /**
     * Fills the header's height over the channel column with the timeline background. It runs
     * after the clip is restored, so it is not cut off.
     */
    public void drawTimeLineDayIndicator(Canvas canvas, Rect mDataRect, Rect mClipRect, Paint paint) {
        mDataRect.left = mEPG.getScrollX();
        mDataRect.top = mEPG.getScrollY();
        mDataRect.right = mDataRect.left + Theme.ChannelLine.getWidth();
        mDataRect.bottom = mDataRect.top + Theme.TimeLine.getHeight();

        paint.setColor(Theme.TimeLine.getBackgroundColor());
        canvas.drawRect(mDataRect, paint);
    }

    public void drawTimeLineBottomStroke(Canvas canvas, Rect mDataRect, Rect mClipRect, Paint paint) {
        mDataRect.left = mEPG.getScrollX();
        mDataRect.top = mEPG.getScrollY() + Theme.TimeLine.getHeight();
        mDataRect.right = mDataRect.left + mEPG.getWidth();
        // The rect has zero height at the header's bottom edge, so what shows depends on the
        // passed paint's style. The stroke width set here stays on that paint after return.
        mDataRect.bottom = mDataRect.top;
        paint.setStrokeWidth(Theme.TimeLine.borderWidth);
        paint.setColor(Theme.Container.getBackgroundColor());
        canvas.drawRect(mDataRect, paint);
    }

    public void drawTime(Canvas canvas, Rect mTimeLineStartMarkerRect, Paint paint) {
        long currentMillis = System.currentTimeMillis();
        // draw the current-time marker only when it should be shown
        if (mEPG.shouldDrawTimeLine(currentMillis)) {
            mTimeLineStartMarkerRect.left = mEPG.getXFrom(currentMillis);
            mTimeLineStartMarkerRect.top = mEPG.getScrollY() + Theme.TimeLine.getHeight();
            mTimeLineStartMarkerRect.right = mTimeLineStartMarkerRect.left + Theme.Marker.getWidth();
            mTimeLineStartMarkerRect.bottom = mTimeLineStartMarkerRect.top + mEPG.getHeight();
            paint.setColor(Theme.Marker.getBackgroundColor());
            canvas.drawRect(mTimeLineStartMarkerRect, paint);
        }
    }

}
