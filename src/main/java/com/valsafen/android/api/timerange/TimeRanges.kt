package com.valsafen.android.api.timerange

/**
 * Time ranges of the media, such as the buffered ones.
 */
interface TimeRanges {
    val length: Int
}
