/*
 * kotlinx.serialization decodes this model of presentations, each with one audio and one video
 * part. The links back up (manifestUrl, parent, presentation) are @Transient, so decoding leaves
 * them null until code sets them. The assignPresentation functions set the audio or video link.
 */
package com.valsafen.android.internal.manifest

import android.net.Uri
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A JSON manifest: its presentations, and the base URL the parser sets.
 */
@Serializable
class Manifest(val presentations: List<Presentation>) {
    @Transient
    var manifestUrl: Uri? = null
}

@Serializable
class Presentation(val audio: Audio, val video: Video) {
    @Transient
    var parent: Manifest? = null
}

@Serializable
class Audio {
    @Transient
    var presentation: Presentation? = null
}

@Serializable
class Video {
    @Transient
    var presentation: Presentation? = null
}

fun assignPresentation(audio: Audio, presentation: Presentation) {
    audio.presentation = presentation
}

fun assignPresentation(video: Video, presentation: Presentation) {
    video.presentation = presentation
}
