/*
 * Tests SurfacePlayerProxy against the TunerSurfacePlayerService stub, which serve() leaves ready
 * for connectService to bind. Listeners set in setUp append to a shared log that the assertions
 * check in order. connect() binds and then idles the main looper, where the connection and the
 * callbacks it triggers run. Before binding, channel lists and scans come back empty, play reaches
 * no service, and fullScan and getRemoteSdkVersion report "surfacePlayerService == null"; after
 * binding, channels print as major-minor then name.
 */
package com.elrebex.elrebexSurfacePlayerSdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;
import com.elrebex.elrebexSurfacePlayerSdk.model.ChKey;
import com.elrebex.elrebexSurfacePlayerSdk.model.SurfacePlayerChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import stubs.surfaceplayer.TunerSurfacePlayerService;

@RunWith(RobolectricTestRunner.class)
public class SurfacePlayerProxyTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SurfacePlayerProxy proxy = new SurfacePlayerProxy();
    final List<String> log = new ArrayList<>();
    TunerSurfacePlayerService tv;

    final SurfaceScanListener scanListener = new SurfaceScanListener() {
        @Override public void onScanProgress(List<SurfacePlayerChannel> l, int tunerType, int total, int count, int step) {
            log.add("progress " + l + " " + tunerType + " " + count + "/" + total + " " + step);
        }
        @Override public void onScanFinish(List<SurfacePlayerChannel> l) { log.add("finish " + l); }
        @Override public void onScanError(String m) { log.add("scanError " + m); }
    };

    @Before
    public void setUp() throws Exception {
        tv = new TunerSurfacePlayerService().channel(3, 575000, 6, 7, 1, "News").channel(1, 189000, 3, 9, 1, "Nine").serve();
        proxy.setConnectionStatusListener(new SurfaceConnectionStateListener() {
            @Override public void onConnecting(String from) { log.add("connecting " + from); }
            // Logging isServiceReady here shows the proxy already counts as ready when it reports
            // ready.
            @Override public void onReady() { log.add("ready " + proxy.isServiceReady()); }
            @Override public void onConnectionFail(String reason) { log.add("fail " + reason); }
        });
        proxy.setPlayStateListener(new SurfacePlayStateListener() {
            @Override public void onPlaybackReady() { log.add("playing"); }
            @Override public void onPlaybackError(String m) { log.add("error " + m); }
            @Override public void onPlaybackEnd() { log.add("end"); }
            @Override public void onDrmError(String m) { log.add("drm " + m); }
            @Override public void onProcessing(String m) { log.add("processing " + m); }
        });
    }

    void connect() {
        proxy.connectService(app);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectReachesReadyAndDisconnectEndsIt() {
        connect();
        // Connecting first reports the service's init progress message, then ready.
        assertEquals(Arrays.asList("connecting tuner 2.1.0 starting", "ready true"), log);
        proxy.disconnectService(app);
        assertFalse(proxy.isServiceReady());
        // Disconnecting unbinds the single connection that connect made.
        assertEquals(1, Shadows.shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void droppedOrDeadBindingReportsFailure() throws Exception {
        connect();
        // The proxy's own ServiceConnection, used to send it the system's disconnect and
        // binding-died callbacks by hand.
        ServiceConnection connection = Shadows.shadowOf(app).getBoundServiceConnections().get(0);
        ComponentName name = new ComponentName("p", "c");
        connection.onServiceDisconnected(name);
        assertFalse(proxy.isServiceReady());
        // After the disconnect the service reference is gone, so version calls give the no-service
        // text.
        assertEquals("surfacePlayerService == null", proxy.getRemoteSdkVersion());
        connection.onBindingDied(name);
        // Entries 0 and 1 are the two connect messages; each loss is reported as fail with the
        // callback name and the component.
        assertEquals(Arrays.asList("fail onServiceDisconnected:ComponentInfo{p/c}", "fail onBindingDied:ComponentInfo{p/c}"), log.subList(2, 4));
    }

    @Test
    public void channelsScanAndFullScan() throws Exception {
        assertTrue(proxy.getChannelList().isEmpty());
        assertTrue(proxy.scan(575000, 6000, 6).isEmpty());
        // Any error from this unbound fullScan is removed by the log.clear below;
        // fullScanBeforeBindingReportsError checks that error.
        proxy.fullScan(scanListener);
        connect();
        log.clear();
        assertEquals("[7-1 News, 9-1 Nine]", proxy.getChannelList().toString());
        assertEquals("[7-1 News]", proxy.scan(575000, 6000, 6).toString());
        proxy.fullScan(scanListener);
        // fullScan returns before any progress; results arrive only when the main looper runs.
        assertTrue(log.isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // One progress per channel, with the list growing, tuner type, count over total and step
        // 50 then 100, then finish with all channels.
        assertEquals(Arrays.asList("progress [7-1 News] 6 1/2 50", "progress [7-1 News, 9-1 Nine] 3 2/2 100", "finish [7-1 News, 9-1 Nine]"), log);
    }

    @Test
    public void fullScanBeforeBindingReportsError() throws Exception {
        proxy.fullScan(scanListener);
        assertEquals(Arrays.asList("scanError surfacePlayerService == null"), log);
    }

    @Test
    public void playTunesOnTheViewAndReportsState() throws Exception {
        proxy.setSurfacePlayerView(new SurfacePlayerViewV2(app));
        proxy.play(new ChKey(189000, 1, "Nine"));
        // Before binding, play leaves the service untouched, so tv.tuned stays null.
        assertNull(tv.tuned);
        connect();
        log.clear();
        proxy.setSurfacePlayerView(new SurfacePlayerViewV2(app));
        // Index 1 is Nine, service id 1, which tv.tuned records after the call.
        proxy.play(proxy.getChannelList().get(1).getChKey());
        assertEquals(1, tv.tuned.getInt("svcId"));
        // The key 575000/1 matches no channel, so playback reports an error.
        proxy.play(new ChKey(575000, 1, "Nine"));
        assertEquals(Arrays.asList("processing tuning Nine", "playing", "error no channel 575000/1"), log);
    }

    @Test
    public void versions() throws Exception {
        assertEquals("surfacePlayerService == null", proxy.getRemoteSdkVersion());
        connect();
        assertEquals(TunerSurfacePlayerService.VERSION, proxy.getRemoteSdkVersion());
        // The local version needs no binding and is the same before and after connecting.
        assertEquals("2.0.0", proxy.getLocalSdkVersion());
    }
}
