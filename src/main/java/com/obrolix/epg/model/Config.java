/*
 * Holds display settings in static fields, so every reader in the process shares one set of values
 * and sees a change on its next read. The Boolean setters take boxed values and unbox them into
 * primitive fields. selectedDate takes the clock time when the class is first initialized, and
 * widthPerMinute starts at 10. The other fields stay zero, false or null until their setters run.
 */
package com.obrolix.epg.model;

public class Config  {

    /**
     * Zero until setMillisPerPixel is called, so any division by it must come after setup.
     */
    private static long millisPerPixel;

    private static String channelLogoPositionCollapsed;
    private static boolean replayOnLiveEnabled;
    private static boolean showDescriptionInCell;
    private static boolean showTimeInCell;
    private static boolean showIcons;
    private static boolean expandOnFocus;
    /**
     * Stored exactly as given, with no check against a fixed set of values; the catch-up condition
     * below works the same way.
     */
    private static String liveTagShownCondition;
    private static int subtitleLineCount;
    private static String catchupTagShownCondition;
    /**
     * The offset and both boundaries are stored as given; nothing checks that the lower boundary
     * is below the upper one.
     */
    private static long timeOffset;
    private static long timeLowerBoundary;
    private static long timeUpperBoundary;
    /**
     * Milliseconds since the epoch, captured once at class initialization and not refreshed unless
     * setSelectedDate is called.
     */
    private static long selectedDate = System.currentTimeMillis();
    private static int widthPerMinute = 10;
    private static String timeFormat;

    public static String getChannelLogoPositionCollapsed() {
        return channelLogoPositionCollapsed;
    }

    public static void setChannelLogoPositionCollapsed(String channelLogoPositionCollapsed) {
        Config.channelLogoPositionCollapsed = channelLogoPositionCollapsed;
    }

    public static long getMillisPerPixel() {
        return millisPerPixel;
    }

    public static void setMillisPerPixel(long millisPerPixel) {
        Config.millisPerPixel = millisPerPixel;
    }

    /**
     * Passing null to this or any other Boolean setter throws NullPointerException on unboxing.
     */
    public static void setReplayOnLiveEnabled(Boolean replayOnLiveEnabled) {
        Config.replayOnLiveEnabled = replayOnLiveEnabled;
    }

    public static void setShowDescriptionInCell(Boolean showDescriptionInCell) {
        Config.showDescriptionInCell = showDescriptionInCell;
    }

    public static boolean getShowDescriptionInCell() {
        return showDescriptionInCell;
    }

    public static void setShowTimeInCell(Boolean showTimeInCell) {
        Config.showTimeInCell = showTimeInCell;
    }

    public static boolean getShowTimeInCell() {
        return showTimeInCell;
    }

    public static void setShowIcons(Boolean showIcons) {
        Config.showIcons = showIcons;
    }

    public static boolean getShowIcons() {
        return showIcons;
    }

    public static void setExpandOnFocus(Boolean expandOnFocus) {
        Config.expandOnFocus = expandOnFocus;
    }

    public static boolean getExpandOnFocus() {
        return expandOnFocus;
    }

    /**
     * Returns a boxed Boolean, unlike the other getters, but it is never null because the field is
     * primitive.
     */
    public static Boolean isReplayOnLiveEnabled() {
        return replayOnLiveEnabled;
    }

    public static void setLiveTagShownCondition(String liveTagShownCondition) {
        Config.liveTagShownCondition = liveTagShownCondition;
    }

    public static String getLiveTagShownCondition() {
        return liveTagShownCondition;
    }

    public static int getSubtitleLineCount() {
        return subtitleLineCount;
    }

    /**
     * Stored without a range check, so zero or negative counts pass through.
     */
    public static void setSubtitleLineCount(int subtitleLineCount) {
        Config.subtitleLineCount = subtitleLineCount;
    }

    public static void setCatchupTagShownCondition(String catchupTagShownCondition) {
        Config.catchupTagShownCondition = catchupTagShownCondition;
    }

    public static String getCatchupTagShownCondition() {
        return catchupTagShownCondition;
    }

    public static long getTimeOffset() {
        return timeOffset;
    }

    public static void setTimeOffset(long timeOffset) {
        Config.timeOffset = timeOffset;
    }

    public static long getTimeLowerBoundary() {
        return timeLowerBoundary;
    }

    public static void setTimeLowerBoundary(long timeLowerBoundary) {
        Config.timeLowerBoundary = timeLowerBoundary;
    }

    public static long getTimeUpperBoundary() {
        return timeUpperBoundary;
    }

    public static void setTimeUpperBoundary(long timeUpperBoundary) {
        Config.timeUpperBoundary = timeUpperBoundary;
    }

    public static long getSelectedDate() {
        return selectedDate;
    }

    public static void setSelectedDate(long selectedDate) {
        Config.selectedDate = selectedDate;
    }

    public static int getWidthPerMinute() {
        return widthPerMinute;
    }

    public static void setWidthPerMinute(int widthPerMinute) {
        Config.widthPerMinute = widthPerMinute;
    }

    public static String getTimeFormat() {
        return timeFormat;
    }

    public static void setTimeFormat(String timeFormat) {
        Config.timeFormat = timeFormat;
    }
}
