package com.obrolix.epg;

import android.content.Context;

import com.obrolix.epg.model.Config;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sizes, time texts and image loading shared by the guide's drawing classes.
 */
public class EPGUtil {
    private static Picasso picasso;
    private static Context picassoContext;

    /**
     * Pixels for a size given in dp, e.g. 50 at density 2 gives 100.
     */
    public static int dpFromPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The time in Config's time format, or "HH:mm" ("HH:mm:ss" with seconds) when none is set; with
     * the day, the short weekday comes first.
     */
    public static String getShortTime(long millis, boolean withDay, boolean withSeconds) {
        String pattern = Config.getTimeFormat() != null ? Config.getTimeFormat() : withSeconds ? "HH:mm:ss" : "HH:mm";
        return new SimpleDateFormat(withDay ? "EEE " + pattern : pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Start and end time of a programme, e.g. "10:00 - 11:00"; a null separator means " - ".
     */
    public static String getDayText(long start, long end, String separator, boolean withDay) {
        return getShortTime(start, withDay, false) + (separator != null ? separator : " - ") + getShortTime(end, false, false);
    }

    /**
     * Loads the image into the target, resized to fit inside (centerInside) or to fill (cropped) the
     * given box when both sides are positive.
     */
    public static void loadImageInto(Context context, String url, int width, int height, Target target, boolean centerInside) {
        Context application = context.getApplicationContext();
        if (picasso == null || picassoContext != application) {
            // Picasso.get() needs Picasso's content provider registered; a builder instance does not.
            picasso = new Picasso.Builder(application).build();
            picassoContext = application;
        }
        RequestCreator request = picasso.load(url);
        if (width > 0 && height > 0) {
            request.resize(width, height);
            if (centerInside) {
                request.centerInside();
            } else {
                request.centerCrop();
            }
        }
        request.into(target);
    }
}
