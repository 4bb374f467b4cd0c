/*
 * Callbacks through which PlayerProxy reports connection state and the channel list to
 * PlayerModule.
 */
package com.soldalia.elrebex_sdk

import com.elrebex.elrebexSurfacePlayerSdk.model.SurfacePlayerChannel

interface ProxyListener {
    fun onConnecting(msg: String)
    fun onConnectionFail(msg: String)
    fun onReady(msg: String)
    fun onChannelListReady(list: List<SurfacePlayerChannel?>)
}
