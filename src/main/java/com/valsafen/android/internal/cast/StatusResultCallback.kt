package com.valsafen.android.internal.cast

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback

/**
 * Result of the status request made for a new Chromecast player: a received status updates the player.
 */
internal class StatusResultCallback(private val controller: CastMediaController) :
    ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (result.status.isSuccess) {
            controller.playerController?.updateStatus()
        }
    }
}
