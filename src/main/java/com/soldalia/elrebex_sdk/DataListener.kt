/*
 * Callback that carries a channel picked in JavaScript to the player view.
 */
package com.soldalia.elrebex_sdk

import com.elrebex.elrebexSurfacePlayerSdk.model.SurfacePlayerChannel

interface DataListener {
    fun onChannelChanged(channel:SurfacePlayerChannel)
}
