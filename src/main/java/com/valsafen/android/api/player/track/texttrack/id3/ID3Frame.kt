/*
 * Models the ID3 frames found in timed metadata as subclasses of ID3Frame, each of which fixes or
 * checks its frame id in the superclass constructor call. The checks use require, so an id that
 * fails throws IllegalArgumentException when the frame is built, while Unknown accepts any id.
 */
package com.valsafen.android.api.player.track.texttrack.id3

import com.valsafen.android.internal.id3.YospaceId3Utils

/**
 * Defines the different ID3 frames that may occur in timed metadata.
 */
abstract class ID3Frame(val id: String) {

    /**
     * Accepts the four-character id or its three-character form "PIC"; any other id fails the
     * require.
     */
    class AttachedPicture(
        id: String = "APIC",
        val mimeType: String,
        val pictureType: Byte,
        val description: String,
        val data: ByteArray
    ) : ID3Frame(id.also { require(id == "APIC" || id == "PIC") }) {
        // Non-null only when mimeType is exactly "-->", in which case the data bytes are decoded
        // as UTF-8.
        val url: String?
            get() = (if (mimeType == "-->") data else null)?.decodeToString()
    }

    class Chapter(
        val elementId: String,
        val startTimeMs: Int,
        val endTimeMs: Int,
        val startOffset: Long?,
        val endOffset: Long?,
        val subFrames: List<ID3Frame>
    ) : ID3Frame("CHAP")

    class ChapterToc(
        val elementId: String,
        val isTopLevel: Boolean,
        val isOrdered: Boolean,
        val children: List<String>,
        val subFrames: List<ID3Frame>
    ) : ID3Frame("CTOC")

    class Comments(
        id: String = "COMM",
        val language: String,
        val description: String,
        val text: String,
    ) : ID3Frame(id.also { require(id == "COMM" || id == "COM") })

    class GeneralEncapsulatedObject(
        id: String = "GEOB",
        val mimeType: String,
        val fileName: String,
        val description: String,
        val data: ByteArray
    ) : ID3Frame(id.also { require(id == "GEOB" || id == "GEO") })

    class Private(
        val ownerIdentifier: String,
        val data: ByteArray
    ) : ID3Frame("PRIV")

    /**
     * The id must have 3 or 4 characters and start with 'T': "TIT2" passes, while "TX" or "COMM"
     * throw.
     */
    class Text(
        id: String,
        val description: String?,
        val text: String
    ) : ID3Frame(id.also { require(it.length == 3 || it.length == 4); require(it.startsWith('T')) })

    class Unknown(
        id: String,
        val data: ByteArray
    ) : ID3Frame(id)

    /**
     * Same length rule as Text, but the id must start with 'W'.
     */
    class Url(
        id: String,
        val description: String?,
        val url: String
    ) : ID3Frame(id.also { require(it.length == 3 || it.length == 4); require(it.startsWith('W')) })

    class Yospace(
        id: String,
        val text: String
    ) : ID3Frame(id.also { require(YospaceId3Utils.isYospaceId3Id(it)) })

}
