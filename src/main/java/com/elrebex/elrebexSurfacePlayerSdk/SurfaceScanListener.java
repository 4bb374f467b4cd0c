package com.elrebex.elrebexSurfacePlayerSdk;

import com.elrebex.elrebexSurfacePlayerSdk.model.SurfacePlayerChannel;

import java.util.List;

// 扫描频道结果的回调
public interface SurfaceScanListener {

    //频道信息更新（扫描中），回调方法
    void onScanProgress(List<SurfacePlayerChannel> listAllChannel, int tunerType, int totalCount, int currentCount, int step);

    //频道信息更新（扫描完成），回调方法
    void onScanFinish(List<SurfacePlayerChannel> listAllChannel);

    /**
     * Called by SurfacePlayerProxy.fullScan only when no service is bound, with a fixed message.
     */
    void onScanError(String message);

}
