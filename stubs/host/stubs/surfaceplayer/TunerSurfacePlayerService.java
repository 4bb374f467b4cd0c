// Stands in for the TV's surface player service (TunerSurfacePlayerServiceV2 in the TV's own app),
// which the surface player SDK binds and which exists only on the device.
package stubs.surfaceplayer;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;

import com.elrebex.airialtv_atsc.livechannel.ISurfaceInitCallback;
import com.elrebex.airialtv_atsc.livechannel.ISurfacePlayStateCallback;
import com.elrebex.airialtv_atsc.livechannel.ISurfacePlayerServiceV2;
import com.elrebex.airialtv_atsc.livechannel.ISurfaceScanCallback;
import com.elrebex.elrebexSurfacePlayerSdk.SurfacePlayerSdkContractV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/**
 * Keeps the channel table it is given and answers from it. Scans report on the main looper, as a
 * binder callback would arrive later; init and play-state events are reported at once.
 */
public class TunerSurfacePlayerService extends ISurfacePlayerServiceV2.Stub {
    public static final String VERSION = "2.1.0";

    private final JSONArray channels = new JSONArray();
    private ISurfacePlayStateCallback playStateCallback;
    public Surface surface;
    public JSONObject tuned;

    /** Adds a channel to the table, under the keys the service sends. */
    public TunerSurfacePlayerService channel(int svcId, int freq, int tunerType, int majorNum, int minorNum, String name) throws JSONException {
        channels.put(new JSONObject().put("svcId", svcId).put("freq", freq).put("tunerType", tunerType)
                .put("majorNum", majorNum).put("minorNum", minorNum).put("name", name));
        return this;
    }

    /** Makes Robolectric hand this service to a bind of the SDK's component and action. */
    public TunerSurfacePlayerService serve() {
        ComponentName component = new ComponentName(SurfacePlayerSdkContractV2.SERVER_PACKAGE_NAME, SurfacePlayerSdkContractV2.SERVER_SERVICE_V2);
        Intent intent = new Intent(SurfacePlayerSdkContractV2.ACTION_SURFACE_PLAYER_SDK).setComponent(component);
        ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        application.setComponentNameAndServiceForBindServiceForIntent(intent, component, this);
        // As on Android, an explicit unbind doesn't call onServiceDisconnected.
        application.setUnbindServiceCallsOnServiceDisconnected(false);
        return this;
    }

    @Override
    public void setInitCallback(ISurfaceInitCallback callback) throws RemoteException {
        callback.onProcessing("tuner " + VERSION + " starting");
        callback.onReady();
    }

    @Override
    public void setPlayStateCallback(ISurfacePlayStateCallback callback) {
        playStateCallback = callback;
    }

    @Override
    public boolean isSurfaceReady() {
        return surface != null;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public String getState() {
        return channels.toString();
    }

    /** The channels of the table on that frequency. */
    @Override
    public String query(int freq, int bandwidth, int modulation) {
        JSONArray found = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            if (channels.optJSONObject(i).optInt("freq") == freq) found.put(channels.optJSONObject(i));
        }
        return found.toString();
    }

    /** Starts a full scan: one progress report per channel found (tuner type, total, count, percent), then the list. */
    @Override
    public void setScanCallback(ISurfaceScanCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        JSONArray found = new JSONArray();
        int total = channels.length();
        for (int i = 0; i < total; i++) {
            JSONObject channel = channels.optJSONObject(i);
            int count = i + 1;
            handler.post(() -> {
                found.put(channel);
                report(() -> callback.onScanResult(found.toString(), channel.optInt("tunerType"), total, count, count * 100 / total));
            });
        }
        handler.post(() -> report(() -> callback.onScanFinish(found.toString())));
    }

    /** Tunes the channel with that frequency and service id; an unknown one is a playback error. */
    @Override
    public void configure(int freq, int serviceId, String showName) throws RemoteException {
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.optJSONObject(i);
            if (channel.optInt("freq") == freq && channel.optInt("svcId") == serviceId) {
                tuned = channel;
                if (playStateCallback != null) {
                    playStateCallback.onProcessing("tuning " + showName);
                    playStateCallback.onPlaybackReady();
                }
                return;
            }
        }
        if (playStateCallback != null) playStateCallback.onPlaybackError("no channel " + freq + "/" + serviceId);
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private interface Call { void run() throws RemoteException; }

    private static void report(Call call) {
        try {
            call.run();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
