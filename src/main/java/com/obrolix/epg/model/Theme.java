/*
 * Holds the guide's visual styles as process-wide static fields, grouped into nested classes for
 * the container, channel column, programme cells, live cells, time line, marker, two tags and the
 * day selector. The constructor writes a full set of hard-coded defaults and stores the EPG whose
 * context later size conversions use. parseTheme then overwrites most of those fields from a React
 * Native ReadableMap. It reads each value through parseString, parseInt or parseColor, which fall
 * back to a supplied value on failure, so one bad entry usually costs only that field. The
 * constructor should run before parseTheme, since parseInt and the day selector step take their
 * context from the stored EPG.
 */
package com.obrolix.epg.model;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.obrolix.epg.EPG;
import com.obrolix.epg.EPGUtil;

/**
 * Every field is static, so constructing a second Theme or calling parseTheme again overwrites the
 * values seen by every caller; instances carry no state of their own.
 */
public class Theme {

    /**
     * Set by the most recent constructor call. While it is null, parseInt fails inside its try and
     * returns its fallback, and the day selector step throws a NullPointerException that
     * parseTheme catches.
     */
    protected static EPG mEPG;

    /**
     * Sizes go through EPGUtil.dpFromPx with the guide's context, and colors come from
     * Color.parseColor or raw ARGB ints. Cell.gradientColor, Cell.selectedColor, Cell.innerPadding
     * and their CellLive twins, plus CellLive.selectedHeight, are never read from the theme map.
     * The values set here for those fields therefore stay in effect after parseTheme.
     */
    public Theme(EPG mTVGuide){
        mEPG = mTVGuide;

        // The container starts as the full system display in pixels, taken from
        // Resources.getSystem() rather than the guide's context. parseTheme uses the same pixel
        // values as fallbacks for a missing width or height.
        Container.width = Resources.getSystem().getDisplayMetrics().widthPixels;
        Container.height = Resources.getSystem().getDisplayMetrics().heightPixels;
        // This is an ARGB int written directly, so no string parsing is involved. parseTheme later
        // replaces it with a parsed color or with its white fallback.
        Container.backgroundColor = 0xffff0000;

        // ChannelLine Styles
        ChannelLine.width = EPGUtil.dpFromPx(mTVGuide.getContext(), 150);
        ChannelLine.height = EPGUtil.dpFromPx(mTVGuide.getContext(), 50);
        ChannelLine.backgroundColor = Color.parseColor("#081A2A");
        ChannelLine.textColor = Color.parseColor("#FFFFFF");
        // The three channel display flags start as title shown, image shown and number-only off.
        // parseTheme can only clear the first two or set the third, never undo a change, so a
        // later "textWithImage" theme depends on these values.
        ChannelLine.titleEnabled = true;
        ChannelLine.imageEnabled = true;
        ChannelLine.numberOnlyEnabled = false;

        // Cell Styles
        Cell.activeTextColor = Color.parseColor("#000000");
        Cell.gradientColor = Color.parseColor("#E3E2E6");
        Cell.backgroundColor = Color.parseColor("#091928");
        Cell.borderColor = Color.parseColor("#FFFFFF");
        Cell.selectedColor = Color.parseColor("#FFFFFF");
        Cell.borderWidth = EPGUtil.dpFromPx(mTVGuide.getContext(), 1);
        Cell.height = EPGUtil.dpFromPx(mTVGuide.getContext(), 50);
        // parseTheme replaces this with a value derived from Cell.height. CellLive.selectedHeight
        // below is not recomputed there and keeps its constructor value.
        Cell.selectedHeight = EPGUtil.dpFromPx(mTVGuide.getContext(), 110);
        Cell.innerPadding = EPGUtil.dpFromPx(mTVGuide.getContext(), 8);
        Cell.titleTextSize = EPGUtil.dpFromPx(mTVGuide.getContext(), 16);
        Cell.subtitleTextSize = EPGUtil.dpFromPx(mTVGuide.getContext(), 16);
        Cell.timeTextSize = EPGUtil.dpFromPx(mTVGuide.getContext(), 16);
        Cell.titleFontType = "normal";
        Cell.timeFontType = "normal";

        // CellLive Styles
        CellLive.activeTextColor = Color.parseColor("#000000");
        CellLive.gradientColor = Color.parseColor("#E3E2E6");
        CellLive.backgroundColor = Color.parseColor("#091928");
        CellLive.borderColor = Color.parseColor("#FFFFFF");
        CellLive.selectedColor = Color.parseColor("#FFFFFF");
        CellLive.borderWidth = EPGUtil.dpFromPx(mTVGuide.getContext(), 1);
        CellLive.height = EPGUtil.dpFromPx(mTVGuide.getContext(), 50);
        CellLive.selectedHeight = EPGUtil.dpFromPx(mTVGuide.getContext(), 110);
        CellLive.innerPadding = EPGUtil.dpFromPx(mTVGuide.getContext(), 8);
        CellLive.titleTextSize = EPGUtil.dpFromPx(mTVGuide.getContext(), 16);
        CellLive.subtitleTextSize = EPGUtil.dpFromPx(mTVGuide.getContext(), 16);
        CellLive.timeTextSize = EPGUtil.dpFromPx(mTVGuide.getContext(), 16);
        CellLive.titleFontType = "normal";
        CellLive.timeFontType = "normal";

        // Time line styles
        TimeLine.backgroundColor = Color.parseColor("#081A2A");
        TimeLine.height = EPGUtil.dpFromPx(mTVGuide.getContext(), 50);
        TimeLine.textSize = EPGUtil.dpFromPx(mTVGuide.getContext(), 16);
        TimeLine.textColor = Color.parseColor("#FFFFFF");
        TimeLine.borderColor = Color.parseColor("#FFFFFF");
        TimeLine.borderWidth = EPGUtil.dpFromPx(mTVGuide.getContext(), 0);


        // Marker styles
        Marker.width = EPGUtil.dpFromPx(mTVGuide.getContext(), 2);
        Marker.backgroundColor = Color.parseColor("#0A74E6");

        // LiveTag styles
        LiveTag.height = EPGUtil.dpFromPx(mTVGuide.getContext(), 10);
        LiveTag.width = EPGUtil.dpFromPx(mTVGuide.getContext(), 20);
        LiveTag.text = "LIVE";
        LiveTag.fontSize = EPGUtil.dpFromPx(mTVGuide.getContext(), 14);
        LiveTag.color = 0xffff0000;
        LiveTag.textColor = Color.WHITE;
        LiveTag.borderRadius = EPGUtil.dpFromPx(mTVGuide.getContext(), 2);

        // CatchupTag styles
        CatchupTag.height = EPGUtil.dpFromPx(mTVGuide.getContext(), 10);
        CatchupTag.width = EPGUtil.dpFromPx(mTVGuide.getContext(), 20);
        CatchupTag.text = "LIVE";
        CatchupTag.fontSize = EPGUtil.dpFromPx(mTVGuide.getContext(), 14);
        CatchupTag.color = 0xffff0000;
        CatchupTag.textColor = Color.WHITE;
        CatchupTag.borderRadius = EPGUtil.dpFromPx(mTVGuide.getContext(), 2);

        // Unlike the other styles, the day selector height sits directly on Theme. parseTheme
        // replaces it from the daySelector map's height key as its last step.
        daySelectorHeight = EPGUtil.dpFromPx(mTVGuide.getContext(), 50);
    }


    /**
     * Applies a theme map in a fixed order: container, channel line, cells, live cells, time line,
     * marker, the two tags, then the day selector. A NullPointerException raised outside the
     * helpers ends the whole parse. Examples are a null themeObject, a null section map reaching
     * parseColor, a null daySelector map or a null mEPG at the last step. Fields assigned before
     * that point keep their new values, and later ones keep whatever they held.
     */
    public static void parseTheme(ReadableMap themeObject){
        try{
            // Section maps are fetched once up front. A null section is absorbed by parseString
            // and parseInt, but it escapes through parseColor because that helper reads the map
            // before its try block.
            ReadableMap channelLineObject = themeObject.getMap("channelLine");
            ReadableMap timeLineObject = themeObject.getMap("timeline");
            ReadableMap cellObject = themeObject.getMap("cell");
            ReadableMap cellLiveObject = themeObject.getMap("cellLive");
            ReadableMap markerObject = themeObject.getMap("marker");
            ReadableMap daySelectorObject = themeObject.getMap("daySelector");
            ReadableMap liveTagObject = themeObject.getMap("liveTag");
            ReadableMap catchupTagObject = themeObject.getMap("catchupTag");

            // Container Styles
            Container.backgroundColor = parseColor(themeObject, "backgroundColor", "#FFFFFF", "EPG");
            // A width or height present in the map is passed through EPGUtil.dpFromPx inside
            // parseInt. The fallback is the raw display pixel count, so the two paths do not share
            // a conversion.
            Container.width = parseInt(themeObject, "width", Resources.getSystem().getDisplayMetrics().widthPixels, "EPG");
            Container.height = parseInt(themeObject, "height", Resources.getSystem().getDisplayMetrics().heightPixels, "EPG");


            // ChannelLine Styles
            ChannelLine.width = parseInt(channelLineObject, "width", 0, "ChannelLine");
            ChannelLine.height = parseInt(channelLineObject, "height", 0, "ChannelLine");
            ChannelLine.backgroundColor = parseColor(channelLineObject, "backgroundColor", "#FFFFFF", "ChannelLine");
            ChannelLine.imageWidth = parseInt(channelLineObject, "imageWidth", 0, "ChannelLine");
            ChannelLine.paddingLeft = parseInt(channelLineObject, "paddingLeft", 0, "ChannelLine");
            ChannelLine.fontSize = parseInt(channelLineObject, "fontSize", 0, "ChannelLine");
            ChannelLine.borderWidth = parseInt(channelLineObject, "borderWidth", 0, "ChannelLine");
            ChannelLine.padding = parseInt(channelLineObject, "padding", 0, "ChannelLine");
            ChannelLine.borderLeftWidth = parseInt(channelLineObject, "borderLeftWidth", 0, "ChannelLine");
            ChannelLine.borderTopWidth = parseInt(channelLineObject, "borderTopWidth", 0, "ChannelLine");
            ChannelLine.borderBottomWidth = parseInt(channelLineObject, "borderBottomWidth", 0, "ChannelLine");
            ChannelLine.borderRightWidth = parseInt(channelLineObject, "borderRightWidth", 0, "ChannelLine");
            ChannelLine.borderColor = parseColor(channelLineObject, "borderColor", "#FFFFFF", "ChannelLine");
            ChannelLine.textColor = parseColor(channelLineObject, "textColor", "#FFFFFF", "ChannelLine");
            ChannelLine.imageHeight = parseInt(channelLineObject, "imageHeight", 0, "ChannelLine");
            ChannelLine.textMarginLeft = parseInt(channelLineObject, "textMarginLeft", 0, "ChannelLine");
            ChannelLine.fontFamily = parseString(channelLineObject, "fontFamily", "", "ChannelLine");
            ChannelLine.imagePosition = parseString(channelLineObject, "imagePosition", "left", "ChannelLine");
            ChannelLine.iconsPosition = parseString(channelLineObject, "iconsPosition", "bottomRight", "ChannelLine");

            // The channelDisplay value changes at most one flag. "image" clears titleEnabled,
            // "text" clears imageEnabled and "imageWithNumber" sets numberOnlyEnabled. The default
            // "textWithImage", or any other string, matches none of the three and leaves all flags
            // as they were.
            String channelDisplay = parseString(channelLineObject, "channelDisplay", "textWithImage", "ChannelLine");
            if (channelDisplay.equals("image")) {
                ChannelLine.titleEnabled = false;
            }

            if (channelDisplay.equals("text")) {
                ChannelLine.imageEnabled = false;
            }

            if (channelDisplay.equals("imageWithNumber")) {
                ChannelLine.numberOnlyEnabled = true;
            }

            // Cell styles
            Cell.backgroundColor = parseColor(cellObject, "backgroundColor", "#FFFFFF", "Cell");
            Cell.activeColor = parseColor(cellObject, "activeColor", "#FFFFFF", "Cell");
            Cell.activeTextColor = parseColor(cellObject, "activeTextColor", "#000000", "Cell");
            Cell.borderColor = parseColor(cellObject, "borderColor", "#FFFFFF", "Cell");
            Cell.height = parseInt(cellObject, "height", 0, "Cell");
            Cell.titleTextSize = parseInt(cellObject, "titleFontSize", 0, "Cell");
            Cell.subtitleTextSize = parseInt(cellObject, "subtitleFontSize", 0, "Cell");
            Cell.timeTextSize = parseInt(cellObject, "timeFontSize", 0, "Cell");
            Cell.borderWidth = parseInt(cellObject, "borderWidth", 0, "Cell");
            Cell.borderLeftWidth = parseInt(cellObject, "borderLeftWidth", 0, "Cell");
            Cell.borderTopWidth = parseInt(cellObject, "borderTopWidth", 0, "Cell");
            Cell.borderBottomWidth = parseInt(cellObject, "borderBottomWidth", 0, "Cell");
            Cell.borderRightWidth = parseInt(cellObject, "borderRightWidth", 0, "Cell");
            Cell.titleColor = parseColor(cellObject, "titleColor", "#FFFFFF", "Cell");
            Cell.timeColor = parseColor(cellObject, "timeColor", "#FFFFFF", "Cell");
            Cell.fontSize = parseInt(cellObject, "fontSize", 0, "Cell");
            Cell.borderRadius = parseInt(cellObject, "borderRadius", 0, "Cell");
            Cell.padding = parseInt(cellObject, "padding", 0, "Cell");
            Cell.titleFontType = parseString(cellObject, "titleFontType", "normal", "Cell");
            Cell.timeFontType = parseString(cellObject, "timeFontType", "normal", "Cell");
            Cell.titleFontFamily = parseString(cellObject, "titleFontFamily", "", "Cell");
            Cell.subtitleFontFamily = parseString(cellObject, "subtitleFontFamily", "", "Cell");

            // This must follow the Cell.height read. When Config.getExpandOnFocus() returns true,
            // the selected height is double the already converted height, so a converted 60 gives
            // 120; otherwise it equals Cell.height. A missing height yields 0 here as well.
            Cell.selectedHeight = Config.getExpandOnFocus() ? Cell.height * 2 : Cell.height;

            // Cell Live styles
            CellLive.backgroundColor = parseColor(cellLiveObject, "backgroundColor", "#FFFFFF", "CellLive");
            CellLive.activeColor = parseColor(cellLiveObject, "activeColor", "#FFFFFF", "CellLive");
            CellLive.activeTextColor = parseColor(cellLiveObject, "activeTextColor", "#000000", "Cell");
            CellLive.borderColor = parseColor(cellLiveObject, "borderColor", "#FFFFFF", "CellLive");
            CellLive.height = parseInt(cellLiveObject, "height", 0, "CellLive");
            CellLive.titleTextSize = parseInt(cellLiveObject, "titleFontSize", 0, "CellLive");
            CellLive.subtitleTextSize = parseInt(cellLiveObject, "subtitleFontSize", 0, "CellLive");
            CellLive.timeTextSize = parseInt(cellLiveObject, "timeFontSize", 0, "CellLive");
            CellLive.borderWidth = parseInt(cellLiveObject, "borderWidth", 0, "CellLive");
            CellLive.borderLeftWidth = parseInt(cellLiveObject, "borderLeftWidth", 0, "CellLive");
            CellLive.borderTopWidth = parseInt(cellLiveObject, "borderTopWidth", 0, "CellLive");
            CellLive.borderBottomWidth = parseInt(cellLiveObject, "borderBottomWidth", 0, "CellLive");
            CellLive.borderRightWidth = parseInt(cellLiveObject, "borderRightWidth", 0, "CellLive");
            CellLive.titleColor = parseColor(cellLiveObject, "titleColor", "#FFFFFF", "CellLive");
            CellLive.timeColor = parseColor(cellLiveObject, "timeColor", "#FFFFFF", "CellLive");
            CellLive.fontSize = parseInt(cellLiveObject, "fontSize", 0, "CellLive");
            CellLive.borderRadius = parseInt(cellLiveObject, "borderRadius", 0, "CellLive");
            CellLive.padding = parseInt(cellLiveObject, "padding", 0, "CellLive");
            CellLive.imageWidth = parseInt(cellLiveObject, "imageWidth", 0, "CellLive");
            CellLive.titleFontType = parseString(cellLiveObject, "titleFontType", "normal", "CellLive");
            CellLive.timeFontType = parseString(cellLiveObject, "timeFontType", "normal", "CellLive");
            CellLive.titleFontFamily = parseString(cellLiveObject, "titleFontFamily", "", "CellLive");
            CellLive.subtitleFontFamily = parseString(cellLiveObject, "subtitleFontFamily", "", "CellLive");

            // Time line styles
            TimeLine.backgroundColor = parseColor(timeLineObject, "backgroundColor", "#FFFFFF", "TimeLine");
            // The time line's text color is read from the key "color", not "textColor" as in the
            // channel line section.
            TimeLine.textColor = parseColor(timeLineObject, "color", "#FFFFFF", "TimeLine");
            TimeLine.borderColor = parseColor(timeLineObject, "borderColor", "#FFFFFF", "TimeLine");
            TimeLine.textSize = parseInt(timeLineObject, "fontSize", 0, "TimeLine");
            TimeLine.marginHorizontal = parseInt(timeLineObject, "marginHorizontal", 0, "TimeLine");
            TimeLine.height = parseInt(timeLineObject, "height", 0, "TimeLine");
            TimeLine.borderWidth = parseInt(timeLineObject, "borderWidth", 0, "TimeLine");
            TimeLine.fontFamily = parseString(timeLineObject, "fontFamily", "", "TimeLine");
            TimeLine.padding = parseInt(timeLineObject, "padding", 0, "TimeLine");
            TimeLine.borderRadius = parseInt(timeLineObject, "borderRadius", 0, "TimeLine");
            TimeLine.borderLeftWidth = parseInt(timeLineObject, "borderLeftWidth", 0, "TimeLine");
            TimeLine.borderTopWidth = parseInt(timeLineObject, "borderTopWidth", 0, "TimeLine");
            TimeLine.borderBottomWidth = parseInt(timeLineObject, "borderBottomWidth", 0, "TimeLine");
            TimeLine.borderRightWidth = parseInt(timeLineObject, "borderRightWidth", 0, "TimeLine");

            // Marker Styles
            Marker.backgroundColor = parseColor(markerObject, "backgroundColor", "#FFFFFF", "Marker");
            Marker.width = parseInt(markerObject, "width", 0, "Marker");

            // LiveTag Styles
            LiveTag.width = parseInt(liveTagObject, "width", 0, "LiveTag");
            LiveTag.height = parseInt(liveTagObject, "height", 0, "LiveTag");
            LiveTag.text = parseString(liveTagObject, "text", "LIVE", "LiveTag");
            // A missing key yields the literal 14, because parseInt returns its fallback without
            // conversion. The constructor stored the converted value of 14 instead.
            LiveTag.fontSize = parseInt(liveTagObject, "fontSize", 14, "LiveTag");
            LiveTag.color = parseColor(liveTagObject, "color", "#FF0000", "LiveTag");
            LiveTag.textColor = parseColor(liveTagObject, "textColor", "#FFFFFF", "LiveTag");
            LiveTag.borderRadius = parseInt(liveTagObject, "borderRadius", 2, "LiveTag");
            LiveTag.fontFamily = parseString(liveTagObject, "fontFamily", "", "LiveTag");
            LiveTag.fontType = parseString(liveTagObject, "fontType", "bold", "LiveTag");

            // CatchupTag Styles
            CatchupTag.width = parseInt(catchupTagObject, "width", 0, "CatchupTag");
            CatchupTag.height = parseInt(catchupTagObject, "height", 0, "CatchupTag");
            CatchupTag.text = parseString(catchupTagObject, "text", "LIVE", "CatchupTag");
            CatchupTag.fontSize = parseInt(catchupTagObject, "fontSize", 14, "CatchupTag");
            CatchupTag.color = parseColor(catchupTagObject, "color", "#FF0000", "CatchupTag");
            CatchupTag.textColor = parseColor(catchupTagObject, "textColor", "#FFFFFF", "CatchupTag");
            CatchupTag.borderRadius = parseInt(catchupTagObject, "borderRadius", 2, "CatchupTag");
            CatchupTag.fontFamily = parseString(catchupTagObject, "fontFamily", "", "CatchupTag");
            CatchupTag.fontType = parseString(catchupTagObject, "fontType", "bold", "CatchupTag");


            //Day Selector styles
            daySelectorHeight = EPGUtil.dpFromPx(mEPG.getContext(), daySelectorObject.getInt("height"));

        } catch (NullPointerException error) {
            // Only NullPointerException is caught. Any other runtime exception thrown outside the
            // helpers, such as one from parseColor's unguarded getString, reaches the caller of
            // parseTheme.
            Log.e("ERROR_PARSING", error.getMessage());
        }
    }

    /**
     * The value parameter is both the fallback and the result. It is replaced only when getString
     * returns without throwing, so any failure, including a null classObject, returns the
     * fallback; section only labels the log line.
     */
    private static String parseString(ReadableMap classObject, String property, String value, String section){
        try {
            value = classObject.getString(property);
        } catch (Exception error) {
            // The log lists the section, the map's string form, the key and the exception message,
            // so a failing key can be traced without a stack trace.
            Log.e("ERROR_PARSING_STRING", section + " " + classObject + " " + property + " " + error.getMessage() );
        }

        return value;
    }

    /**
     * The value is read with getInt and converted with EPGUtil.dpFromPx using the stored EPG's
     * context. Any exception, including a null map or a null mEPG, leaves the fallback, which is
     * returned unconverted. A 0 default therefore stays 0, while a supplied 50 becomes whatever
     * dpFromPx yields for 50.
     */
    private static int parseInt(ReadableMap classObject, String property, int value, String section){
        try {
            value = EPGUtil.dpFromPx(mEPG.getContext(), classObject.getInt(property));
        } catch (Exception error) {
            Log.e("ERROR_PARSING_INT", section + " " + classObject + " " + property + " " + error.getMessage() );
        }

        return value;
    }

    /**
     * Turns a hex color string into an Android color int, accepting #RGB shorthand and #RRGGBBAA
     * on top of what Color.parseColor itself takes. The string lookup happens before the try, so a
     * null classObject or a throwing getString propagates to parseTheme. Only rewriting or parsing
     * failures fall back to defaultValue.
     */
    private static int parseColor(ReadableMap classObject, String property, String defaultValue, String section){
        int value;
        String colorString = classObject.getString(property);
        try {
            // A null string skips both rewrites and goes to Color.parseColor as is. It falls back
            // to the default only if that call throws.
            if(colorString != null) {
                // Resolve shorthand colors
                if (colorString.length() == 4) {
                    // Each shorthand digit is doubled, so "#1F8" becomes "#11FF88". The result has
                    // length 7, so it never also matches the length-9 case below.
                    char s1 = colorString.substring(1, 2).charAt(0);
                    char s2 = colorString.substring(2, 3).charAt(0);
                    char s3 = colorString.substring(3, 4).charAt(0);
                    colorString = "#" + s1 + s1 + s2 + s2 + s3 + s3;
                }

                // Convert RGBA to ARGB
                if (colorString.length() == 9) {
                    // Color.parseColor expects alpha first, so an RGBA string is rotated:
                    // "#FF000080" splits into rgb "FF0000" and alpha "80" and becomes "#80FF0000".
                    // Lengths other than 4 and 9, such as "#RRGGBB", reach Color.parseColor
                    // unchanged.
                    String rgb = colorString.substring(1, 7);
                    String alpha = colorString.substring(7);
                    colorString = "#" + alpha + rgb;
                }
            }
            value = Color.parseColor(colorString);
        } catch (Exception error) {
            Log.e("ERROR_PARSING_COLOR", section + " " + classObject + " " + property + " " + colorString + " " + error.getMessage() );
            // The fallback is parsed with the same Color.parseColor but outside any try, so it
            // must be a format that call accepts. Every fallback passed in this file is a
            // six-digit hex string.
            value = Color.parseColor(defaultValue);
        }

        return value;

    }

    /**
     * Set by the constructor and replaced at the end of parseTheme. It keeps the constructor value
     * if the parse stops earlier.
     */
    public static int daySelectorHeight;
    public static int getDaySelectorHeight(){return daySelectorHeight;}


    /**
     * Container width and height come from the display size unless the top level of the theme map
     * supplies them.
     */
    public static class Container{
        protected static int width;
        public static int getWidth(){return width;}

        /**
         * Height has no getter here, so it is reachable only from this package or subclasses.
         */
        protected static int height;

        public static int backgroundColor;
        public static int getBackgroundColor(){return backgroundColor;}
    }

    /**
     * Most ChannelLine fields are protected, so code outside the package reads them only through
     * getters. Fields without a getter, such as paddingLeft, textMarginLeft and the per-side
     * border widths, stay package-internal.
     */
    public static class ChannelLine{
        protected static int width;
        public static int getWidth(){return width;}
        protected static int height;
        public static int getHeight(){return height;}
        protected static int backgroundColor;
        public static int getBackgroundColor(){return backgroundColor;}
        protected static int imageHeight;
        public static int getImageHeight(){return imageHeight;}
        protected static int imageWidth;
        public static int getImageWidth(){return imageWidth;}
        protected static int padding;
        public static int getPadding(){return padding;}
        protected static int paddingLeft;
        protected static int fontSize;
        public static int getFontSize(){return fontSize;}
        protected static int textColor;
        public static int getTextColor(){return textColor;}
        protected static int borderWidth;
        protected static int borderColor;
        public static String fontFamily;
        public static String getFontFamily(){return fontFamily;}
        protected static int textMarginLeft;
        /**
         * These three flags are set by the constructor and adjusted only by the channelDisplay
         * branch in parseTheme.
         */
        protected static boolean titleEnabled;
        public static boolean isTitleEnabled(){return titleEnabled;}
        protected static boolean imageEnabled;
        public static boolean isImageEnabled(){return imageEnabled;}
        protected static boolean numberOnlyEnabled;
        public static boolean isNumberOnlyEnabled(){return numberOnlyEnabled;}
        protected static int borderTopWidth;
        protected static int borderBottomWidth;
        protected static int borderRightWidth;
        protected static int borderLeftWidth;
        /**
         * Both positions are free-form strings with parse fallbacks "left" and "bottomRight"; no
         * value is checked against a fixed set here.
         */
        protected static String imagePosition;
        protected static String iconsPosition;

        public static String getImagePosition() {
            return imagePosition;
        }

        public static String getIconsPosition() {
            return iconsPosition;
        }
    }

    /**
     * Cell fields are public and mutable, so they can change directly as well as through
     * parseTheme. selectedHeight is derived from height rather than read from the map.
     */
    public static class Cell{
        public static int padding;
        public static int getPadding(){return padding;}
        public static int backgroundColor;
        public static int getBackgroundColor(){return backgroundColor;}
        public static int activeColor;
        public static int activeTextColor;
        public static int borderWidth;
        public static int getBorderWidth(){return borderWidth;}
        public static int borderColor;
        public static int getBorderColor(){return borderColor;}
        /**
         * gradientColor is written only by the constructor, like selectedColor and innerPadding
         * below.
         */
        public static int gradientColor;
        public static int height;
        public static int getHeight(){return height;}
        public static int selectedHeight;
        public static int getSelectedHeight(){return selectedHeight;}
        public static int selectedColor;
        public static int innerPadding;
        public static int getInnerPadding(){return innerPadding;}
        public static int titleTextSize;
        public static int getTitleTextSize(){return titleTextSize;}
        public static int subtitleTextSize;
        public static int timeTextSize;
        public static int getTimeTextSize(){return timeTextSize;}
        public static int titleColor;
        public static int getTitleColor(){return titleColor;}
        public static String titleFontType;
        public static String timeFontType;
        public static int timeColor;
        public static int getTimeColor(){return timeColor;}
        public static int fontSize;
        public static int borderTopWidth;
        public static int borderBottomWidth;
        public static int borderRightWidth;
        public static int borderLeftWidth;
        public static int borderRadius;
        public static int getBorderRadius(){return borderRadius;}
        public static String titleFontFamily;
        public static String getTitleFontFamily(){return titleFontFamily;}
        public static String subtitleFontFamily;
        public static String getSubtitleFontFamily(){return subtitleFontFamily;}
        public static String getTimeFontType() {
            return timeFontType;
        }
    }

    /**
     * CellLive mirrors Cell's fields plus imageWidth but exposes fewer getters. Its gradientColor,
     * selectedColor, innerPadding and selectedHeight are written only by the constructor.
     */
    public static class CellLive{
        public static int padding;
        public static int backgroundColor;
        public static int getBackgroundColor(){return backgroundColor;}
        public static int activeColor;
        public static int activeTextColor;
        public static int borderWidth;
        public static int getBorderWidth(){return borderWidth;}
        public static int borderColor;
        public static int imageWidth;
        public static int gradientColor;
        public static int height;
        public static int selectedHeight;
        public static int getSelectedHeight(){return selectedHeight;}
        public static int selectedColor;
        public static int innerPadding;
        public static int titleTextSize;
        public static int subtitleTextSize;
        public static int timeTextSize;
        public static int titleColor;
        public static String titleFontType;
        public static String timeFontType;
        public static int timeColor;
        public static int fontSize;
        public static int borderTopWidth;
        public static int borderBottomWidth;
        public static int borderRightWidth;
        public static int borderLeftWidth;
        public static int borderRadius;
        public static int getBorderRadius(){return borderRadius;}
        public static String titleFontFamily;
        public static String subtitleFontFamily;
    }

    /**
     * Filled from the map under the key "timeline". The constructor sets only color, height, text
     * size and border width, so the other fields stay at Java defaults until parseTheme runs.
     */
    public static class TimeLine{
        public static int backgroundColor;

        public static int getBackgroundColor(){return backgroundColor;}
        public static int borderColor;
        public static int height;
        public static int getHeight(){return height;}
        public static int textColor;
        public static int getTextColor(){return textColor;}
        public static int borderWidth;
        public static String fontFamily;
        public static String getFontFamily(){return fontFamily;}
        public static int textSize;
        public static int borderRadius;
        public static int marginHorizontal;
        public static int padding;
        public static int getTextSize(){return textSize;}
        public static int borderBottomWidth;
        public static int borderTopWidth;
        public static int borderRightWidth;
        public static int borderLeftWidth;
        public static String alignItems;
    }

    /**
     * The constructor converts a width of 2, while parseTheme falls back to an unconverted 0 when
     * the marker map has no usable width.
     */
    public static class Marker{
        public static int getBackgroundColor() {
            return backgroundColor;
        }

        protected static int backgroundColor;
        public static int getWidth(){return width;}
        protected static int width;
    }

    /**
     * The constructor never sets fontFamily or fontType, so both are null until parseTheme runs.
     * parseTheme then falls back to an empty family and "bold".
     */
    public static class LiveTag{
        public static int height;
        public static int width;
        public static String text;
        public static String fontFamily;
        public static int fontSize;
        public static String fontType;
        public static int color;
        public static int textColor;
        public static int borderRadius;

    }

    /**
     * Parsed from the catchupTag map with the same keys and fallbacks as LiveTag. Its fontFamily
     * and fontType are likewise null until parseTheme runs.
     */
    public static class CatchupTag{
        public static int height;
        public static int width;
        public static String text;
        public static String fontFamily;
        public static int fontSize;
        public static String fontType;
        public static int color;
        public static int textColor;
        public static int borderRadius;

    }
}
