package com.elrebex.elrebexSurfacePlayerSdk;

import android.content.Context;
import android.os.RemoteException;

import com.elrebex.elrebexSurfacePlayerSdk.model.ChKey;
import com.elrebex.elrebexSurfacePlayerSdk.model.SurfacePlayerChannel;

import java.util.List;

/**
 * Client-side contract for the TV's surface player service. Methods declaring RemoteException call
 * into the TV app over binder. Before binding, SurfacePlayerProxy returns empty results or does
 * nothing; setSurfacePlayerView only keeps the view. A dropped connection is reported through the
 * connection listener and is never re-established here.
 */
public interface ISurfacePlayerProxy {

    /***
     * 设置播放窗口
     * @param surfacePlayerView
     */
    void setSurfacePlayerView (SurfacePlayerViewV2 surfacePlayerView) throws RemoteException;

    /**
     ** 判断service是否Ready
     * @return true:isReady
     */
    boolean isServiceReady();

    /**
     ** 尝试连接电视的 ISurfacePlayerServiceV2,
     * 该Service中会处理当前播放video的 显示和功能接口
     * @param context app context
     */
    void connectService(Context context);

    /***
     * 断开电视的 ISurfacePlayerServiceV2, 注意不可以直接 stopService
     * @param context app context
     */
    void disconnectService(Context context);

    /***
     * 获得当前已扫描的的频道列表
     * @return List<SurfacePlayerChannel>-存储当前已扫描的频道信息的list
     * @throws RemoteException
     */
    List<SurfacePlayerChannel> getChannelList() throws RemoteException;

    /***
     * 完整频道扫描，包括所有的信号源，通过 listener 回调扫描进度和结果
     * @param listener
     * @throws RemoteException
     */
    void fullScan (SurfaceScanListener listener) throws RemoteException;

    /***
     * 根据传入的条件，扫描对应的信号源
     * @param tunerType    ATSC1：3 ATSC3：6
     * @param channelId    起始频道号
     * @param subChannelId 子频道
     * @return List<SurfacePlayerChannel>-存储当前已扫描的频道信息的list
     * @throws RemoteException
     */
    List<SurfacePlayerChannel> scan (int tunerType, int channelId, int subChannelId) throws RemoteException;

    /** 播放给定的频道
     * @param chKey 频道信息
     */
    void play(ChKey chKey) throws RemoteException ;

    /***
     * 电视中 Service 播放的监听，播放结束、播放异常及drm异常等信息
     * @param playStateListener
     */
    void setPlayStateListener(SurfacePlayStateListener playStateListener);

    /**
     * 连接电视 Service 的监听，当前尝试连接的状态，连接失败及连接成功后的监听.
     * 连接断开后不会自动重连; 如需重连，则需要 disconnect and then connect
     * @param connectionListener
     */
    void setConnectionStatusListener(SurfaceConnectionStateListener connectionListener);

    /**
     * 获得电视 Service 端的SDK版本信息
     * @return 版本号
     * @throws RemoteException
     */
    String getRemoteSdkVersion() throws RemoteException;

    /***
     * 获得本地的SDK版本号
     * @return eg: 2.0.0
     */
    String getLocalSdkVersion();

}
