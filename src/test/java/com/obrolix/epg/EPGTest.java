/*
 * Drives the EPG view under Robolectric with native graphics. setUp fixes the static Config and
 * Theme, loads three channels timed in minutes from t0, and measures and lays the view out at 870
 * by 150, so each test starts from the same geometry at scroll 0,0. Tests then check the time and
 * row mappings, visible ranges, scroll bounds, drawing, touch and D-pad focus against that
 * geometry. Gestures and key presses go through the view's dispatch methods, and the main looper
 * is idled so posted work and image loads finish before results are read.
 */
package com.obrolix.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.obrolix.epg.data.DataService;
import com.obrolix.epg.data.EPGDataImpl;
import com.obrolix.epg.model.Config;
import com.obrolix.epg.model.Theme;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * At mdpi: channel column 150 px, rows 50 px, time line 50 px, focused row 100 px. 10 s a pixel:
 * the 720 px of programmes show two hours from t0, an hour before the current one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EPGTest {
    static final long HOUR = 3_600_000L;
    /**
     * Truncating to the hour and taking one hour off puts now inside the second of the two visible
     * hours: at 25 minutes past an hour, t0 is 85 minutes ago.
     */
    final long t0 = System.currentTimeMillis() / HOUR * HOUR - HOUR;
    /**
     * Each press is recorded as channel position, slash, programme position, then the programme
     * name, as the click listener writes it.
     */
    final List<String> presses = new ArrayList<>();
    String logo, image;
    EPG epg;

    @Before
    public void setUp() throws Exception {
        // Config is static, so every test sets all of it again; 10 s a pixel over a five-hour
        // window gives 1800 px of content, 1080 px more than the 720 px shown.
        Config.setMillisPerPixel(10_000);
        Config.setTimeLowerBoundary(t0);
        Config.setTimeUpperBoundary(t0 + 5 * HOUR);
        Config.setTimeOffset(0);
        Config.setExpandOnFocus(true);
        Config.setShowTimeInCell(false);
        Config.setShowDescriptionInCell(false);
        Config.setShowIcons(false);
        Config.setLiveTagShownCondition(null);
        Config.setCatchupTagShownCondition(null);
        logo = png(0xFF00FF00, 40);
        image = png(0xFFFF0000, 400);
        epg = new EPG(RuntimeEnvironment.getApplication());
        JavaOnlyMap none = new JavaOnlyMap();
        Theme.parseTheme(JavaOnlyMap.of("channelLine", JavaOnlyMap.of("width", 150, "height", 50, "channelDisplay", "textWithImage"),
                "timeline", JavaOnlyMap.of("height", 50, "color", "#fff", "backgroundColor", "#123"),
                "cell", JavaOnlyMap.of("height", 50, "backgroundColor", "#456"), "marker", JavaOnlyMap.of("width", 2, "backgroundColor", "#00f"),
                "cellLive", none, "liveTag", none, "catchupTag", none, "daySelector", JavaOnlyMap.of("height", 0)));
        // Programme times are minutes from t0; D starts 30 minutes before t0, the lower time
        // boundary.
        epg.setEPGData(new EPGDataImpl(DataService.createData(JavaOnlyArray.of(
                channel(1, p("A", 0, 60), p("B", 60, 120), p("C", 120, 240)),
                channel(2, p("D", -30, 90), p("E", 90, 180)),
                channel(3, p("F", 0, 30), p("G", 30, 300))))));
        epg.setEPGClickListener((channel, programme, event) -> presses.add(channel + "/" + programme + " " + event.getName()));
        // Exactly 870 by 150 leaves 720 px for programmes beside the 150 px column and 100 px
        // under the 50 px time line, so two of the three 50 px rows fit.
        epg.measure(View.MeasureSpec.makeMeasureSpec(870, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        epg.layout(0, 0, 870, 150);
    }

    JavaOnlyMap channel(int no, JavaOnlyMap... programs) {
        return JavaOnlyMap.of("no", no, "title", "C" + no, "icon", logo, "icons", new JavaOnlyArray(), "programs", JavaOnlyArray.of((Object[]) programs));
    }

    /**
     * Start and end are whole seconds since the epoch, the unit createData reads; only B carries
     * an image, the red one.
     */
    JavaOnlyMap p(String title, int startMinute, int endMinute) {
        return JavaOnlyMap.of("title", title, "start", (int) (t0 / 1000) + startMinute * 60, "end", (int) (t0 / 1000) + endMinute * 60,
                "image", title.equals("B") ? image : null);
    }

    /**
     * Writes a solid-colour PNG 40 px high to a temporary file and returns it as a file URI
     * string, so drawn pixels can be matched to a known colour.
     */
    static String png(int color, int width) throws Exception {
        File file = File.createTempFile("epg", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getPath();
    }

    /**
     * DOWN, one MOVE 20 ms later, then UP; with a pause, a second MOVE at the same point leaves
     * the gesture at rest before UP. Idling the looper for five seconds and calling computeScroll
     * once applies whatever scroll the release started.
     */
    void touch(int x1, int y1, int x2, int y2, int pause) {
        long t = SystemClock.uptimeMillis();
        epg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        epg.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        if (pause > 0) {
            epg.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 + pause, MotionEvent.ACTION_MOVE, x2, y2, 0));
        }
        epg.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 + pause, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        epg.computeScroll();
    }

    /**
     * Only ACTION_DOWN is sent; the tests read focus and scroll straight after it.
     */
    void press(int key) {
        epg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    public void timesAndRowsMapToPixelsByConfig() {
        // An hour after t0 is 3600 s / 10 s = 360 px into the programmes, plus the 150 px column;
        // getTimeFrom takes x measured from the programme area's left edge.
        assertEquals(150 + 360, epg.getXFrom(t0 + HOUR));
        assertEquals(t0 + HOUR, epg.getTimeFrom(360));
        // An offset of minus one hour shifts every x right by 360 px and every time read back by
        // minus one hour.
        Config.setTimeOffset(-HOUR);
        assertEquals(150 + 720, epg.getXFrom(t0 + HOUR));
        assertEquals(t0, epg.getTimeFrom(360));
        Config.setTimeOffset(0);
        // Rows are 50 px under the 50 px time line: row 0 covers y 50 to 99 and row 2 ends at 199,
        // and y in the time line or below the rows gives -1.
        assertEquals(150, epg.getTopFrom(2));
        assertEquals(-1, epg.getChannelPosition(49));
        assertEquals(0, epg.getChannelPosition(99));
        assertEquals(1, epg.getChannelPosition(100));
        assertEquals(-1, epg.getChannelPosition(200));
        // With row 0 focused it grows to 100 px, covering y 50 to 149 and pushing row 1 down to
        // 150.
        epg.selectedRowIndex = 0;
        assertEquals(150, epg.getTopFrom(1));
        assertEquals(0, epg.getChannelPosition(149));
        assertEquals(1, epg.getChannelPosition(150));
        // A ends exactly at t0 + 1 h where B starts, so that instant belongs to B; C, channel 0's
        // last programme, ends at t0 + 4 h, so that instant finds nothing.
        assertEquals(1, epg.getProgramPosition(0, t0 + HOUR));
        assertEquals(0, epg.getProgramPosition(0, t0 + HOUR - 1));
        assertEquals(-1, epg.getProgramPosition(0, t0 + 4 * HOUR));
    }

    @Test
    public void visibleTimesAndRowsFollowTheScroll() {
        // The visible window t0 to t0 + 2 h is half open: a programme ending at t0 or starting at
        // t0 + 2 h is not visible, one overlapping by a millisecond is.
        assertTrue(epg.isEventVisible(t0 - HOUR, t0 + 1));
        assertFalse(epg.isEventVisible(t0 - HOUR, t0));
        assertFalse(epg.isEventVisible(t0 + 2 * HOUR, t0 + 3 * HOUR));
        assertTrue(epg.shouldDrawTimeLine(t0));
        assertFalse(epg.shouldDrawTimeLine(t0 + 2 * HOUR));
        // The 100 px under the time line hold rows 0 and 1.
        assertEquals(1, epg.getLastVisibleChannelPosition());
        assertEquals(new Rect(150, 50, 870, 150), epg.calculateProgramsHitArea());
        // 1800 px of time less the 720 shown is 1080; three 50 px rows less the 100 px shown is
        // 50.
        assertEquals(1080, epg.mMaxHorizontalScroll);
        assertEquals(50, epg.mMaxVerticalScroll);
        // Scrolling 360 px right and one row down moves the window to t0 + 1 h through t0 + 3 h
        // and shows rows 1 and 2.
        epg.scrollTo(360, 50);
        assertTrue(epg.isEventVisible(t0 + 2 * HOUR, t0 + 3 * HOUR));
        assertFalse(epg.isEventVisible(t0, t0 + HOUR));
        assertFalse(epg.shouldDrawTimeLine(t0 + HOUR - 1));
        assertEquals(1, epg.getFirstVisibleChannelPosition());
        assertEquals(2, epg.getLastVisibleChannelPosition());
    }

    @Test
    public void drawsTheGuideWithLogoFocusedImageAndNowMarker() throws Exception {
        // Focus lands on B, the programme airing now in row 0, so row 0 is drawn expanded with B's
        // image.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        Bitmap guide = Bitmap.createBitmap(870, 150, Bitmap.Config.ARGB_8888);
        epg.draw(new Canvas(guide));
        // Image loads finish off the test thread, so this waits up to about two seconds of real
        // time, idling the looper, until no load is pending, then draws again from the cache.
        for (int i = 0; i < 100 && !epg.mChannelImageTargetCache.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        epg.draw(new Canvas(guide));
        Bitmap loaded = epg.mChannelImageCache.get(image); // resized to the focused cell
        // B is an hour long, so its focused cell is 360 px wide.
        assertEquals("360x110", loaded.getWidth() + "x" + loaded.getHeight());
        // x 75, y 105 lies in the expanded row 0 of the channel column, where the green logo is
        // drawn.
        assertEquals(0xFF00FF00, guide.getPixel(75, 105));
        int marker = epg.getXFrom(System.currentTimeMillis());
        // B spans x 510 to 870 and is drawn red; the sample moves to 850 when the now marker is
        // within 4 px of 860.
        assertEquals(0xFFFF0000, guide.getPixel(Math.abs(marker - 860) < 4 ? 850 : 860, 60));
        // y 145 is still inside the 100 px row 0, and x 160 falls in A, an unfocused cell.
        assertEquals(Theme.Cell.getBackgroundColor(), guide.getPixel(160, 150 - 5));
        assertEquals(Theme.TimeLine.getBackgroundColor(), guide.getPixel(400, 5));
        assertEquals(Theme.Marker.getBackgroundColor(), guide.getPixel(marker, 140));
    }

    @Test
    public void tapPressesTheProgrammeAndScrollingStaysInBounds() {
        // Taps on the channel column and on the time line press nothing; x 540 is 390 px into the
        // programmes, t0 + 65 min, which is B in row 0.
        touch(100, 75, 100, 75, 0);
        touch(540, 25, 540, 25, 0);
        touch(540, 75, 540, 75, 0);
        assertEquals(List.of("0/1 B"), presses);
        assertEquals("B", epg.selectedEvent.getName());
        // An 800 px leftward, 100 px upward drag with a pause before release scrolls by exactly
        // the drag, with y clamped at the 50 px maximum.
        touch(860, 140, 60, 40, 200);
        assertEquals(800, epg.getScrollX());
        assertEquals(50, epg.getScrollY());
        // Another 800 px would reach 1600, clamped to the 1080 maximum.
        touch(860, 140, 60, 40, 200);
        assertEquals(1080, epg.getScrollX());
        // This drag is only 300 px right and 100 px down, yet released without a pause the test
        // expects it to end at the lower bounds, 0,0, not at 780.
        touch(100, 40, 400, 140, 0);
        assertEquals(0, epg.getScrollX());
        assertEquals(0, epg.getScrollY());
    }

    @Test
    public void timeLineLabelsTheHoursOnScreenAfterAScroll() {
        // Two paused drags leave the view at its right-most and bottom-most scroll.
        touch(860, 140, 60, 40, 200);
        touch(860, 140, 60, 40, 200);
        List<String> labels = new ArrayList<>();
        epg.draw(new Canvas(Bitmap.createBitmap(870, 150, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The canvas draws in content coordinates, so at scroll 1080,50 the time line lies
                // above y 100 and the programme area spans x 1230 to 1950.
                if (y < 50 + 50 && x >= 1080 + 150 && x < 1080 + 870) labels.add(text);
            }
        });
        // The first label on screen is the hour at the visible left edge (scrollX 1080 is t0 + 3 h).
        assertEquals(EPGUtil.getShortTime(t0 + 3 * HOUR, false, false), labels.isEmpty() ? null : labels.get(0));
    }

    @Test
    public void channelTitlesAreMeasuredAtTheChannelLineFontSize() {
        // The programme cells, drawn first, leave the shared paint at their title size.
        ReflectionHelpers.setStaticField(Theme.Cell.class, "titleTextSize", 80);
        // With cell titles at 80 and channel titles at 12, the test expects each channel title
        // drawn whole: number, dot and name.
        ReflectionHelpers.setStaticField(Theme.ChannelLine.class, "fontSize", 12);
        List<String> titles = new ArrayList<>();
        epg.draw(new Canvas(Bitmap.createBitmap(870, 150, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only text in the channel column below the time line is kept; row 2 starts at y
                // 150, past the 150 px view, so two titles are expected.
                if (x < 150 && y > 50) titles.add(text);
            }
        });
        assertEquals(List.of("1. C1", "2. C2"), titles);
    }

    @Test
    public void dpadMovesFocusAlongAndAcrossRowsAndCentrePressesIt() {
        // Each step records the focused programme's name, the focused row, then scrollX,scrollY.
        StringBuilder seen = new StringBuilder();
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP}) {
            press(key);
            seen.append(epg.currentFocus.getName()).append(epg.selectedRowIndex).append('@')
                    .append(epg.getScrollX()).append(',').append(epg.getScrollY()).append(' ');
        }
        // RIGHT from B to C scrolls 720 px so C, starting at t0 + 2 h, sits at the left edge; DOWN
        // to row 2 needs scrollY 100 because the focused row is 100 px; LEFT on D, first in its
        // row, and the next DOWN leave focus unchanged; UP in row 0 stays on B.
        assertEquals("B0@0,0 C0@720,0 E1@720,50 G2@720,100 D1@0,50 D1@0,50 D1@0,50 E1@0,50 B0@0,0 B0@0,0 ", seen.toString());
        // The focused row is twice the 50 px row height.
        assertEquals(100, epg.getTopFrom(1) - epg.getTopFrom(0));
        // Centre presses the focused programme, B in row 0.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of("0/1 B"), presses);
    }
}
