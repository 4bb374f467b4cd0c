package com.valsafen.android.internal.videotracklist

import com.valsafen.android.internal.tracklist.MediaTrackListBase

/**
 * A list of video tracks.
 */
open class BaseVideoTrackList : MediaTrackListBase()
