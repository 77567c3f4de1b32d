// Stand-in for androidx.media3.common (MediaItem, MimeTypes, Effect): only the members this app
// calls, over the platform API. Own code written from its callers.
package androidx.media3.common

import android.media.MediaFormat
import android.net.Uri

/** A media source by [uri], optionally cut to [clippingConfiguration]. */
class MediaItem private constructor(
    val uri: Uri?,
    val clippingConfiguration: ClippingConfiguration
) {
    class Builder {
        private var uri: Uri? = null
        private var clipping = ClippingConfiguration.Builder().build()

        fun setUri(uri: Uri?) = apply { this.uri = uri }
        fun setClippingConfiguration(clipping: ClippingConfiguration) =
            apply { this.clipping = clipping }
        fun build() = MediaItem(uri, clipping)
    }

    /** The part of the source to keep; a null [endPositionMs] keeps it to its end. */
    class ClippingConfiguration private constructor(
        val startPositionMs: Long,
        val endPositionMs: Long?
    ) {
        class Builder {
            private var start = 0L
            private var end: Long? = null

            fun setStartPositionMs(startPositionMs: Long) = apply { start = startPositionMs }
            fun setEndPositionMs(endPositionMs: Long) = apply { end = endPositionMs }
            fun build() = ClippingConfiguration(start, end)
        }
    }

    companion object {
        /** The whole of the source at [uri]. */
        @JvmStatic
        fun fromUri(uri: Uri) = Builder().setUri(uri).build()
    }
}

object MimeTypes {
    const val AUDIO_AAC: String = MediaFormat.MIMETYPE_AUDIO_AAC
}

/** An effect applied to video frames; the app passes none. */
interface Effect
