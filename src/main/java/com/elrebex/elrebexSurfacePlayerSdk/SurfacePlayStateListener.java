/*
 * Playback events that SurfacePlayerProxy forwards one to one from the play state callback it
 * registers with the TV service once connected.
 */
package com.elrebex.elrebexSurfacePlayerSdk;

public interface SurfacePlayStateListener {

    // 调用play接口，成功返回
    void onPlaybackReady();

    // 播放异常
    void onPlaybackError(String message);

    // 频道结束
    void onPlaybackEnd();

    // drm异常
    void onDrmError(String message);

    // 正在处理播放
    void onProcessing(String from);
}
