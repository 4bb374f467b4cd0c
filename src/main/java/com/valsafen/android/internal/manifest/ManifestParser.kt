/*
 * Decodes a UTF-8 JSON manifest stream into a Manifest for ExoPlayer's loader, then records its
 * location and links every presentation back to it.
 */
package com.valsafen.android.internal.manifest

import android.net.Uri
import androidx.media3.exoplayer.upstream.ParsingLoadable
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.text.Charsets
import kotlinx.serialization.json.Json

class ManifestParser : ParsingLoadable.Parser<Manifest> {

    /**
     * Extra JSON fields are skipped rather than failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override fun parse(uri: Uri, inputStream: InputStream): Manifest {
        val text = InputStreamReader(inputStream, Charsets.UTF_8).buffered().readText()
        val manifest = json.decodeFromString(Manifest.serializer(), text)

        // Base URL: the directory that contains the manifest
        manifest.manifestUrl = uri.buildUpon().appendEncodedPath("../").build()
        // Each presentation gets its parent link, and its audio and video entries are passed to
        // assignPresentation.
        for (presentation in manifest.presentations) {
            presentation.parent = manifest
            assignPresentation(presentation.audio, presentation)
            assignPresentation(presentation.video, presentation)
        }
        return manifest
    }

}
