/*
 * Runs the surface player SDK against a local TunerSurfacePlayerService serving three channels,
 * then exercises the SDK's React Native module and view manager. The proxy connects, scans, plays
 * and disconnects; listener callbacks queue on the main looper, so idle() drains it after each
 * asynchronous step. On the React side, ReactHost captures emitted events. The channel list JSON
 * is cut out of the ChannelFetchListEvent, one entry is converted to a JavaOnlyMap and passed to
 * setChannel, and tv.tuned records what the service was asked to tune. Finally every registered
 * package reports its modules and view managers.
 */
package example;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.elrebex.elrebexSurfacePlayerSdk.SurfaceConnectionStateListener;
import com.elrebex.elrebexSurfacePlayerSdk.SurfacePlayStateListener;
import com.elrebex.elrebexSurfacePlayerSdk.SurfacePlayerProxy;
import com.elrebex.elrebexSurfacePlayerSdk.SurfacePlayerSdkContractV2.TunerType;
import com.elrebex.elrebexSurfacePlayerSdk.SurfacePlayerViewV2;
import com.elrebex.elrebexSurfacePlayerSdk.SurfaceScanListener;
import com.elrebex.elrebexSurfacePlayerSdk.model.ChKey;
import com.elrebex.elrebexSurfacePlayerSdk.model.SurfacePlayerChannel;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.gson.Gson;
import com.soldalia.elrebex_sdk.ElrebexPlayerView;
import com.soldalia.elrebex_sdk.PlayerModule;
import com.soldalia.elrebex_sdk.RnTolkaplayerViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.ReactHost;
import stubs.surfaceplayer.TunerSurfacePlayerService;

/** The surface player SDK as an app uses it (E1-E4), then its React Native package as React Native does (S1-S3). */
public class SurfacePlayerExample {
    public static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each channel call adds one served channel. The object that serve returns is kept as tv,
        // and its tuned field is read after each play.
        TunerSurfacePlayerService tv = new TunerSurfacePlayerService()
                .channel(3, 575000, TunerType.ATSC3, 7, 1, "News 7")
                .channel(4, 575000, TunerType.ATSC3, 7, 2, "Weather 7")
                .channel(1, 189000, TunerType.ATSC1, 9, 1, "Nine")
                .serve();

        SurfacePlayerProxy proxy = new SurfacePlayerProxy();
        // This scan runs before any connection exists. The listener's label lets an error printed
        // here be told apart from the later scan.
        proxy.fullScan(scanListener("before connectService"));
        proxy.setConnectionStatusListener(new SurfaceConnectionStateListener() {
            @Override public void onConnecting(String from) { System.out.println("E1 onConnecting: " + from); }
            @Override public void onReady() { System.out.println("E1 onReady, isServiceReady " + proxy.isServiceReady()); }
            @Override public void onConnectionFail(String reason) { System.out.println("E1 onConnectionFail: " + reason); }
        });
        proxy.connectService(app);
        // Connection callbacks wait in the main looper; idling now makes onReady print before the
        // E2 lines.
        idle();

        System.out.println("E2 getChannelList -> " + proxy.getChannelList());
        System.out.println("E2 scan(575000, 6000, ATSC3) -> " + proxy.scan(575000, 6000, TunerType.ATSC3));
        proxy.fullScan(scanListener("fullScan"));
        // fullScan has already returned. Its progress and finish callbacks stay queued until the
        // idle call below runs them.
        System.out.println("E2 fullScan returned; the TV reports later:");
        idle();

        proxy.setPlayStateListener(new SurfacePlayStateListener() {
            @Override public void onPlaybackReady() { System.out.println("E3   onPlaybackReady"); }
            @Override public void onPlaybackError(String message) { System.out.println("E3   onPlaybackError: " + message); }
            @Override public void onPlaybackEnd() { System.out.println("E3   onPlaybackEnd"); }
            @Override public void onDrmError(String message) { System.out.println("E3   onDrmError: " + message); }
            @Override public void onProcessing(String from) { System.out.println("E3   onProcessing: " + from); }
        });
        proxy.setSurfacePlayerView(new SurfacePlayerViewV2(app));
        // Index 2 is the third entry of the list the service returned, which exists because three
        // channels were served.
        SurfacePlayerChannel channel = proxy.getChannelList().get(2);
        System.out.println("E3 play(" + channel + "):");
        proxy.play(channel.getChKey());
        System.out.println("E3 the TV tuned " + tv.tuned);
        System.out.println("E3 play(unknown 600000/9):");
        // The frequency and id match none of the served channels, so the play-state callbacks show
        // how an unknown key is handled.
        proxy.play(new ChKey(600000, 9, "Gone"));

        System.out.println("E4 getRemoteSdkVersion -> " + proxy.getRemoteSdkVersion() + ", getLocalSdkVersion -> " + proxy.getLocalSdkVersion());
        proxy.disconnectService(app);
        System.out.println("E1 disconnectService -> isServiceReady " + proxy.isServiceReady());

        ReactHost host = new ReactHost();
        PlayerModule module = host.get(PlayerModule.class);
        module.scan(true);
        idle();
        for (String e : host.takeEvents()) System.out.println("S1 scan(true) emits " + e);
        module.scan(false);
        idle();
        String json = null;
        for (String e : host.takeEvents()) {
            System.out.println("S1 scan(false) emits " + e);
            // This keeps the text after "data=" and drops the last two characters of the event
            // string, which leaves only the JSON list.
            if (e.contains("ChannelFetchListEvent")) json = e.substring(e.indexOf("data=") + 5, e.length() - 2);
        }

        RnTolkaplayerViewManager manager = host.get(RnTolkaplayerViewManager.class);
        ElrebexPlayerView view = manager.createView(1, new ThemedReactContext(host.context, host.context), null, null, null);
        // The bounds are given in the parent's coordinates. The printed child bounds then show
        // where the view places its single child within them.
        view.layout(100, 60, 740, 420);
        View child = view.getChildAt(0);
        System.out.println("S2 RnTolkaplayerView laid out at (100, 60)-(740, 420): its child at (" + child.getLeft() + ", " + child.getTop() + ")-(" + child.getRight() + ", " + child.getBottom() + ")");
        // Gson reads untyped JSON numbers as Double. The loop copies numbers as doubles and casts
        // every other value to String, so a nested object or boolean would throw
        // ClassCastException.
        List<Map<String, Object>> entries = new Gson().fromJson(json, List.class);
        JavaOnlyMap entry = new JavaOnlyMap();
        entries.get(1).forEach((k, v) -> { if (v instanceof Number) entry.putDouble(k, ((Number) v).doubleValue()); else entry.putString(k, (String) v); });
        // tuned is cleared before each setChannel, so a null print means that particular call
        // tuned nothing.
        tv.tuned = null;
        module.setChannel(entry);
        System.out.println("S2 RnTolkaplayerView, setChannel(" + entry + ") -> the TV tuned " + tv.tuned);
        tv.tuned = null;
        module.setChannel(null);
        System.out.println("S2 setChannel(null) -> the TV tuned " + tv.tuned);

        // For packages that are not lazy, modules and view managers are really created here with
        // the host context, and their names are collected.
        for (ReactPackage p : host.packages) {
            // The core package is lazy: React Native reads its modules' names and creates modules and views on use
            // (its views need libraries this host hasn't got).
            if (p instanceof TurboReactPackage) {
                System.out.println("S3 " + p.getClass().getSimpleName() + ": modules " + ((TurboReactPackage) p).getReactModuleInfoProvider().getReactModuleInfos().keySet() + ", view managers on demand");
                continue;
            }
            List<String> modules = new ArrayList<>(), views = new ArrayList<>();
            for (NativeModule m : p.createNativeModules(host.context)) modules.add(m.getName());
            for (Object v : p.createViewManagers(host.context)) views.add(((ViewManager<?, ?>) v).getName());
            System.out.println("S3 " + p.getClass().getSimpleName() + ": modules " + modules + ", view managers " + views);
        }
    }

    private static SurfaceScanListener scanListener(String call) {
        return new SurfaceScanListener() {
            // step is printed as a percentage, and tunerType is turned into a name through
            // TunerType.
            @Override public void onScanProgress(List<SurfacePlayerChannel> list, int tunerType, int totalCount, int currentCount, int step) {
                System.out.println("E2   onScanProgress " + TunerType.getTunerSystemName(tunerType) + " " + currentCount + "/" + totalCount + " (" + step + "%) " + list);
            }
            @Override public void onScanFinish(List<SurfacePlayerChannel> list) { System.out.println("E2   onScanFinish " + list); }
            @Override public void onScanError(String message) { System.out.println("E2 fullScan " + call + " -> onScanError: " + message); }
        };
    }

    private static void idle() {
        // This runs every task already queued on the main looper before returning.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
