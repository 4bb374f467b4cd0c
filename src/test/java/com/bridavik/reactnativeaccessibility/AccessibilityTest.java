/*
 * Tests the view that ReactNativeAccessibilityModule adds when touch exploration is on, which
 * turns accessibility focus moves and clicks on its 16 virtual cells into remote-control events.
 * Remote records what the module sends: key events as a direction letter with + for down and - for
 * up, and named events with their map. start() enables accessibility, runs init with the Remote
 * and a TvActivity, creates the module through ReactHost, drains the main looper and draws the
 * added view. grid holds that view's node provider for focus() and focused(); after an edge cell
 * is focused, focus returns to cell 6 on the UI thread, so each step sleeps and then idles the
 * looper.
 */
package com.bridavik.reactnativeaccessibility;

import static android.view.accessibility.AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import com.facebook.react.bridge.WritableMap;
import example.AccessibilityExample.TvActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityManager;
import stubs.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {
    public static class Remote {
        final List<String> got = new ArrayList<>();

        public void handleKeyEvent(KeyEvent e) {
            // DPAD_UP, DOWN, LEFT and RIGHT are consecutive key codes, so k from 0 to 3 indexes
            // "UDLR"; DPAD_LEFT gives k 2 and "L", any other key logs as "key" plus its code.
            int k = e.getKeyCode() - KeyEvent.KEYCODE_DPAD_UP;
            got.add((k >= 0 && k < 4 ? "UDLR".substring(k, k + 1) : "key" + e.getKeyCode()) + (e.getAction() == KeyEvent.ACTION_DOWN ? "+" : "-"));
        }

        public void emitNamedEvent(String name, WritableMap event) { got.add(name + event); }
    }

    private final Remote remote = new Remote();
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAccessibilityManager a11y =
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE));
    private AccessibilityNodeProvider grid;

    /** The app's part (init) and React Native's (creating the module); the view it added, if any. */
    private View start(boolean touchExploration) {
        a11y.setEnabled(true);
        a11y.setTouchExplorationEnabled(touchExploration);
        TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
        // init runs first, then ReactHost creates the module; idling the main looper runs the work
        // posted there before the content view is inspected.
        ReactNativeAccessibilityModule.Companion.init(() -> remote, activity);
        new ReactHost();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.getChildCount() == 0) return null;
        View view = content.getChildAt(0);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view;
    }

    private void focus(int... cells) throws InterruptedException {
        for (int cell : cells) {
            grid.performAction(cell, ACTION_ACCESSIBILITY_FOCUS, null);
            Thread.sleep(80);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int focused() {
        // Cell ids run from 1 to 16; -1 means no cell holds accessibility focus.
        for (int cell = 1; cell <= 16; cell++) {
            if (grid.createAccessibilityNodeInfo(cell).isAccessibilityFocused()) return cell;
        }
        return -1;
    }

    @Test
    public void addsTheGridViewOnlyWithTouchExploration() {
        // Without touch exploration no view is added, so start returns null.
        assertNull(start(false));
        View view = start(true);
        assertEquals("AccessibilityView 300x300", view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        view = start(true);
        // With the TV system feature set, the added view is 1x1 instead of 300x300.
        assertEquals("1x1", view.getWidth() + "x" + view.getHeight());
    }

    @Test
    public void focusMovesSendKeysAndClicksSendSelect() throws Exception {
        grid = start(true).getAccessibilityNodeProvider();
        // View.NO_ID asks for the host node, whose 16 children are the cells.
        assertEquals(16, grid.createAccessibilityNodeInfo(View.NO_ID).getChildCount());
        // Focusing corner cell 1 sends no key (the list below starts with R), and it still holds
        // focus until the main looper runs the return to 6.
        grid.performAction(1, ACTION_ACCESSIBILITY_FOCUS, null);
        Thread.sleep(80);
        assertEquals(1, focused()); // the timer hands the return to the middle to the UI thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, focused());
        // With four cells per row, 6 to 7 is right, 7 to 11 down, 11 to 10 left and 10 to 6 up,
        // giving the R, D, L, U pairs; these inner cells keep focus.
        focus(7, 11, 10, 6);
        // The first action gives a select down and up, the long click a longPress then up, each
        // sent as an onTVRemoteKey event after the four moves.
        grid.performAction(6, 0x01000000, null);
        grid.performAction(6, AccessibilityNodeInfo.ACTION_LONG_CLICK, null);
        assertEquals("[R+, R-, D+, D-, L+, L-, U+, U-,"
            + " onTVRemoteKey{eventType=select, eventKeyAction=down}, onTVRemoteKey{eventType=select, eventKeyAction=up},"
            + " onTVRemoteKey{eventType=select, eventKeyAction=longPress}, onTVRemoteKey{eventType=select, eventKeyAction=up}]",
            remote.got.toString());
    }

    @Test
    public void anEdgeCellSendsTheMoveThenFocusReturnsToTheMiddle() throws Exception {
        grid = start(true).getAccessibilityNodeProvider();
        focus(1);
        // 2 is up from 6 and 5 left; inner cells 7 and 10 keep focus, so 8 counts as right of 7
        // and 14 as down from 10, and every path ends on an edge cell that sends focus back to 6.
        for (int[] path : new int[][]{{2}, {5}, {7, 8}, {10, 14}}) {
            focus(path);
            assertEquals(6, focused());
        }
        // Cell 1 sent nothing, being diagonal to 6, so the first entry comes from cell 2.
        assertEquals("[U+, U-, L+, L-, R+, R-, R+, R-, D+, D-, D+, D-]", remote.got.toString());
    }
}
