package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import com.bridavik.reactnativeaccessibility.AccessibilityView;
import com.bridavik.reactnativeaccessibility.ReactNativeAccessibilityModule;
import androidx.appcompat.widget.ResourceManagerInternal;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.WritableMap;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.util.ReflectionHelpers;
import stubs.ReactHost;

/**
 * Accessibility (A1, A2): the app hands its activity and TV remote handler to the module before
 * React Native creates it; a screen reader then moves focus over the grid and clicks.
 */
public class AccessibilityExample {

    /** The app's TV remote handler: the two members the module looks up by name. */
    public static class RemoteHandler {
        public void handleKeyEvent(KeyEvent event) {
            System.out.println("A2   handleKeyEvent " + key(event.getKeyCode())
                + (event.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
        }

        private static String key(int code) {
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_UP: return "DPAD_UP";
                case KeyEvent.KEYCODE_DPAD_DOWN: return "DPAD_DOWN";
                case KeyEvent.KEYCODE_DPAD_LEFT: return "DPAD_LEFT";
                case KeyEvent.KEYCODE_DPAD_RIGHT: return "DPAD_RIGHT";
                default: return "keycode " + code;
            }
        }

        public void emitNamedEvent(String name, WritableMap event) {
            System.out.println("A2   emitNamedEvent " + name + " " + event);
        }
    }

    /**
     * The app's ReactActivity. React Native's JS side can't run here, so its delegate does nothing.
     * AppCompat's own resources (its theme, decor layouts and vector test drawable) can't be compiled
     * here: its vector-drawable check is marked done and the window's plain decor is used as
     * AppCompat's content decor.
     */
    public static class TvActivity extends ReactActivity {
        @Override protected void onCreate(Bundle state) {
            ReflectionHelpers.setField(ResourceManagerInternal.get(), "mHasCheckedVectorDrawableSetup", true);
            super.onCreate(state);
            ReflectionHelpers.setField(getDelegate(), "mSubDecor", getWindow().getDecorView());
            ReflectionHelpers.setField(getDelegate(), "mSubDecorInstalled", true);
        }

        @Override protected ReactActivityDelegate createReactActivityDelegate() {
            return new ReactActivityDelegate(this, null) {
                @Override protected void onCreate(Bundle state) {}
                @Override protected void onResume() {}
                @Override protected void onPause() {}
                @Override protected void onDestroy() {}
            };
        }
    }

    public static void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAccessibilityManager screenReader =
            shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE));
        RemoteHandler remote = new RemoteHandler();
        screenReader.setEnabled(true);

        // A1: the app calls init before React Native creates the module (new ReactHost()).
        screenReader.setTouchExplorationEnabled(false);
        TvActivity plain = Robolectric.buildActivity(TvActivity.class).setup().get();
        ReactNativeAccessibilityModule.Companion.init(() -> remote, plain);
        new ReactHost();
        System.out.println("A1 touch exploration off: " + attached(plain));

        screenReader.setTouchExplorationEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        TvActivity fireTv = Robolectric.buildActivity(TvActivity.class).setup().get();
        ReactNativeAccessibilityModule.Companion.init(() -> remote, fireTv);
        new ReactHost();
        System.out.println("A1 touch exploration on, Fire TV: " + attached(fireTv));
        shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", false);

        TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
        ReactNativeAccessibilityModule.Companion.init(() -> remote, activity);
        new ReactHost();
        System.out.println("A1 touch exploration on: " + attached(activity));

        // A2: the view, laid out, is drawn (as the screen does); its grid is exposed to the screen reader.
        AccessibilityView view = find(activity);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        AccessibilityNodeProvider grid = view.getAccessibilityNodeProvider();
        AccessibilityNodeInfo root = grid.createAccessibilityNodeInfo(View.NO_ID);
        Rect first = new Rect(), last = new Rect();
        grid.createAccessibilityNodeInfo(1).getBoundsInParent(first);
        grid.createAccessibilityNodeInfo(16).getBoundsInParent(last);
        System.out.println("A2 grid: " + root.getChildCount() + " cells, cell 1 at " + first + ", cell 16 at " + last);

        focus(grid, 1, "first focus");
        focus(grid, 7, "right");
        focus(grid, 11, "down");
        focus(grid, 10, "left");
        focus(grid, 6, "up");
        focus(grid, 5, "left, an edge cell");
        focus(grid, 2, "up, an edge cell");
        System.out.println("A2 click on cell " + focused(grid) + ":");
        grid.performAction(focused(grid), 0x01000000, null); // the cells' silent click action
        System.out.println("A2 long click on cell " + focused(grid) + ":");
        grid.performAction(focused(grid), AccessibilityNodeInfo.ACTION_LONG_CLICK, null);

        screenReader.setTouchExplorationEnabled(false);
        screenReader.setEnabled(false);
    }

    private static void focus(AccessibilityNodeProvider grid, int cell, String move) throws Exception {
        System.out.println("A2 focus cell " + cell + " (" + move + "):");
        grid.performAction(cell, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        Thread.sleep(100); // the module's 20 ms return to the middle cell, made on the UI thread
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("A2   focus now on cell " + focused(grid));
    }

    private static int focused(AccessibilityNodeProvider grid) {
        for (int cell = 1; cell <= 16; cell++) {
            if (grid.createAccessibilityNodeInfo(cell).isAccessibilityFocused()) return cell;
        }
        return View.NO_ID;
    }

    private static AccessibilityView find(ReactActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AccessibilityView) return (AccessibilityView) content.getChildAt(i);
        }
        return null;
    }

    private static String attached(ReactActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        AccessibilityView view = find(activity);
        return view == null ? "no accessibility view added"
            : "AccessibilityView added, " + view.getWidth() + "x" + view.getHeight();
    }
}
