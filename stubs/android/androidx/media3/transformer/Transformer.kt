// Stand-in for androidx.media3.transformer (Transformer, Composition, EditedMediaItem,
// EditedMediaItemSequence, Effects, ExportResult, ExportException): only the members this app
// calls, over the platform API. Own code written from its callers.
package androidx.media3.transformer

import android.content.Context
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor

/** Audio processors run in order on the audio, video effects on the frames. */
class Effects(val audioProcessors: List<AudioProcessor>, val videoEffects: List<Effect>)

/** A [mediaItem] with its [effects]; [removeVideo] drops the video track from the output. */
class EditedMediaItem private constructor(
    val mediaItem: MediaItem,
    val removeVideo: Boolean,
    val effects: Effects
) {
    class Builder(private val mediaItem: MediaItem) {
        private var removeVideo = false
        private var effects = Effects(emptyList(), emptyList())

        fun setRemoveVideo(removeVideo: Boolean) = apply { this.removeVideo = removeVideo }
        fun setEffects(effects: Effects) = apply { this.effects = effects }
        fun build() = EditedMediaItem(mediaItem, removeVideo, effects)
    }
}

/** Items played one after another. */
class EditedMediaItemSequence private constructor(val editedMediaItems: List<EditedMediaItem>) {
    class Builder(private val editedMediaItems: List<EditedMediaItem>) {
        fun build() = EditedMediaItemSequence(editedMediaItems.toList())
    }
}

/** What one export writes: its sequences, mixed together. */
class Composition private constructor(val sequences: List<EditedMediaItemSequence>) {
    class Builder(private vararg val sequences: EditedMediaItemSequence) {
        fun build() = Composition(sequences.toList())
    }
}

/** Details of a finished or failed export. */
class ExportResult

/** Why an export failed. */
class ExportException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/**
 * Exports a [Composition] to a file, encoding audio as [audioMimeType], and reports the outcome to
 * its [listeners].
 */
class Transformer private constructor(
    val context: Context,
    val audioMimeType: String?,
    val listeners: List<Listener>
) {
    interface Listener {
        fun onCompleted(composition: Composition, result: ExportResult)
        fun onError(composition: Composition, result: ExportResult, exception: ExportException)
    }

    class Builder(context: Context) {
        private val context = context.applicationContext ?: context
        private var audioMimeType: String? = null
        private val listeners = mutableListOf<Listener>()

        fun setAudioMimeType(audioMimeType: String) = apply { this.audioMimeType = audioMimeType }
        fun addListener(listener: Listener) = apply { listeners += listener }
        fun build() = Transformer(context, audioMimeType, listeners.toList())
    }

    /** Writes [composition] to [path]; not done yet, so it throws. */
    fun start(composition: Composition, path: String): Unit =
        throw NotImplementedError("A role's voice: joining and clipping voice segments")

    /** Stops an export in progress; there is none yet. */
    fun cancel() {}
}
