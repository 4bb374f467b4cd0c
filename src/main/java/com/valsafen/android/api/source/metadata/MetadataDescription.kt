package com.valsafen.android.api.source.metadata

/**
 * Metadata of a source as key-value pairs.
 */
open class MetadataDescription(val data: Map<String, Any?> = emptyMap())
