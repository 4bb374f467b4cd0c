/*
 * Tests the Stub and Proxy binder classes of three callbacks and of ISurfacePlayerServiceV2.
 * remote() hides each local Stub behind a plain Binder, so asInterface hands back a Proxy whose
 * arguments and replies are written to and read from Parcels. Every callback appends one line per
 * call to the shared log, whose order the assertions check. The second test drives the
 * TunerSurfacePlayerService stub with two channels through the proxied service, passes the proxied
 * callbacks to it, and idles the main looper so callbacks posted there run.
 */
package com.elrebex.airialtv_atsc.livechannel;

import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import stubs.surfaceplayer.TunerSurfacePlayerService;

/** Every call of the four interfaces goes Proxy -> Parcel -> Stub, as across processes. */
@RunWith(RobolectricTestRunner.class)
public class AidlParcelTest {
    final List<String> log = new ArrayList<>();

    /** A binder with no local interface, so asInterface wraps it in the Proxy. */
    static IBinder remote(Binder local) {
        // This outer Binder has no attached interface, so queryLocalInterface gives null and
        // asInterface wraps it in a Proxy; onTransact passes the same Parcels on to the Stub's
        // transact.
        return new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    final ISurfaceInitCallback init = ISurfaceInitCallback.Stub.asInterface(remote(new ISurfaceInitCallback.Stub() {
        @Override public void onReady() { log.add("ready"); }
        @Override public void onFail(String m) { log.add("fail " + m); }
        @Override public void onProcessing(String m) { log.add("init " + m); }
    }));
    final ISurfacePlayStateCallback play = ISurfacePlayStateCallback.Stub.asInterface(remote(new ISurfacePlayStateCallback.Stub() {
        @Override public void onPlaybackReady() { log.add("playing"); }
        @Override public void onPlaybackError(String m) { log.add("error " + m); }
        @Override public void onPlaybackEnd() { log.add("end"); }
        @Override public void onDrmError(String m) { log.add("drm " + m); }
        @Override public void onProcessing(String m) { log.add("play " + m); }
    }));
    final ISurfaceScanCallback scan = ISurfaceScanCallback.Stub.asInterface(remote(new ISurfaceScanCallback.Stub() {
        @Override public void onScanResult(String c, int f, int b, int m, int p) { log.add("result " + c + " " + f + " " + b + " " + m + " " + p); }
        @Override public void onScanFinish(String msg) { log.add("finish " + msg); }
    }));

    @Test
    public void callbacksCrossAParcel() throws Exception {
        // A Stub is itself a Binder, so none being a Binder shows all three are Proxies.
        assertFalse(init instanceof Binder || play instanceof Binder || scan instanceof Binder);
        init.onReady(); init.onFail("f"); init.onProcessing("p");
        play.onPlaybackReady(); play.onPlaybackError("e"); play.onPlaybackEnd(); play.onDrmError("d"); play.onProcessing("q");
        scan.onScanResult("[]", 1, 2, 3, 4); scan.onScanFinish("x");
        // Calls arrive in order, with their string and int arguments intact after the round trip.
        assertEquals(Arrays.asList("ready", "fail f", "init p", "playing", "error e", "end", "drm d", "play q",
                "result [] 1 2 3 4", "finish x"), log);
    }

    @Test
    public void serviceCrossesAParcel() throws Exception {
        // Each channel gives service id, frequency, tuner type, major and minor number and name,
        // as the JSON in the query assertion shows.
        TunerSurfacePlayerService tv = new TunerSurfacePlayerService().channel(3, 575000, 6, 7, 1, "News").channel(1, 189000, 3, 9, 1, "Nine");
        ISurfacePlayerServiceV2 svc = ISurfacePlayerServiceV2.Stub.asInterface(remote(tv));
        assertFalse(svc instanceof Binder);
        svc.setInitCallback(init);
        svc.setPlayStateCallback(play);
        // 189000/1 matches Nine and plays; 575000/1 matches no channel, giving "error no channel
        // 575000/1" in the log.
        svc.configure(189000, 1, "Nine");
        svc.configure(575000, 1, "None");
        assertEquals(tv.getState(), svc.getState());
        // Only the channel at 575000 with tuner type 6 comes back, as a JSON array.
        assertEquals("[{\"svcId\":3,\"freq\":575000,\"tunerType\":6,\"majorNum\":7,\"minorNum\":1,\"name\":\"News\"}]", svc.query(575000, 6000, 6));
        assertEquals(TunerSurfacePlayerService.VERSION, svc.getVersion());
        // A null surface crosses the Parcel as null, and the service reports not ready until a
        // real Surface arrives.
        svc.setSurface(null);
        assertFalse(svc.isSurfaceReady());
        svc.setSurface(new Surface(new SurfaceTexture(0)));
        assertTrue(svc.isSurfaceReady());
        svc.setScanCallback(scan);
        // Each scan result then carries the tuner type (6, then 3), the total 2, the count 1 then
        // 2, and 50 then 100.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("init tuner 2.1.0 starting", "ready", "play tuning Nine", "playing", "error no channel 575000/1",
                "result " + svc.query(575000, 0, 0) + " 6 2 1 50", "result " + tv.getState() + " 3 2 2 100", "finish " + tv.getState()), log);
    }
}
