package com.valsafen.android.api.source

import com.valsafen.android.api.source.metadata.MetadataDescription

/**
 * What the player plays: its sources, poster, metadata and side-loaded text tracks.
 */
class SourceDescription(
    val sources: List<TypedSource>,
    val poster: String? = null,
    val metadata: MetadataDescription? = null,
    val textTracks: List<TextTrackDescription> = emptyList()
)
