/*
 * Callbacks SurfacePlayerProxy makes while connecting: progress messages from the TV side,
 * readiness, and failures, including service loss and binding death.
 */
package com.elrebex.elrebexSurfacePlayerSdk;

import android.os.RemoteException;

public  interface  SurfaceConnectionStateListener {
    // 第三方应用开始尝试连接电视
    void onConnecting(String from);

    // 连接成功
    void onReady() throws RemoteException;

    // 连接失败
    void onConnectionFail(String reason);
}
