/*
 * Tests RecommendationsModule under Robolectric: rails stored as TV provider channels, tiles
 * stored as programs in a rail, legacy notification recommendations, capability checks and
 * launch-intent extras. setUp resets NotificationStorage, registers a test TV provider and gets
 * the module from the ReactHost stub. Every module call writes its outcome into the shared Result
 * p, which each assertion reads right after; a rejection shows in p's text as "rejected" plus the
 * message. Tests that need the pre-26 paths lower SDK_INT to 25 inside try/finally and set it back
 * to 35 afterwards.
 */
package com.alrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.ReactHost;
import stubs.ReactHost.Result;
import stubs.tvprovider.TvProvider;

@RunWith(RobolectricTestRunner.class)
public class RecommendationsModuleTest {
    private ReactHost host;
    private RecommendationsModule m;
    private final Result p = new Result();

    @Before
    public void setUp() {
        // NotificationStorage holds a static instance that outlives a single test, so it is nulled
        // before each one.
        ReflectionHelpers.setStaticField(NotificationStorage.class, "storage", null);
        host = new ReactHost();
        // Registers the test provider under the TV provider authority, so the module's channel and
        // program queries and inserts reach it.
        Robolectric.buildContentProvider(TvProvider.class).create(TvContract.AUTHORITY);
        m = host.get(RecommendationsModule.class);
    }

    @Test
    public void capability() {
        // At the test's SDK level rails are supported; isFireTV follows the package manager's
        // system feature, false until the test sets it.
        m.supportsRails(p);
        assertEquals(true, p.value);
        m.isFireTV(p);
        assertEquals(false, p.value);
        shadowOf(host.application.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        m.isFireTV(p);
        assertEquals(true, p.value);
    }

    @Test
    public void railsWithLogosAreListedFoundUpdatedAndDeleted() throws Exception {
        String pkg = host.application.getPackageName();
        // Gives the package an icon so a rail whose logo value isn't a usable URI still gets a
        // logo.
        shadowOf(host.application.getPackageManager()).setApplicationIcon(pkg,
                host.application.getDrawable(R.drawable.default_movies));
        double a = addRail("display_name", "A", "app_icon_uri", "android.resource://" + pkg + "/" + R.drawable.default_movies);
        // a number is no URI: the app icon is used instead
        double b = addRail("display_name", "B", "app_icon_uri", 5.0);
        // Both rails got stored logo bytes: a from the drawable resource URI, b from the app icon
        // fallback.
        assertTrue(logoSize(a) > 0 && logoSize(b) > 0);

        m.getAllRails(p);
        // Rails come back in the order they were added, A then B.
        assertEquals("[A, B]", column((ReadableArray) p.value, "display_name"));
        m.getRailByName("B", p);
        // The id addRail returned (a double, as bridge numbers are) matches the row's _id.
        assertEquals(b, ((ReadableMap) p.value).getDouble("_id"), 0);
        assertEquals("TYPE_PREVIEW", ((ReadableMap) p.value).getString("type"));
        // An unknown name resolves with null rather than rejecting.
        m.getRailByName("C", p);
        assertNull(p.value);

        // updateRail and railWithNameExists are static but write into the same Result; finding the
        // new name C shows the rename reached the provider.
        RecommendationsModule.updateRail(b, JavaOnlyMap.of("display_name", "C"), p);
        RecommendationsModule.railWithNameExists("C", p);
        assertEquals(true, p.value);
        m.deleteRail(a, p);
        m.getAllRails(p);
        assertEquals("[C]", column((ReadableArray) p.value, "display_name"));
        // deleteAllChannels takes no Result; the empty listing after it is the only check.
        m.deleteAllChannels();
        m.getAllRails(p);
        assertEquals(0, ((ReadableArray) p.value).size());
    }

    @Test
    public void logoFailuresStillAddTheRail() {
        // no such file, and no app icon to fall back to
        addRail("display_name", "A", "app_icon_uri", "file:/nonexistent.png");
        // B has no logo key at all; both rails still appear, so a failed logo doesn't stop the
        // insert.
        addRail("display_name", "B");
        m.getAllRails(p);
        assertEquals("[A, B]", column((ReadableArray) p.value, "display_name"));
    }

    @Test
    public void tilesStayWithTheirRail() {
        // Two rails, so tile queries can be checked to return only the tiles whose channel_id
        // matches.
        double a = addRail("display_name", "A"), b = addRail("display_name", "B");
        addTile("channel_id", a, "title", "a1");
        double b1 = addTile("channel_id", b, "title", "b1");
        // The optional "type" is stored as given and read back from the second tile of rail a.
        double a2 = addTile("channel_id", a, "title", "a2", "type", 4.0);
        m.getProgramsInRail(a, p);
        assertEquals("[a1, a2]", column((ReadableArray) p.value, "title"));
        assertEquals(4.0, ((ReadableArray) p.value).getMap(1).getDouble("type"), 0);

        RecommendationsModule.updateTile(a2, JavaOnlyMap.of("title", "a2 new"), p);
        m.deleteTile(b1, p);
        m.getProgramsInRail(a, p);
        assertEquals("[a1, a2 new]", column((ReadableArray) p.value, "title"));
        m.getProgramsInRail(b, p);
        // Deleting b1 empties rail B while the tiles of A stay.
        assertEquals(0, ((ReadableArray) p.value).size());
        // deleteAllPrograms clears tiles of every rail; rail a stays but lists none.
        m.deleteAllPrograms();
        m.getProgramsInRail(a, p);
        assertEquals(0, ((ReadableArray) p.value).size());
    }

    @Test
    public void tileWithoutChannelAndRailBelowApi26AreRejected() {
        // A tile with no channel_id is rejected before anything is inserted.
        RecommendationsModule.addTileToRail(JavaOnlyMap.of("title", "x"), p);
        assertEquals("rejected channel_id was not provided", p.toString());
        // API 25 reaches the branch of addRail that refuses rails; finally restores the static
        // field even if addRail throws, so other tests aren't left at 25.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            m.addRail(JavaOnlyMap.of("display_name", "A"), p);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals("rejected Rails are not supported on this android API level", p.toString());
        m.getAllRails(p);
        // The refused addRail left no row behind.
        assertEquals(0, ((ReadableArray) p.value).size());
    }

    @Test
    public void legacyRecommendationsArePostedStoredRestoredAndRemoved() {
        // At the test's SDK level legacy recommendations are refused because rails are available,
        // so rails and legacy recommendations are two exclusive paths.
        m.addLegacyRecommendation(JavaOnlyMap.of("title", "A"), p);
        assertEquals("rejected Rails are supported on this android API level", p.toString());
        NotificationManager nm = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            // Returned notification ids count up from 1 as each recommendation is posted.
            m.addLegacyRecommendation(legacy("A", "x"), p);
            assertEquals(1, p.value);
            m.addLegacyRecommendation(legacy("B", null), p);
            assertEquals(2, p.value);
            // B was built without an extra, so its content intent's extra reads as null.
            assertEquals("[1 A x, 2 B null]", posted(nm));
            m.getLegacyNotifications(p);
            assertEquals("x", ((ReadableArray) p.value).getMap(0).getString("extra"));

            // After every notification is cancelled, restoring from storage reposts both with the
            // same ids and extras.
            nm.cancelAll();
            NotificationStorage.getInstance(host.application).restoreNotifications();
            assertEquals("[1 A x, 2 B null]", posted(nm));

            // Removing id 1 cancels its notification and drops it from storage, leaving only B.
            m.removeLegacyRecommendation(1, p);
            assertEquals("[2 B null]", posted(nm));
            m.getLegacyNotifications(p);
            assertEquals("[B]", column((ReadableArray) p.value, "title"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void launchExtra() {
        // With no resumed activity the call resolves with the text "Activity was null" instead of
        // rejecting.
        RecommendationsModule.getCurrentIntent(p);
        assertEquals("Activity was null", p.value);
        // Resuming an activity whose intent carries extra "x" makes that intent the current one.
        host.resume(Robolectric.buildActivity(Activity.class, new Intent().putExtra("extra", "x")).create().get());
        RecommendationsModule.getCurrentIntent(p);
        assertEquals("x", p.value);
        // handleNewIntent writes no Result; it emits onIntentChange with the new extra through the
        // device event emitter, which takeEvents returns.
        RecommendationsModule.handleNewIntent(new Intent().putExtra("extra", "y"));
        assertEquals("[RCTDeviceEventEmitter.emit [onIntentChange, y]]", host.takeEvents().toString());
    }

    /**
     * Keys and values alternate in the varargs and go straight to JavaOnlyMap.of; the new rail id
     * is read back from the Result as a Double.
     */
    private double addRail(Object... keysAndValues) {
        m.addRail(JavaOnlyMap.of(keysAndValues), p);
        return (Double) p.value;
    }

    private double addTile(Object... keysAndValues) {
        RecommendationsModule.addTileToRail(JavaOnlyMap.of(keysAndValues), p);
        return (Double) p.value;
    }

    /**
     * "intent" names the activity class to launch; extra is put only when non-null so a
     * recommendation without one can be checked.
     */
    private static JavaOnlyMap legacy(String title, String extra) {
        JavaOnlyMap map = JavaOnlyMap.of("title", title, "description", "d", "image", "file:/none.png",
                "intent", Activity.class.getName());
        if (extra != null) map.putString("extra", extra);
        return map;
    }

    /**
     * Opens the channel's logo through its TV provider logo URI; a positive size means a logo was
     * stored, and try-with-resources closes the stream.
     */
    private long logoSize(double channelId) throws Exception {
        try (InputStream in = host.application.getContentResolver()
                .openInputStream(TvContract.buildChannelLogoUri((long) channelId))) {
            return in.readAllBytes().length;
        }
    }

    /**
     * Collects one string column from each row in order, formatted by List.toString as "[x, y]".
     */
    private static String column(ReadableArray rows, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) out.add(rows.getMap(i).getString(key));
        return out.toString();
    }

    /** Posted notifications as "id title". */
    private static String posted(NotificationManager nm) {
        // Each entry also carries the "extra" of the notification's content intent, read from the
        // PendingIntent's saved Intent through its shadow.
        List<String> out = new ArrayList<>();
        for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
            out.add(n.getId() + " " + n.getNotification().extras.getString(Notification.EXTRA_TITLE) + " "
                    + shadowOf(n.getNotification().contentIntent).getSavedIntent().getStringExtra("extra"));
        }
        return out.toString();
    }
}
