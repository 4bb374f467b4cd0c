package com.obrolix.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.obrolix.epg.interfaces.EPGClickListener;
import com.obrolix.epg.interfaces.EPGData;
import com.obrolix.epg.listener.GestureListener;
import com.obrolix.epg.model.Config;
import com.obrolix.epg.model.EPGEvent;
import com.obrolix.epg.model.Theme;
import com.obrolix.epg.ui.Cell;
import com.obrolix.epg.ui.ChannelLine;
import com.obrolix.epg.ui.TimeLine;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The programme guide: the time line on top, the channel column on the left and the programme
 * cells, drawn in content coordinates (the canvas follows the scroll position). A programme's x
 * follows Config: the programme area's left edge at scroll 0 is the lower time boundary plus the
 * time offset, and one pixel is Config.getMillisPerPixel() milliseconds. Rows are
 * Theme.ChannelLine.getHeight() tall, the selected row Theme.Cell.getSelectedHeight().
 */
public class EPG extends View {

    public EPGData epgData;
    public EPGEvent selectedEvent;
    public int selectedChannelPosition = -1;
    public int selectedRowIndex = -1;
    public EPGEvent currentFocus;
    public EPGClickListener mClickListener;
    public final Scroller mScroller;
    public int mMaxHorizontalScroll;
    public int mMaxVerticalScroll;
    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mShaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect mMeasuringRect = new Rect();
    /**
     * Loaded logos, icons and programme images by URL; the targets of loads still pending.
     */
    public final Map<String, Bitmap> mChannelImageCache = new HashMap<>();
    public final Map<String, Target> mChannelImageTargetCache = new HashMap<>();

    private final Rect mDrawingRect = new Rect();
    private final Rect mClipRect = new Rect();
    private final GestureDetector mGestureDetector;
    private final ChannelLine mChannelLine;
    private final Cell mCell;
    private final TimeLine mTimeLine;

    public EPG(Context context) {
        super(context);
        new Theme(this);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener(this));
        mChannelLine = new ChannelLine(this, mDrawingRect, mPaint);
        mCell = new Cell(this, mDrawingRect, mPaint);
        mTimeLine = new TimeLine(this, mDrawingRect, mPaint);
        setFocusable(true);
    }

    public void setEPGData(EPGData data) {
        epgData = data;
        redraw();
    }

    public void setEPGClickListener(EPGClickListener listener) {
        mClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (epgData == null || !epgData.hasData()) {
            return;
        }
        canvas.drawColor(Theme.Container.getBackgroundColor());
        mCell.drawEvents(canvas, mDrawingRect, mClipRect, mPaint);
        mTimeLine.drawTime(canvas, mDrawingRect, mPaint);
        // The channel column's background ends one column width right of this rect's left edge.
        mDrawingRect.left = getScrollX();
        mChannelLine.drawChannelListItems(canvas, mDrawingRect, mClipRect, mPaint);
        mTimeLine.drawTimeLine(canvas, mDrawingRect, mClipRect, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateMaxScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Moves a running fling on; scrollTo asks for the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        }
    }

    /**
     * Left / right move the focus along its row, up / down to the programme airing at the focused
     * one's start in the next row, which becomes the selected (expanded) row; the first press
     * focuses what airs now in the first visible row. Centre reports the focused programme.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (epgData == null || !epgData.hasData()) {
            return super.onKeyDown(keyCode, event);
        }
        int row = selectedRowIndex;
        int position = currentFocus == null ? -1 : epgData.getEvents(row).indexOf(currentFocus);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (currentFocus != null && mClickListener != null) {
                    mClickListener.onCellPress(row, position, currentFocus);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        if (currentFocus == null) {
            row = getFirstVisibleChannelPosition();
            position = Math.max(getProgramPosition(row, System.currentTimeMillis()), 0);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            position--;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            position++;
        } else {
            row += keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
            if (row < 0 || row >= epgData.getChannelCount()) {
                return true;
            }
            position = getProgramPosition(row, currentFocus.getStart());
        }
        if (position < 0 || position >= epgData.getEvents(row).size()) {
            return true;
        }
        currentFocus = epgData.getEvent(row, position);
        selectedRowIndex = row;
        calculateMaxScroll();
        // Keeps the focused programme in view: its start at the grid's left edge and its row under
        // the time line when they were out of view.
        int x = isEventVisible(currentFocus.getStart(), currentFocus.getEnd()) ? getScrollX() : getXFrom(currentFocus.getStart()) - Theme.ChannelLine.getWidth();
        int y = getTopFrom(row) - Theme.TimeLine.getHeight();
        if (y >= getScrollY() && getTopFrom(row + 1) <= getScrollY() + getHeight()) {
            y = getScrollY();
        }
        scrollTo(Math.min(Math.max(x, 0), mMaxHorizontalScroll), Math.min(Math.max(y, 0), mMaxVerticalScroll));
        invalidate();
        return true;
    }

    public void redraw() {
        calculateMaxScroll();
        invalidate();
    }

    private void calculateMaxScroll() {
        if (epgData == null) {
            return;
        }
        // Content ends at the upper time boundary and below the last row.
        mMaxHorizontalScroll = Math.max(getXFrom(Config.getTimeUpperBoundary()) - getWidth(), 0);
        mMaxVerticalScroll = Math.max(getTopFrom(epgData.getChannelCount()) - getHeight(), 0);
    }

    /**
     * Time at x pixels right of the programme area's left edge at scroll 0.
     */
    public long getTimeFrom(int x) {
        return x * Config.getMillisPerPixel() + Config.getTimeLowerBoundary() + Config.getTimeOffset();
    }

    /**
     * Content x of a time; the inverse of getTimeFrom, moved right by the channel column.
     */
    public int getXFrom(long time) {
        return (int) ((time - Config.getTimeLowerBoundary() - Config.getTimeOffset()) / Config.getMillisPerPixel()) + Theme.ChannelLine.getWidth();
    }

    /**
     * Content y of a row's top: rows start under the time line, and those below the selected row
     * move down by its extra height.
     */
    public int getTopFrom(int position) {
        int top = Theme.TimeLine.getHeight() + position * Theme.ChannelLine.getHeight();
        if (selectedRowIndex != -1 && position > selectedRowIndex) {
            top += Theme.Cell.getSelectedHeight() - Theme.ChannelLine.getHeight();
        }
        return top;
    }

    /**
     * Row at a content y, or -1 outside the rows.
     */
    public int getChannelPosition(int y) {
        for (int i = 0; i < epgData.getChannelCount(); i++) {
            if (y >= getTopFrom(i) && y < getTopFrom(i + 1)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the row's programme airing at that time (start inclusive, end exclusive), or -1.
     */
    public int getProgramPosition(int channelPosition, long time) {
        List<EPGEvent> events = epgData.getEvents(channelPosition);
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getStart() <= time && time < events.get(i).getEnd()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether a programme overlaps the times the programme area shows at the current scroll.
     */
    public boolean isEventVisible(long start, long end) {
        return start < getTimeFrom(getScrollX() + getWidth() - Theme.ChannelLine.getWidth()) && end > getTimeFrom(getScrollX());
    }

    public boolean shouldDrawTimeLine(long now) {
        return now >= getTimeFrom(getScrollX()) && now < getTimeFrom(getScrollX() + getWidth() - Theme.ChannelLine.getWidth());
    }

    public int getFirstVisibleChannelPosition() {
        return Math.max(getChannelPosition(getScrollY() + Theme.TimeLine.getHeight()), 0);
    }

    public int getLastVisibleChannelPosition() {
        int position = getChannelPosition(getScrollY() + getHeight() - 1);
        return position == -1 ? epgData.getChannelCount() - 1 : position;
    }

    /**
     * The programme area in view coordinates: right of the channel column, under the time line.
     */
    public Rect calculateProgramsHitArea() {
        return new Rect(Theme.ChannelLine.getWidth(), Theme.TimeLine.getHeight(), getWidth(), getHeight());
    }

    /**
     * Sets the rect to the logo scaled, keeping its aspect ratio, into the theme's image size (the
     * rect's size where unset or larger) and centred in the rect.
     */
    public Rect getDrawingRectForChannelImage(Rect rect, Bitmap image) {
        int boxWidth = Theme.ChannelLine.getImageWidth() > 0 ? Math.min(Theme.ChannelLine.getImageWidth(), rect.width()) : rect.width();
        int boxHeight = Theme.ChannelLine.getImageHeight() > 0 ? Math.min(Theme.ChannelLine.getImageHeight(), rect.height()) : rect.height();
        float scale = Math.min((float) boxWidth / image.getWidth(), (float) boxHeight / image.getHeight());
        int width = Math.round(image.getWidth() * scale);
        int height = Math.round(image.getHeight() * scale);
        int left = rect.centerX() - width / 2;
        int top = rect.centerY() - height / 2;
        rect.set(left, top, left + width, top + height);
        return rect;
    }
}
