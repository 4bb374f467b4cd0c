/*
 * Wraps a binder connection to the TV app's surface player service behind ISurfacePlayerProxy.
 * connectService binds, and the ServiceConnection then stores the service interface and registers
 * an init callback and a play state callback with it. These callbacks forward events to whichever
 * listeners are set when each event arrives. The public methods and the connection callbacks share
 * the service reference and bReady: calls made with no stored service return an empty list, a
 * fixed message or nothing. bReady becomes true only when the TV side reports ready, and
 * unbinding, service loss or binding death clear both fields.
 */
package com.elrebex.elrebexSurfacePlayerSdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import com.elrebex.airialtv_atsc.livechannel.ISurfaceInitCallback;
import com.elrebex.airialtv_atsc.livechannel.ISurfacePlayStateCallback;
import com.elrebex.airialtv_atsc.livechannel.ISurfacePlayerServiceV2;
import com.elrebex.airialtv_atsc.livechannel.ISurfaceScanCallback;
import com.elrebex.elrebexSurfacePlayerSdk.model.ChKey;
import com.elrebex.elrebexSurfacePlayerSdk.model.SurfacePlayerChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现ISurfacePlayerProxy的类；为用户提供扫描、播放、连接电视端 Service 等功能。
 * 基于aidl通信，通过 ISurfacePlayerServiceV2 与电视端交互
 */
public class SurfacePlayerProxy implements ISurfacePlayerProxy {
    private static final String TAG = "SurfacePlayerProxy";
    /**
     * Null before onServiceConnected and after disconnect, service loss or binding death; every
     * remote call first checks it.
     */
    private ISurfacePlayerServiceV2 m_surfacePlayerService;

    private SurfacePlayStateListener m_playListener;
    private SurfaceConnectionStateListener m_connectionListener;
    private SurfacePlayerViewV2 m_surfacePlayerView;

    /**
     * Set only by the init callback's onReady, so it can stay false after binding until the TV
     * side reports ready; onFail leaves it unchanged.
     */
    private boolean bReady = false;

    @Override
    public void setSurfacePlayerView(SurfacePlayerViewV2 surfacePlayerView) throws RemoteException {
        // The view is kept even when no service is bound; with a bound service, a null view throws
        // NullPointerException below.
        m_surfacePlayerView = surfacePlayerView;
        if (m_surfacePlayerService == null) {
            return;
        }
        // The Surface comes from the view's SurfaceHolder and is handed across binder through
        // setSurface.
        Surface surface = surfacePlayerView.getSurfaceView().getHolder().getSurface();
        m_surfacePlayerService.setSurface(surface);
    }

    @Override
    public boolean isServiceReady(){
        return bReady;
    }

    @Override
    public void connectService(Context context) {
        // A null context is ignored, so no connection callback follows.
        if (context != null) {
            Intent intent = new Intent();
            // An explicit component plus the SDK action; BIND_AUTO_CREATE starts the TV service if
            // needed, and the result arrives later in mServiceConnection.
            ComponentName componentName = new ComponentName(SurfacePlayerSdkContractV2.SERVER_PACKAGE_NAME, SurfacePlayerSdkContractV2.SERVER_SERVICE_V2);
            intent.setComponent(componentName);
            intent.setAction(SurfacePlayerSdkContractV2.ACTION_SURFACE_PLAYER_SDK);
            context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void disconnectService(Context context) {
        if (context != null) {
            // Unbinding without a prior successful bindService throws IllegalArgumentException;
            // unlike a service loss, no listener is notified here.
            context.unbindService(mServiceConnection);
            m_surfacePlayerService = null;
            bReady = false;
        }
    }

    @Override
    public List<SurfacePlayerChannel> getChannelList() throws RemoteException {
        if (m_surfacePlayerService == null) {
            return new ArrayList<>();
        }
        // getState returns the scanned channels as a JSON array string, which Convertor turns into
        // SurfacePlayerChannel objects.
        String channelListJson = m_surfacePlayerService.getState();
        return SurfacePlayerChannel.Convertor.getListByJsonArrayString(channelListJson);
    }

    @Override
    public void fullScan(SurfaceScanListener listener) throws RemoteException {
        // Without a service, the listener gets onScanError and no callback is registered.
        if (m_surfacePlayerService == null) {
            if (listener != null) {
                listener.onScanError("surfacePlayerService == null");
            }
            return;
        }

        // Registers a new scan callback on each call, and each JSON payload is converted to a
        // channel list before reaching the listener; these are incoming binder calls, so they run
        // on a binder thread.
        m_surfacePlayerService.setScanCallback(new ISurfaceScanCallback.Stub() {
            @Override
            public void onScanResult(String channelListJson, int tunerType, int totalCount, int currentCount, int step) throws RemoteException {
                if (listener != null) {
                    List<SurfacePlayerChannel> channelList = SurfacePlayerChannel.Convertor.getListByJsonArrayString(channelListJson);
                    listener.onScanProgress(channelList, tunerType, totalCount, currentCount, step);
                }
            }

            @Override
            public void onScanFinish(String channelListJson) throws RemoteException {
                if (listener != null) {
                    List<SurfacePlayerChannel> channelList = SurfacePlayerChannel.Convertor.getListByJsonArrayString(channelListJson);
                    listener.onScanFinish(channelList);
                }
            }
        });
    }

    @Override
    public List<SurfacePlayerChannel> scan(int tunerType, int channelId, int subChannelId) throws RemoteException {
        if (m_surfacePlayerService == null) {
            return new ArrayList<>();
        }
        // query takes the tuner type (for example TunerType.ATSC1, which is 3), the start channel
        // and the subchannel, and returns the matching channels as JSON.
        String channelListJson = m_surfacePlayerService.query(tunerType, channelId, subChannelId);
        return SurfacePlayerChannel.Convertor.getListByJsonArrayString(channelListJson);
    }

    @Override
    public void play(ChKey chKey) throws RemoteException {
        // Play while unbound does nothing, and no play state callback follows.
        if (m_surfacePlayerService == null) {
            return;
        }
        // Only the frequency, service id and show name of the ChKey are sent; a null chKey throws
        // NullPointerException here, and the outcome arrives later through the play state
        // callback.
        m_surfacePlayerService.configure(chKey.getFrequency(), chKey.getServiceId(), chKey.getShowName());
    }

    @Override
    public void setPlayStateListener(SurfacePlayStateListener playStateListener) {
        // Read on every callback, so it can be set or replaced before or after connecting.
        m_playListener = playStateListener;
    }

    @Override
    public String getRemoteSdkVersion() throws RemoteException {
        if (m_surfacePlayerService == null) {
            // Returned in place of a version when unbound, so callers cannot tell it apart from a
            // version by its type.
            return "surfacePlayerService == null";
        }
        return m_surfacePlayerService.getVersion();
    }

    @Override
    public String getLocalSdkVersion() {
        return "2.0.0";
    }

    @Override
    public void setConnectionStatusListener(SurfaceConnectionStateListener connectionListener) {
        m_connectionListener = connectionListener;
    }

    /**
     * The same instance must be passed to both bindService and unbindService, which is why it is a
     * single field.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The init callback is registered before the play state callback; if either
            // registration throws, any later registration is skipped and the failure goes to
            // onConnectionFail.
            m_surfacePlayerService = ISurfacePlayerServiceV2.Stub.asInterface(service);
            if (m_surfacePlayerService != null) {
                try {
                    m_surfacePlayerService.setInitCallback(new ISurfaceInitCallback.Stub() {
                        @Override
                        public void onReady() throws RemoteException {
                            bReady = true;
                            // Ready is stored before the listener is notified, so isServiceReady
                            // already returns true inside onReady.
                            if (m_connectionListener != null) m_connectionListener.onReady();
                        }

                        @Override
                        public void onFail(String message) throws RemoteException {
                            // Init failure is reported as a connection failure, and the service
                            // reference stays set.
                            if (m_connectionListener != null)
                                m_connectionListener.onConnectionFail(message);
                        }

                        @Override
                        public void onProcessing(String message) throws RemoteException {
                            // Progress messages from the TV side are reported as onConnecting.
                            if (m_connectionListener != null)
                                m_connectionListener.onConnecting(message);
                        }
                    });

                    // Each of the five play events is forwarded to m_playListener when one is set;
                    // with no listener set, the event is dropped.
                    m_surfacePlayerService.setPlayStateCallback(new ISurfacePlayStateCallback.Stub() {
                        @Override
                        public void onPlaybackReady() throws RemoteException {
                            if (m_playListener != null) m_playListener.onPlaybackReady();
                        }

                        @Override
                        public void onPlaybackError(String message) throws RemoteException {
                            if (m_playListener != null) m_playListener.onPlaybackError(message);
                        }

                        @Override
                        public void onPlaybackEnd() throws RemoteException {
                            if (m_playListener != null) m_playListener.onPlaybackEnd();
                        }

                        @Override
                        public void onDrmError(String message) throws RemoteException {
                            if (m_playListener != null) m_playListener.onDrmError(message);
                        }

                        @Override
                        public void onProcessing(String message) throws RemoteException {
                            if (m_playListener != null) m_playListener.onProcessing(message);
                        }
                    });
                } catch (RemoteException e) {
                    // A registration failure (the TV process died) is reported as a connection failure.
                    if (m_connectionListener != null)
                        m_connectionListener.onConnectionFail("onServiceConnected:".concat(String.valueOf(e)));
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service process is gone, so state is cleared and the component name is reported
            // with an onServiceDisconnected prefix; no rebind is attempted.
            m_surfacePlayerService = null;
            bReady = false;
            if (m_connectionListener != null)
                m_connectionListener.onConnectionFail("onServiceDisconnected:".concat(String.valueOf(name)));
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // The interface's default implementation runs first, and then state is cleared and
            // reported the same way as a disconnect.
            ServiceConnection.super.onBindingDied(name);
            m_surfacePlayerService = null;
            bReady = false;
            if (m_connectionListener != null)
                m_connectionListener.onConnectionFail("onBindingDied:".concat(String.valueOf(name)));
        }
    };

}
