/*
 * Drives the recommendations module through its React methods the way the JS side does, printing
 * each Result. A TvProvider registered under TvContract.AUTHORITY and a mocked ITvInputManager
 * back the channel and program calls. Steps run in order: capability checks, then rails (channels)
 * added, queried, renamed and deleted, then tiles (programs) inside those rails. After that come
 * legacy notifications with SDK_INT forced to 25, then the launch intent's extra. call finds a
 * method by name and appends a Result as the promise; say prints that Result and returns its value
 * cast to whatever type the caller assigns it to.
 */
package example;

import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.tv.ITvInputManager;
import android.media.tv.TvContract;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.alrono.NotificationStorage;
import com.alrono.R;
import com.alrono.RecommendationsModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.ReactHost;
import stubs.ReactHost.Result;
import stubs.tvprovider.TvProvider;

/** Recommendations (JS module "Recommendations"), jobs R1-R5, called as the JS side calls them. */
public class RecommendationsExample {
    public static void run() throws Exception {
        ReactHost host = new ReactHost();
        // The provider has to exist under the TvContract authority so that the module's
        // content-resolver queries on channels and programs reach it.
        Robolectric.buildContentProvider(TvProvider.class).create(TvContract.AUTHORITY);
        // The TV input service that requestChannelBrowsable asks, a system service these machines lack.
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class, mock(ITvInputManager.class));
        RecommendationsModule m = host.get(RecommendationsModule.class);

        // R1 capability
        say("R1 supportsRails", call(m, "supportsRails"));
        say("R1 isFireTV", call(m, "isFireTV"));

        // R2 rails: the logo from app_icon_uri, or else the app icon (the installed app's launcher icon)
        shadowOf(host.application.getPackageManager()).setApplicationIcon(host.application.getPackageName(),
                host.application.getDrawable(R.drawable.default_movies));
        // This is an android.resource URI built from the numeric drawable id. Movies gets its logo
        // from this URI, while Series falls back to the application icon set just above.
        String icon = "android.resource://" + host.application.getPackageName() + "/" + R.drawable.default_movies;
        // The new rail's id comes back as a double, the way JS numbers do. It is reused as
        // channel_id, for the logo lookup and for the update and delete calls.
        double movies = say("R2 addRail Movies (app_icon_uri)", call(m, "addRail",
                JavaOnlyMap.of("display_name", "Movies", "description", "Top films", "app_icon_uri", icon)));
        System.out.println("R2   logo of Movies: " + logoBytes(host, movies) + " bytes");
        double series = say("R2 addRail Series (app icon)", call(m, "addRail",
                JavaOnlyMap.of("display_name", "Series", "description", "New episodes")));
        System.out.println("R2   logo of Series: " + logoBytes(host, series) + " bytes");
        double kids = say("R2 addRail Kids", call(m, "addRail", JavaOnlyMap.of("display_name", "Kids")));
        say("R2 getAllRails", call(m, "getAllRails"));
        say("R2 getRailByName Series", call(m, "getRailByName", "Series"));
        say("R2 getRailByName Sports (no such rail)", call(m, "getRailByName", "Sports"));
        say("R2 railWithNameExists Movies", call(m, "railWithNameExists", "Movies"));
        // After the rename, this rail is labelled Shows in the output even though the variable
        // holding its id is still called series.
        say("R2 updateRail Series -> Shows", call(m, "updateRail", series, JavaOnlyMap.of("display_name", "Shows")));
        say("R2 deleteRail Kids", call(m, "deleteRail", kids));
        say("R2 getAllRails", call(m, "getAllRails"));

        // R3 tiles in both rails
        say("R3 addTileToRail Heat -> Movies", call(m, "addTileToRail",
                JavaOnlyMap.of("channel_id", movies, "title", "Heat", "type", 0.0)));
        double pilot = say("R3 addTileToRail Pilot -> Shows", call(m, "addTileToRail",
                JavaOnlyMap.of("channel_id", series, "title", "Pilot", "type", 3.0)));
        double alien = say("R3 addTileToRail Alien -> Movies", call(m, "addTileToRail",
                JavaOnlyMap.of("channel_id", movies, "title", "Alien", "type", 0.0)));
        // Without channel_id, this shows how the module answers a tile that names no rail.
        say("R3 addTileToRail without channel_id", call(m, "addTileToRail", JavaOnlyMap.of("title", "Orphan")));
        say("R3 getProgramsInRail Movies", call(m, "getProgramsInRail", movies));
        say("R3 updateTile Alien -> Aliens", call(m, "updateTile", alien,
                JavaOnlyMap.of("title", "Aliens", "short_description", "The sequel")));
        say("R3 deleteTile Pilot", call(m, "deleteTile", pilot));
        say("R3 getProgramsInRail Movies", call(m, "getProgramsInRail", movies));
        say("R3 getProgramsInRail Shows", call(m, "getProgramsInRail", series));
        // This is called directly rather than through call, so no Result exists. Its effect shows
        // up only in the query that follows.
        m.deleteAllPrograms();
        say("R3 deleteAllPrograms, then getProgramsInRail Movies", call(m, "getProgramsInRail", movies));
        m.deleteAllChannels();
        say("R2 deleteAllChannels, then getAllRails", call(m, "getAllRails"));

        // R4 legacy recommendations: below API 26 only
        NotificationManager nm = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
        // This temporary PNG holds the raw bytes of the drawable and is passed as a file URI for
        // the notification image. deleteOnExit removes it when the JVM ends.
        File image = File.createTempFile("poster", ".png");
        image.deleteOnExit();
        try (InputStream in = host.application.getResources().openRawResource(R.drawable.default_movies)) {
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        say("R4 getLegacyNotifications on API " + Build.VERSION.SDK_INT, call(m, "getLegacyNotifications"));
        // The try/finally keeps the forced API level from leaking into later steps; the finally
        // block writes a fixed level back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            // Because the result is assigned to an int, say's value must be an Integer. Any other
            // boxed type fails the unboxing cast with ClassCastException.
            int heat = say("R4 addLegacyRecommendation Heat (API 25)", call(m, "addLegacyRecommendation",
                    JavaOnlyMap.of("title", "Heat", "description", "Crime drama", "image", image.toURI().toString(),
                            "intent", Activity.class.getName(), "extra", "movie/heat")));
            say("R4 addLegacyRecommendation Pilot", call(m, "addLegacyRecommendation",
                    JavaOnlyMap.of("title", "Pilot", "description", "Episode 1", "image", image.toURI().toString(),
                            "intent", Activity.class.getName())));
            say("R4 getLegacyNotifications", call(m, "getLegacyNotifications"));
            System.out.println("R4   posted: " + posted(nm));
            // cancelAll empties the shadow's active list. Only restoreNotifications, which reads
            // NotificationStorage, can bring the notifications back, and the next print shows
            // whether it did.
            nm.cancelAll();
            System.out.println("R4   after cancelAll, posted: " + posted(nm));
            NotificationStorage.getInstance(host.application).restoreNotifications();
            System.out.println("R4 restoreNotifications, posted: " + posted(nm));
            say("R4 removeLegacyRecommendation " + heat, call(m, "removeLegacyRecommendation", heat));
            System.out.println("R4   posted: " + posted(nm));
            say("R4 getLegacyNotifications", call(m, "getLegacyNotifications"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }

        // R5 launch extra
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("extra", "movie/heat")).create().get();
        // Resuming makes this the current activity, so getCurrentIntent reads its launch intent
        // carrying extra=movie/heat.
        host.resume(activity);
        say("R5 getCurrentIntent", call(m, "getCurrentIntent"));
        // This is a static entry point. Whatever it emits is collected afterwards by
        // host.takeEvents.
        RecommendationsModule.handleNewIntent(new Intent(Intent.ACTION_VIEW).putExtra("extra", "series/pilot"));
        System.out.println("R5 handleNewIntent -> " + host.takeEvents());
    }

    /** Calls the module's @ReactMethod of that name as React Native does (reflection, a Promise last). */
    static Result call(Object module, String name, Object... args) throws Exception {
        // getDeclaredMethods sees only methods declared on the module's own class. The first
        // method with a matching name and @ReactMethod wins, so overloads are not told apart.
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                // The copy is one slot longer than args, and that last slot receives the Result,
                // matching a Promise as the final parameter. For example, two args become an array
                // of three.
                Object[] all = Arrays.copyOf(args, args.length + 1);
                Result result = new Result();
                all[args.length] = result;
                method.setAccessible(true);
                // An exception thrown inside the module method surfaces here wrapped in
                // InvocationTargetException, and an argument that does not fit the parameters
                // throws IllegalArgumentException.
                method.invoke(module, all);
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T say(String what, Result result) {
        System.out.println(what + " -> " + result);
        // The cast is unchecked here. The real type check happens at the caller's assignment, for
        // example when a rail id is stored into a double.
        return (T) result.value;
    }

    private static long logoBytes(ReactHost host, double channelId) throws Exception {
        try (InputStream in = host.application.getContentResolver()
                .openInputStream(TvContract.buildChannelLogoUri((long) channelId))) {
            return in.readAllBytes().length;
        }
    }

    private static List<String> posted(NotificationManager nm) {
        List<String> out = new ArrayList<>();
        for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
            // Each entry shows the notification id, its title extra, and the "extra" string from
            // the intent that Robolectric's shadow saved inside the content PendingIntent.
            out.add(n.getId() + " " + n.getNotification().extras.getString(Notification.EXTRA_TITLE) + " (a click opens it with extra="
                    + shadowOf(n.getNotification().contentIntent).getSavedIntent().getStringExtra("extra") + ")");
        }
        return out;
    }
}
