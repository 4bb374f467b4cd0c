/*
 * Hands out one shared TimeRanges whose length is zero on every empty() call.
 */
package com.valsafen.android.internal.timeranges

import com.valsafen.android.api.timerange.TimeRanges

internal object TimeRangesFactory {

    private val EMPTY = object : TimeRanges {
        override val length: Int = 0
    }

    fun empty(): TimeRanges = EMPTY
}
