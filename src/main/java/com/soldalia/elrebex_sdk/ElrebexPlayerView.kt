/*
 * A React Native view that plays the channel JavaScript selects. It registers itself as the
 * PlayerModule's data listener, so setChannel on the module arrives in onChannelChanged. That call
 * looks the channel up by svcId in the module's cached list and asks the module's proxy to play
 * its chKey.
 */
package com.soldalia.elrebex_sdk

import android.graphics.Color
import android.util.Log
import com.facebook.react.uimanager.ThemedReactContext
import com.elrebex.elrebexSurfacePlayerSdk.SurfacePlayerViewV2
import com.elrebex.elrebexSurfacePlayerSdk.model.SurfacePlayerChannel

class ElrebexPlayerView(private val contex: ThemedReactContext, private val playerModule: PlayerModule) : SurfacePlayerViewV2(contex), DataListener {

    private val TAG = "ElrebexPlayerView"

    init {
       // There is only one listener slot, so the most recently built view receives channel
       // changes.
       playerModule.dataListener=this
        setBackgroundColor(Color.BLUE)
        setOnClickListener {
            Log.e("TAG", "ONcLICK")
        }
    }

    /**
     * Each child is laid out at the origin with the view's full size. For l=10, r=310, t=0, b=200,
     * every child gets 300 by 200.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(0, 0, r - l, b - t)
        }
    }

    /**
     * Plays the cached channel whose svcId matches. With no match, channelIndex stays 0 and the
     * first channel plays. With svcIds [5, 7, 5] and a request for 5, the last match wins and
     * index 2 plays.
     */
    fun updateDataset(surfacePlayerChannel: SurfacePlayerChannel) {
        if (playerModule.getChannelList().isNotEmpty()) {
            var channelIndex = 0
            playerModule.getChannelList().forEachIndexed { index, it ->
                if (it?.getSvcId() == surfacePlayerChannel.getSvcId()) {
                    channelIndex = index
                }
            }
            // If getProxy returns null, both calls are skipped and nothing plays.
            playerModule.getProxy()?.setSurfacePlayerView(this)
            playerModule.getProxy()?.play(
                playerModule.getChannelList()[channelIndex]?.chKey
            )
        }
    }

    override fun onChannelChanged(channel: SurfacePlayerChannel) {
        updateDataset(channel)
    }
}
