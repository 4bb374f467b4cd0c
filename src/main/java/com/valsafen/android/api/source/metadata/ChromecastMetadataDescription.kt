package com.valsafen.android.api.source.metadata

import com.google.android.gms.cast.MediaMetadata

/**
 * Metadata the Chromecast receiver shows: the media type, release date (yyyy-MM-dd), title, subtitle and images.
 */
class ChromecastMetadataDescription(
    val type: ChromecastMetadataType = ChromecastMetadataType.GENERIC,
    val releaseDate: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val images: List<ChromecastMetadataImage>? = null
) : MetadataDescription()

/**
 * The receiver's media types, each with the Cast framework's code for it.
 */
enum class ChromecastMetadataType(val nativeType: Int) {
    GENERIC(MediaMetadata.MEDIA_TYPE_GENERIC),
    MOVIE(MediaMetadata.MEDIA_TYPE_MOVIE),
    TV_SHOW(MediaMetadata.MEDIA_TYPE_TV_SHOW),
    MUSIC(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK),
    PHOTO(MediaMetadata.MEDIA_TYPE_PHOTO)
}

/**
 * An image of the metadata, with its size when known.
 */
class ChromecastMetadataImage(val src: String, val width: Int? = null, val height: Int? = null)
