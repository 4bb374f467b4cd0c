package com.valsafen.android.internal.id3

internal object YospaceId3Utils {

    /**
     * The ID3 frame ids of Yospace's timed metadata: media id, sequence, type, duration and programme.
     */
    private val yospaceId3Ids = setOf("YMID", "YSEQ", "YTYP", "YDUR", "YPRG")

    fun isYospaceId3Id(id: String): Boolean = id in yospaceId3Ids
}
