/*
 * Draws the channel column pinned to the visible left edge of the EPG view: a background strip,
 * then one rounded card per visible row with a logo, a title and optional small icons.
 * drawChannelListItems fills the strip and calls drawChannelItem for each visible row.
 * drawChannelItem reuses one caller-supplied Rect, rewriting its edges in turn for the card, the
 * logo, the title and the icons, so each step starts from what the step before left in it. Logos
 * and icons are read from the EPG's bitmap cache by URL. On a miss, a Picasso Target is stored in
 * the EPG's pending-target map and the load is started; when the bitmap arrives it is cached and
 * the view redrawn, so the image shows on a later frame.
 */
package com.obrolix.epg.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obrolix.epg.EPG;
import com.obrolix.epg.EPGUtil;
import com.obrolix.epg.FontCache;
import com.obrolix.epg.model.Config;
import com.obrolix.epg.model.Theme;

import java.util.Objects;

public class ChannelLine {

    /**
     * The view whose scroll offsets, row geometry, bitmap caches and shared paints every draw here
     * reads and writes.
     */
    private final EPG mEPG;

    /**
     * The rect and paint arguments are not kept; each draw method receives its own.
     */
    public ChannelLine(EPG epg, Rect rect, Paint paint) {
        mEPG = epg;
    }

    /**
     * The paint keeps its current typeface when the family is null or FontCache returns null.
     */
    public void setFont(Paint mPaint, String fontStyle, String fontFamily) {
        if (fontFamily != null) {
            Typeface typeface = FontCache.get(fontFamily, fontStyle, mEPG.getContext());
            if (typeface != null) {
                mPaint.setTypeface(typeface);
            }
        }
    }


    /**
     * The strip covers the visible area from the scroll offsets down one view height. Its right
     * edge is measured from the left of the rect passed in, and that same rect is then reused as
     * scratch for every row.
     */
    public void drawChannelListItems(Canvas canvas, Rect rect, Rect mClipRect, Paint paint) {
        mClipRect.left = mEPG.getScrollX();
        mClipRect.top = mEPG.getScrollY();
        mClipRect.right = rect.left + Theme.ChannelLine.getWidth();
        mClipRect.bottom = mClipRect.top + mEPG.getHeight();

        paint.setColor(Theme.Container.getBackgroundColor());
        canvas.drawRect(mClipRect, paint);

        int startingIndex = mEPG.getFirstVisibleChannelPosition();
        int endingIndex = mEPG.getLastVisibleChannelPosition();
        // Both bounds are inclusive, so the first and last visible rows are each drawn.
        for (int i = startingIndex; i <= endingIndex; i++) {
            drawChannelItem(canvas, i, rect);
        }
    }

    private void drawChannelItem(Canvas canvas, int row, Rect rect) {
        rect.top = mEPG.getTopFrom(row) + Theme.ChannelLine.getPadding();
        rect.left = mEPG.getScrollX();
        rect.right = rect.left + Theme.ChannelLine.getWidth() - Theme.ChannelLine.getPadding();

        // The selected row's card takes the cell's selected height and other rows take the channel
        // line height, both less one padding.
        if (row == mEPG.selectedRowIndex) {
            rect.bottom = rect.top + Theme.Cell.getSelectedHeight() - Theme.ChannelLine.getPadding();
        } else {
            rect.bottom = rect.top + Theme.ChannelLine.getHeight() - Theme.ChannelLine.getPadding();
        }

        mEPG.mPaint.setColor(Theme.ChannelLine.getBackgroundColor());
        // Corner radii are fixed at 10 whatever the theme says.
        canvas.drawRoundRect(new RectF(rect), 10, 10, mEPG.mPaint);

        // Stays 0 when no logo is drawn, so the side-by-side title then starts one padding from
        // the column edge instead of after the logo.
        int imageWidth = 0;

        String imageURL = mEPG.epgData.getChannel(row).getIcon();

        if (mEPG.mChannelImageCache.containsKey(imageURL)) {

            Bitmap icon = mEPG.mChannelImageCache.get(imageURL);

            // The returned rect replaces the card rect, and all later logo moves act on it.
            rect = mEPG.getDrawingRectForChannelImage(rect, icon);

            if (row == mEPG.selectedRowIndex && Config.getExpandOnFocus()) {
                // Example: selected height 120 and line height 80 give an increment of 10; for a
                // 100 by 50 logo the sideways increment is 10 × 0.5 = 5, so the logo grows to 110
                // by 70 around its centre.
                int top_vertical_increment = (Theme.Cell.getSelectedHeight() - Theme.ChannelLine.getHeight()) / 4;
                int horizontal_increment = (int) (top_vertical_increment * ((float) (rect.bottom - rect.top) / (rect.right - rect.left)));
                rect.top = rect.top - top_vertical_increment;
                rect.bottom = rect.bottom + top_vertical_increment;
                rect.left = rect.left - horizontal_increment;
                rect.right = rect.right + horizontal_increment;
            }

            // The logo goes above the title when the collapsed position is "above" or the row is
            // expanded by focus. Otherwise, with titles on it is placed to one side, and with
            // titles off it is centred.
            if (Theme.ChannelLine.isTitleEnabled() && (
                    Objects.equals(Config.getChannelLogoPositionCollapsed(), "above") ||
                            (row == mEPG.selectedRowIndex && Config.getExpandOnFocus()))) {          // expand logo size if within focus

                boolean rowSelected = (row == mEPG.selectedRowIndex && Config.getExpandOnFocus());

                int height = rect.bottom-rect.top;
                int vertical_padding = ((rowSelected?Theme.Cell.getSelectedHeight():Theme.ChannelLine.getHeight())-height)/4;         // 4 since it has to be symmetrical (half padding in layout) | 2 for top, 2 for bottom
                rect.top = rect.top - vertical_padding;
                // Both edges move by the same amount, so the logo is lifted without being resized.
                // Example: a 60 px logo in an 80 px line gives a padding of 5 and a 5 px lift.
                rect.bottom = rect.bottom - vertical_padding;

                //centre logo on above, but not in-focus
                if (!rowSelected) {
                    // An unfocused "above" logo is shrunk to leave room for the title below.
                    // Example: font size 20 gives 22; for a 40 tall, 80 wide logo the top and
                    // bottom each move in 22 and the sides each move in 11.
                    int horizontal_padding = Theme.ChannelLine.getFontSize() + 2;
                    int horizontal_increment = (int) (horizontal_padding * ((float) (rect.bottom - rect.top) / (rect.right - rect.left)));
                    rect.top += horizontal_padding;
                    rect.left += horizontal_increment;
                    rect.right -= horizontal_increment;
                    rect.bottom -= horizontal_padding;
                }
            } else if (Theme.ChannelLine.isTitleEnabled()) {
                if (Objects.equals(Theme.ChannelLine.getImagePosition(), "right")) {
                    // offsetTo keeps the size, so moving the left edge to the old right edge
                    // shifts the logo right by its own width.
                    rect.offsetTo(rect.right, rect.top);            //put the logo at the right side
                } else {
                    rect.offsetTo(mEPG.getScrollX()+Theme.ChannelLine.getPadding() * 2, rect.top);
                }
            }else{
                // With no title, the logo is centred horizontally in the column: scroll X plus
                // half the column width minus half the logo width.
                rect.offsetTo(mEPG.getScrollX()+Theme.ChannelLine.getWidth()/2 - (rect.right - rect.left) / 2, rect.top);
            }

            // The final logo width, which the side-by-side title layout uses to start after the
            // logo.
            imageWidth = rect.right - rect.left;

            canvas.drawBitmap(icon, null, rect, null);
        } else {

            imageWidth = 0;

            if (Theme.ChannelLine.isImageEnabled()) {
                // Only one pending load is kept per URL, so frames drawn while a load is running
                // do not start more. The map also keeps a strong reference to the Target for the
                // length of the load.
                if (!mEPG.mChannelImageTargetCache.containsKey(imageURL)) {
                    mEPG.mChannelImageTargetCache.put(imageURL, new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                            // The bitmap is cached before the redraw so the next frame finds it.
                            // onBitmapFailed leaves the pending entry in place, so later frames do
                            // not request that URL again.
                            mEPG.mChannelImageCache.put(imageURL, bitmap);

                            mEPG.redraw();

                            mEPG.mChannelImageTargetCache.remove(imageURL);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });

                    EPGUtil.loadImageInto(mEPG.getContext(), imageURL, Theme.ChannelLine.getImageWidth(), Theme.ChannelLine.getImageHeight(), mEPG.mChannelImageTargetCache.get(imageURL), true);

                }
            }
        }

        if (Theme.ChannelLine.isTitleEnabled()) {
            // without an image
            if (!Theme.ChannelLine.isImageEnabled()) {
                // The title box is rebuilt from the row top because the logo steps may have moved
                // the rect anywhere.
                rect.top = mEPG.getTopFrom(row) + Theme.ChannelLine.getPadding();
                if (row == mEPG.selectedRowIndex) {
                    rect.bottom = rect.top + Theme.Cell.getSelectedHeight() - Theme.ChannelLine.getPadding();
                } else {
                    rect.bottom = rect.top + Theme.ChannelLine.getHeight() - Theme.ChannelLine.getPadding();
                }

                // With images off, the title box is a band one font size tall centred vertically
                // in the card.
                int centerY = rect.centerY();
                rect.top = centerY - (Theme.ChannelLine.getFontSize() / 2);
                rect.bottom = centerY + (Theme.ChannelLine.getFontSize() / 2);
                rect.left = mEPG.getScrollX() + Theme.ChannelLine.getPadding();
                rect.right = mEPG.getScrollX() + Theme.ChannelLine.getWidth() - Theme.ChannelLine.getPadding();
            } else {

                // In the above-logo layout the title box spans the card width and ends 20 px
                // before the card's end; its bottom is the text baseline.
                if (Objects.equals(Config.getChannelLogoPositionCollapsed(), "above") || (row == mEPG.selectedRowIndex && Config.getExpandOnFocus())) {
                    rect.top = mEPG.getTopFrom(row) + Theme.ChannelLine.getPadding();
                    if (row == mEPG.selectedRowIndex) {
                        rect.bottom = rect.top + Theme.Cell.getSelectedHeight() - 20;
                    } else {
                        rect.bottom = rect.top + Theme.ChannelLine.getHeight() - 20;
                    }
                    rect.left = mEPG.getScrollX();
                    rect.right = rect.left + Theme.ChannelLine.getWidth() - Theme.ChannelLine.getPadding();
                } else {                                                            // title beside the logo
                    rect.top = mEPG.getTopFrom(row) + Theme.ChannelLine.getPadding();
                    if (row == mEPG.selectedRowIndex) {
                        rect.bottom = rect.top + Theme.Cell.getSelectedHeight() - Theme.ChannelLine.getPadding();
                    } else {
                        rect.bottom = rect.top + Theme.ChannelLine.getHeight() - Theme.ChannelLine.getPadding();
                    }
                    // bottom + (top - bottom) / 2 is the card's vertical middle, and adding half
                    // the font size sets the baseline there. Example: top 10, bottom 90 and font
                    // 20 give a baseline of 60.
                    rect.bottom = rect.bottom + ((rect.top - rect.bottom) / 2) + (Theme.ChannelLine.getFontSize() / 2);                 //fix for alignment
                    // Either way the box's right edge works out to scroll X plus the column width.
                    // With a 50 px logo and padding 5, left is scroll X + 60 and the width is
                    // column width - 60.
                    rect.left = mEPG.getScrollX() + imageWidth + Theme.ChannelLine.getPadding() * (imageWidth > 0 ? 2 : 1);
                    rect.right = rect.left + Theme.ChannelLine.getWidth() - Theme.ChannelLine.getPadding() - (imageWidth > 0 ? imageWidth + Theme.ChannelLine.getPadding() : 0);
                }

            }

            int channelTextWidth;

            // The title is measured and drawn at the channel line's own size and font.
            mEPG.mPaint.setTextSize(Theme.ChannelLine.getFontSize());
            setFont(mEPG.mPaint, "normal", Theme.ChannelLine.getFontFamily());
            String channelTitle = "";
            // Number-only titles are fitted to a fixed 100 px. Full titles are fitted to the title
            // box width.
            if (Theme.ChannelLine.isNumberOnlyEnabled()) {
                channelTitle = formatString(mEPG.mPaint, mEPG.epgData.getChannel(row).getNumber() + ". ", 100);
            } else {
                String channelString = mEPG.epgData.getChannel(row).getNumber() + ". " + mEPG.epgData.getChannel(row).getName();
                channelTitle = formatString(mEPG.mPaint, channelString, rect.right - rect.left);
            }
            // Measuring the already-cut text gives the real pixel width used for centring.
            // mMeasuringRect is shared scratch on the EPG.
            mEPG.mPaint.getTextBounds(channelTitle, 0, channelTitle.length(), mEPG.mMeasuringRect);
            channelTextWidth = mEPG.mMeasuringRect.width();

            //centre align
            int addToLeft = ((rect.right - rect.left) - channelTextWidth) / 2;
            if (Objects.equals(Theme.ChannelLine.getImagePosition(), "left")) {
                rect.left = rect.left + addToLeft;
                rect.right = rect.right - addToLeft;
            } else {
                rect.left = rect.left + addToLeft / 2;
                rect.right = rect.right + addToLeft;
            }

            mEPG.mPaint.setColor(Theme.ChannelLine.getTextColor());
            // The rect's bottom serves as the text baseline.
            canvas.drawText(channelTitle, rect.left, rect.bottom, mEPG.mPaint);
        }

        // drawIcons starts from whatever rect the title step left.
        if (Config.getShowIcons()) {
            for (int i = 0; i < mEPG.epgData.getChannel(row).getIcons().size(); i++) {
                drawIcons(canvas, row, rect, mEPG.epgData.getChannel(row).getIcons().getString(i));
            }
        }
    }

    /**
     * Icon sizes and offsets come from EPGUtil.dpFromPx on fixed values. With "left", every icon
     * of a row is placed on the same square near the column start, centred on a line-height row.
     * Otherwise rect.left grows by the offset on each call, so each further icon lands one more
     * offset to the right, near the row bottom.
     */
    private void drawIcons(Canvas canvas, int row, Rect rect, String imageURLIcon) {
        if (Objects.equals(Theme.ChannelLine.getIconsPosition(), "left")) {
            rect.left = mEPG.getScrollX() + EPGUtil.dpFromPx(mEPG.getContext(), 16);
            rect.right = rect.left + EPGUtil.dpFromPx(mEPG.getContext(), 16);
            rect.top = mEPG.getTopFrom(row) + Theme.ChannelLine.getHeight() / 2 - EPGUtil.dpFromPx(mEPG.getContext(), 8);
            rect.bottom = rect.top + EPGUtil.dpFromPx(mEPG.getContext(), 16);
        } else {
            int addOffset = Theme.ChannelLine.getWidth() - Theme.ChannelLine.getImageWidth() - EPGUtil.dpFromPx(mEPG.getContext(), 30);
            rect.left += addOffset;
            rect.top = mEPG.getTopFrom(row) + Theme.ChannelLine.getHeight() - EPGUtil.dpFromPx(mEPG.getContext(), 16);
            rect.right = rect.left + EPGUtil.dpFromPx(mEPG.getContext(), 15);
            rect.bottom = rect.top + EPGUtil.dpFromPx(mEPG.getContext(), 14);
        }

        // Icons share the logo cache and the pending-target map, keyed by URL.
        if (mEPG.mChannelImageCache.containsKey(imageURLIcon)) {
            Bitmap iconBitmap = mEPG.mChannelImageCache.get(imageURLIcon);
            canvas.drawBitmap(iconBitmap, null, rect, null);
        } else {
            // load the logo
            int logoDimensionDP = EPGUtil.dpFromPx(mEPG.getContext(), 15);

            // only if no load is pending for it yet
            if (!mEPG.mChannelImageTargetCache.containsKey(imageURLIcon)) {
                mEPG.mChannelImageTargetCache.put(imageURLIcon, new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {   //redrawing on logo load
                        mEPG.mChannelImageCache.put(imageURLIcon, bitmap);

                        mEPG.redraw();

                        mEPG.mChannelImageTargetCache.remove(imageURLIcon);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

                EPGUtil.loadImageInto(mEPG.getContext(), imageURLIcon, logoDimensionDP, logoDimensionDP, mEPG.mChannelImageTargetCache.get(imageURLIcon), true);
            }
        }
    }

    // truncates the text to the given width, ending it with "..." when cut
    private String formatString(Paint mPaint, String text, int width) {
        // breakText measures forwards and returns how many characters fit in the width. When some
        // are cut, 3 more are dropped to make room for "...", with a floor of 0. Example: 30
        // characters with 22 fitting gives the first 19 plus "...". When all fit, the whole text
        // is returned.
        int maxChars = mPaint.breakText(text, true, width, null);
        if (text.length() > maxChars) {
            maxChars -= 3;
            return text.substring(0, Math.max(maxChars, 0)) + "...";
        }
        return text.substring(0, maxChars);
    }
}
