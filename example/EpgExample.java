/*
 * Builds an EPG guide view from a React Native JavaOnlyArray: DataService.createData parses
 * channels and programmes into EPGDataImpl. The static Config and Theme are then set; being
 * static, they apply to every EPG created afterwards. The view is measured and laid out at
 * 1280x720 and drawn into a bitmap, with the canvas shifted by the view's scroll. Taps, drags and
 * D-pad keys go through dispatchTouchEvent and dispatchKeyEvent. run() switches the device
 * qualifiers for the duration of guide() and restores them afterwards.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.obrolix.epg.EPG;
import com.obrolix.epg.EPGUtil;
import com.obrolix.epg.FontCache;
import com.obrolix.epg.data.DataService;
import com.obrolix.epg.data.EPGDataImpl;
import com.obrolix.epg.model.Config;
import com.obrolix.epg.model.EPGChannel;
import com.obrolix.epg.model.EPGEvent;
import com.obrolix.epg.model.Theme;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The EPG guide view's caller: builds the guide from a React Native array, themes it, draws it into
 * target/epg-guide.png, taps it, draws it again after a drag into target/epg-guide-scrolled.png and presses D-pad keys (jobs G1-G5). Needs Robolectric's native graphics.
 */
public class EpgExample {
    /**
     * One hour in milliseconds.
     */
    static final long HOUR = 3600_000L;

    public static void run() throws Exception {
        String qualifiers = RuntimeEnvironment.getQualifiers();
        // 640x360 dp at xhdpi (2 px per dp) gives 1280x720 px; the finally block restores the
        // previous qualifiers even if guide() throws.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-xhdpi"); // a 1280x720 TV screen
        try {
            guide(RuntimeEnvironment.getApplication());
        } finally {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
    }

    static void guide(Context context) throws Exception {
        File images = Files.createTempDirectory("epg-images").toFile();
        // Truncates to the start of the hour, e.g. 10:37:12 becomes 10:00:00; every programme time
        // is an offset from it.
        long hour = System.currentTimeMillis() / HOUR * HOUR;
        // Later cast to int in programme(); epoch seconds fit in an int, while milliseconds would
        // not.
        long s = hour / 1000; // programme times are in seconds

        // G1: the data as the JS side passes it
        JavaOnlyArray array = JavaOnlyArray.of(
                channel(1, "News", image(images, "news", 160, 100, 0xFF1565C0), images, JavaOnlyArray.of(
                        programme("Morning Report", s - 3600, s, null, true),
                        programme("World Today", s, s + 3600, image(images, "world", 640, 360, 0xFF2E7D32), false,
                                "Reports from around the world, live from the newsroom"),
                        programme("Business Hour", s + 3600, s + 7200, null, false),
                        programme("Late News", s + 7200, s + 10800, null, false))),
                channel(2, "Sport", image(images, "sport", 160, 100, 0xFFC62828), images, JavaOnlyArray.of(
                        programme("Match Replay", s - 5400, s - 1800, null, true),
                        programme("Cup Final", s - 1800, s + 5400, null, false, "The final, with build-up and the trophy"),
                        programme("Highlights", s + 5400, s + 10800, null, false))),
                channel(3, "Movies", image(images, "movies", 160, 100, 0xFF6A1B9A), images, JavaOnlyArray.of(
                        programme("Matinee", s - 3600, s + 1800, null, false),
                        programme("Feature Film", s + 1800, s + 9000, null, false),
                        programme("Short Films", s + 9000, s + 10800, null, false))),
                channel(4, "Broken", null, images, JavaOnlyArray.of(
                        JavaOnlyMap.of("title", "Bad start", "start", "20:00", "end", (int) s))));
        EPGDataImpl data = new EPGDataImpl(DataService.createData(array));
        // A label checks past before live, so an event that reports both is shown as past.
        for (int i = 0; i < data.getChannelCount(); i++) {
            EPGChannel c = data.getChannel(i);
            StringBuilder line = new StringBuilder("G1 row " + i + ": " + c.getNumber() + ". " + c.getName() + " ->");
            for (EPGEvent e : data.getEvents(i)) {
                line.append(" [").append(e.getName()).append(e.isPast() ? " past" : e.isLive() ? " live" : "")
                        .append(e.isCatchup() ? " catch-up" : "").append("]");
            }
            System.out.println(line);
        }
        System.out.println("G1 channels in array " + array.size() + ", rows " + data.getChannelCount()
                + " (channel 4 has a programme with start \"20:00\" and is dropped); getEvent(0, 99) clamps to "
                + data.getEvent(0, 99).getName());

        // G2: settings, the view and its theme
        Config.setMillisPerPixel(10_000);
        Config.setWidthPerMinute(6);
        // Five hours, from an hour before now to four hours after, which is 1800 px of grid at 360
        // px per hour.
        Config.setTimeLowerBoundary(hour - HOUR);
        Config.setTimeUpperBoundary(hour + 4 * HOUR);
        Config.setTimeOffset(0);
        Config.setShowTimeInCell(true);
        Config.setShowDescriptionInCell(true);
        Config.setShowIcons(true);
        Config.setExpandOnFocus(true);
        Config.setSubtitleLineCount(2);
        Config.setReplayOnLiveEnabled(false);
        Config.setLiveTagShownCondition("always");
        Config.setCatchupTagShownCondition("always");
        // The defaults are printed after construction but before parseTheme, so they show what
        // Theme held before the map below.
        EPG epg = new EPG(context);
        System.out.println("G2 defaults: channel column " + Theme.ChannelLine.getWidth() + " px, cell height "
                + Theme.Cell.getHeight() + " px, time line " + hex(Theme.TimeLine.getBackgroundColor()));
        // The short colour "#123" and the "#ff0000cc" value are both printed after parsing, to
        // show how each form is read.
        Theme.parseTheme(theme());
        // Anything other than null or Typeface.DEFAULT counts as the asset font having loaded.
        Typeface font = FontCache.get(Theme.ChannelLine.getFontFamily(), "normal", context);
        System.out.println("G2 parsed: cell backgroundColor \"#123\" -> " + hex(Theme.Cell.getBackgroundColor())
                + ", liveTag color \"#ff0000cc\" -> " + hex(Theme.LiveTag.color)
                + ", channelLine width 110 -> " + Theme.ChannelLine.getWidth() + " px, cell height 40 -> "
                + Theme.Cell.getHeight() + " px (focused " + Theme.Cell.getSelectedHeight() + " px with expandOnFocus)");
        System.out.println("G2 font family " + Theme.ChannelLine.getFontFamily() + " -> "
                + (font != null && !font.equals(Typeface.DEFAULT) ? "loaded from assets/fonts/DejaVuSans.ttf" : "not found")
                + "; " + Config.getMillisPerPixel() + " ms per px, grid from " + EPGUtil.getShortTime(epg.getTimeFrom(0), false, false));

        // Data and the click listener are set before measure and layout, so the first layout sees
        // the channels.
        epg.setEPGData(data);
        epg.setEPGClickListener((channel, programme, e) -> System.out.println(
                "   onCellPress(channel " + channel + ", programme " + programme + ", \"" + e.getName() + "\")"));
        // Exact 1280x720 specs match the bitmap that is drawn into below.
        epg.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        epg.layout(0, 0, 1280, 720);

        // G3: the first D-pad press focuses the live programme (its row expands, its image shows)
        press(epg, KeyEvent.KEYCODE_DPAD_DOWN);
        Bitmap guide = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        draw(epg, guide);
        // Up to 100 rounds, each with 20 ms of real sleep and 100 ms of looper time, stopping once
        // no image load is pending; the second draw then includes the loaded images.
        for (int i = 0; i < 100 && !epg.mChannelImageTargetCache.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        draw(epg, guide);
        // A channel counts once its icon URI is a key in the image cache; every other cache entry
        // is counted as another image.
        int logos = 0;
        for (int i = 0; i < data.getChannelCount(); i++) {
            if (epg.mChannelImageCache.containsKey(data.getChannel(i).getIcon())) logos++;
        }
        File png = save(guide, "target/epg-guide.png");
        // x for the current time; y 700 sits near the bottom, so the pixel there shows the now
        // marker's colour.
        int markerX = epg.getXFrom(System.currentTimeMillis());
        System.out.println("G3 drawn 1280x720: " + logos + "/" + data.getChannelCount() + " logos and "
                + (epg.mChannelImageCache.size() - logos) + " more images loaded through Picasso; focused \""
                + epg.currentFocus.getName() + "\" with its image; now marker at x " + markerX + " is "
                + hex(guide.getPixel(markerX, 700)) + " -> " + png.getPath());

        // G4: tap row 1's third programme 10 minutes after its start, then drag far past the end and fling back
        int x = epg.getXFrom(data.getEvent(1, 2).getStart() + HOUR / 6) - epg.getScrollX();
        // 20 px below the row's top, inside its cell.
        int y = epg.getTopFrom(1) + 20 - epg.getScrollY();
        System.out.println("G4 tap at (" + x + ", " + y + "):");
        // Same start and end point within 50 ms, so only DOWN and UP are sent.
        touch(epg, x, y, x, y, 50);
        System.out.println("G4 selected \"" + epg.selectedEvent.getName() + "\" in row " + epg.selectedChannelPosition);
        // 1100 px to the left in 300 ms; settle() then lets the resulting fling run out, so the
        // printed scrollX is the final one.
        touch(epg, 1200, 400, 100, 400, 300);
        settle(epg);
        System.out.println("G4 drag 1100 px left -> scrollX " + epg.getScrollX() + " (bound " + epg.mMaxHorizontalScroll
                + ", upper time boundary at " + epg.getXFrom(Config.getTimeUpperBoundary()) + " px), scrollY " + epg.getScrollY());
        List<String> hours = new ArrayList<>();
        // The visible grid, in content coordinates, between the channel column and the right edge
        // of the screen.
        int left = epg.getScrollX() + Theme.ChannelLine.getWidth(), right = epg.getScrollX() + 1280;
        // Records each text drawn above the time line's bottom edge and inside the visible grid,
        // i.e. the hour labels.
        Canvas recording = new Canvas(guide) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                super.drawText(text, x, y, paint);
                if (y < epg.getScrollY() + Theme.TimeLine.getHeight() && x >= left && x < right) hours.add(text);
            }
        };
        draw(epg, guide, recording);
        System.out.println("G4 drawn after the drag: cells from " + EPGUtil.getShortTime(epg.getTimeFrom(epg.getScrollX()), false, false)
                + " to " + EPGUtil.getShortTime(epg.getTimeFrom(right - Theme.ChannelLine.getWidth()), false, false) + ", time line labels "
                + hours + " -> " + save(guide, "target/epg-guide-scrolled.png").getPath());
        // A 400 px drag to the right in 40 ms; after settling, scrollX is printed against a left
        // limit of 0.
        touch(epg, 300, 400, 700, 400, 40);
        settle(epg);
        System.out.println("G4 fling right -> scrollX " + epg.getScrollX() + " (held at 0)");

        // G5: the remote
        int[] keys = {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP};
        String[] names = {"RIGHT", "DOWN", "DOWN", "LEFT", "UP"};
        System.out.println("G5 focus \"" + epg.currentFocus.getName() + "\" in row " + epg.selectedRowIndex);
        for (int i = 0; i < keys.length; i++) {
            press(epg, keys[i]);
            // A row's height is the difference between its top and the next row's top, so the
            // focused expanded row can be compared with the normal height.
            System.out.println("G5 " + names[i] + " -> \"" + epg.currentFocus.getName()
                    + "\" row " + epg.selectedRowIndex + " (row height " + (epg.getTopFrom(epg.selectedRowIndex + 1)
                    - epg.getTopFrom(epg.selectedRowIndex)) + " px, others " + Theme.ChannelLine.getHeight() + " px)");
        }
        System.out.println("G5 CENTER:");
        press(epg, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * Every channel also gets the same "hd" image in its icons list; image() writes that file only
     * once.
     */
    static JavaOnlyMap channel(int no, String title, String icon, File images, JavaOnlyArray programs) throws Exception {
        return JavaOnlyMap.of("no", no, "title", title, "icon", icon,
                "icons", JavaOnlyArray.of(image(images, "hd", 30, 28, 0xFF455A64)), "programs", programs);
    }

    /**
     * Only the first description is used; without one, no description key is added.
     */
    static JavaOnlyMap programme(String title, long start, long end, String image, boolean catchup, String... description) {
        JavaOnlyMap programme = JavaOnlyMap.of("title", title, "start", (int) start, "end", (int) end, "image", image, "catchup", catchup);
        if (description.length > 0) programme.putString("description", description[0]);
        return programme;
    }

    /** A PNG on this machine: a coloured tile with a light band, as a file:// URI. */
    static String image(File dir, String name, int width, int height, int color) throws Exception {
        File file = new File(dir, name + ".png");
        // An existing file is reused, so a repeated name keeps its first size and colour.
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(height * 0.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(name.toUpperCase(), width / 2f, height * 0.65f, paint);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file.toURI().toString().replace("file:/", "file:///");
    }

    /**
     * The theme map as the JS side would pass it; sizes and colours are strings and ints, as
     * parseTheme reads them.
     */
    static JavaOnlyMap theme() {
        return JavaOnlyMap.of("backgroundColor", "#0B1622", "width", 640, "height", 360,
                "channelLine", JavaOnlyMap.of("width", 110, "height", 40, "backgroundColor", "#16283A", "imageWidth", 36,
                        "imageHeight", 24, "padding", 3, "fontSize", 8, "textColor", "#FFFFFF", "fontFamily", "DejaVuSans",
                        "imagePosition", "left", "channelDisplay", "textWithImage"),
                "cell", JavaOnlyMap.of("backgroundColor", "#123", "activeColor", "#E8EEF4", "activeTextColor", "#0B1622",
                        "borderColor", "#2E4A66", "height", 40, "titleFontSize", 9, "subtitleFontSize", 7, "timeFontSize", 7,
                        "borderWidth", 1, "titleColor", "#FFFFFF", "timeColor", "#9FB3C8", "borderRadius", 4, "padding", 2,
                        "titleFontFamily", "DejaVuSans", "subtitleFontFamily", "DejaVuSans", "titleFontType", "bold",
                        "timeFontType", "normal"),
                "cellLive", JavaOnlyMap.of("backgroundColor", "#1B3550", "activeColor", "#FFFFFF", "activeTextColor", "#0B1622",
                        "borderColor", "#2E4A66", "height", 40, "titleFontSize", 9, "subtitleFontSize", 7, "borderWidth", 1,
                        "titleColor", "#FFFFFF", "timeColor", "#9FB3C8", "borderRadius", 4, "padding", 2),
                "timeline", JavaOnlyMap.of("backgroundColor", "#16283A", "color", "#FFFFFF", "borderColor", "#2E4A66",
                        "fontSize", 8, "marginHorizontal", 4, "height", 25, "fontFamily", "DejaVuSans", "padding", 1,
                        "borderRadius", 3),
                "marker", JavaOnlyMap.of("backgroundColor", "#0A74E6", "width", 1),
                "liveTag", JavaOnlyMap.of("width", 24, "height", 10, "text", "LIVE", "fontSize", 6, "color", "#ff0000cc",
                        "textColor", "#FFFFFF", "borderRadius", 2, "fontFamily", "DejaVuSans", "fontType", "bold"),
                "catchupTag", JavaOnlyMap.of("width", 34, "height", 10, "text", "REPLAY", "fontSize", 6, "color", "#2E8B57",
                        "textColor", "#FFFFFF", "borderRadius", 2, "fontFamily", "DejaVuSans", "fontType", "bold"),
                "daySelector", JavaOnlyMap.of("height", 25));
    }

    /**
     * ARGB as eight hex digits, e.g. 0xFF000000 prints as "#FF000000".
     */
    static String hex(int color) {
        return String.format("#%08X", color);
    }

    static void draw(EPG epg, Bitmap bitmap) {
        draw(epg, bitmap, new Canvas(bitmap));
    }

    static void draw(EPG epg, Bitmap bitmap, Canvas canvas) {
        // Cleared first so nothing from the previous frame stays where this draw leaves pixels
        // transparent.
        bitmap.eraseColor(Color.TRANSPARENT);
        canvas.translate(-epg.getScrollX(), -epg.getScrollY()); // what a parent does for a scrolled child
        epg.draw(canvas);
    }

    /**
     * The path is relative to the working directory; its parent folder is created if missing.
     */
    static File save(Bitmap bitmap, String path) throws Exception {
        File png = new File(path);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * Each press is a DOWN followed by an UP for the same key.
     */
    static void press(EPG epg, int key) {
        epg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        epg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** A finger put down at (x1, y1), moved to (x2, y2) and lifted within the given milliseconds. */
    static void touch(EPG epg, int x1, int y1, int x2, int y2, long millis) {
        // All events share one down time; the MOVE events fall at half of millis and at the full
        // millis, so the speed depends on millis.
        long down = SystemClock.uptimeMillis();
        epg.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // With no movement only DOWN and UP are sent, which reads as a tap.
        if (x1 != x2 || y1 != y2) {
            epg.dispatchTouchEvent(MotionEvent.obtain(down, down + millis / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2f, (y1 + y2) / 2f, 0));
            epg.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_MOVE, x2, y2, 0));
        }
        epg.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Lets a fling run out, as the frames after it would. */
    static void settle(EPG epg) {
        // Advances the looper clock by five seconds; computeScroll then applies the scroller's
        // position to the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        epg.computeScroll();
    }
}
