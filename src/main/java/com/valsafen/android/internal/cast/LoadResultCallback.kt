package com.valsafen.android.internal.cast

import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.ErrorCode

/**
 * Result of loading a source onto the receiver: a load starts playback (autoplay), a failure is a LOAD_ERROR.
 */
internal class LoadResultCallback(private val controller: CastMediaController) :
    ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (result.status.isSuccess) {
            controller.playerState.onPlaybackStarted()
        } else {
            val message = CastStatusCodes.getStatusCodeString(result.status.statusCode)
            controller.eventListener.onError(CastError(ErrorCode.LOAD_ERROR, message))
        }
    }
}
