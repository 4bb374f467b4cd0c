/*
 * Exercises PlayerModule against a stub tuner service and a stub React host. scan posts its work
 * to the main looper and emits a connecting status, a ready status and the channel list as events.
 * setChannel is expected to tune only once a player view exists and a scan has cached the
 * channels. The host also supplies the package list and the view manager, which must share the
 * module instance.
 */
package com.soldalia.elrebex_sdk;

import static org.junit.Assert.*;

import android.os.Looper;
import android.view.View;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ThemedReactContext;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import stubs.ReactHost;
import stubs.surfaceplayer.TunerSurfacePlayerService;

@RunWith(RobolectricTestRunner.class)
public class PlayerModuleTest {
    TunerSurfacePlayerService tv;
    ReactHost host;
    PlayerModule module;

    @Before
    public void setUp() throws Exception {
        // Each stub channel gives service id, frequency, tuner type, major and minor number, then
        // name, the same order and values the channel map below uses for svcId 4.
        tv = new TunerSurfacePlayerService().channel(3, 575000, 6, 7, 1, "News").channel(4, 575000, 6, 7, 2, "Sport")
                .channel(1, 189000, 3, 9, 1, "Nine").serve();
        host = new ReactHost();
        module = host.get(PlayerModule.class);
    }

    /**
     * Idling the main looper runs the posted scan work before the emitted events are taken.
     */
    List<String> scan(boolean debug) {
        module.scan(debug);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return host.takeEvents();
    }

    /**
     * Every scan is expected to emit these three events in this order, with only the channel JSON
     * differing.
     */
    static List<String> events(String channelsJson) {
        String emit = "RCTDeviceEventEmitter.emit [";
        return Arrays.asList(emit + "EventFromAndroid, {data=onConnecting: tuner 2.1.0 starting}]",
                emit + "EventFromAndroid, {data=onReady: }]", emit + "ChannelFetchListEvent, {data=" + channelsJson + "}]");
    }

    @Test
    public void scanEmitsStatusAndTheChannelsAsTheServiceSendsThem() {
        // A debug scan yields the stub's answer to an explicit query; a normal scan yields the
        // service's current state.
        assertEquals(events(tv.query(575000, 6000, 6)), scan(true));
        assertEquals(events(tv.getState()), scan(false));
    }

    /**
     * Numbers are doubles, as in a map from JavaScript; the tuner reads svcId back as an int.
     */
    static JavaOnlyMap channel(double svcId) {
        return JavaOnlyMap.of("svcId", svcId, "freq", 575000.0, "tunerType", 6.0, "majorNum", 7.0, "minorNum", 2.0, "name", "Sport");
    }

    @Test
    public void viewPlaysTheCachedChannelSetChannelNames() throws Exception {
        scan(false);
        // With no view created yet, setting a channel tunes nothing.
        module.setChannel(channel(4));
        assertNull(tv.tuned);
        ElrebexPlayerView view = host.get(RnTolkaplayerViewManager.class).createView(1, new ThemedReactContext(host.context, host.context), null, null, null);
        // A 640 by 360 layout at 100,60 puts the child at 0,0 filling the whole view.
        view.layout(100, 60, 740, 420);
        View child = view.getChildAt(0);
        assertEquals(Arrays.asList(0, 0, 640, 360), Arrays.asList(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
        // A null channel tunes nothing.
        module.setChannel(null);
        assertNull(tv.tuned);
        module.setChannel(channel(4));
        assertEquals(4, tv.tuned.getInt("svcId"));
        // svcId 99 matches no scanned channel, and the test expects svcId 3, the first channel
        // given to the stub.
        module.setChannel(channel(99));
        assertEquals(3, tv.tuned.getInt("svcId"));
    }

    @Test
    public void packageListRegistersThePlayerPackage() {
        boolean found = false;
        // The package only has to appear somewhere in the list.
        for (Object p : host.packages) found |= p instanceof RnTolkaplayerPackage;
        assertTrue(found);
        assertSame(module, host.get(RnTolkaplayerViewManager.class).getPlayerModule());
        assertEquals("RnTolkaplayerView", host.get(RnTolkaplayerViewManager.class).getName());
    }
}
