package com.valsafen.android.api.source

/**
 * One source: its URL and, when known, its type.
 */
class TypedSource(val src: String, val type: SourceType? = null)

/**
 * The types of source, each with its MIME type.
 */
enum class SourceType(val mimeType: String) {
    HLS("application/x-mpegurl"),
    DASH("application/dash+xml"),
    MP4("video/mp4")
}
