// Stand-in for androidx.media3.transformer (Transformer, Composition, EditedMediaItem,
// EditedMediaItemSequence, Effects, ExportResult, ExportException): only the members this app
// calls, over the platform API. Own code written from its callers.
package androidx.media3.transformer

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.Looper
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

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
 * Exports a [Composition] to a file and reports the outcome to its [listeners] on the main thread.
 * Unlike media3 it does not re-encode: the items' compressed audio samples (of [audioMimeType],
 * when set) are copied in order into one MPEG-4 track with MediaExtractor and MediaMuxer, each
 * item cut to its clipping and its timestamps shifted to follow the previous item. So the audio
 * processors are not applied, and items must share the first one's sample rate and channel count.
 * Sequences are joined one after another, not mixed (the app exports one).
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

    private val cancelled = AtomicBoolean()
    private val main = Handler(Looper.getMainLooper())

    /** Writes [composition] to [path] on a worker thread; a failed or cancelled export leaves no file. */
    fun start(composition: Composition, path: String) {
        thread(name = "Transformer") {
            val items = composition.sequences.flatMap { it.editedMediaItems }.map { it.mediaItem }
            val failure = runCatching { export(items, path) }.exceptionOrNull()
            if (failure != null || cancelled.get()) File(path).delete()
            main.post {
                if (cancelled.get()) return@post
                listeners.forEach {
                    if (failure == null) it.onCompleted(composition, ExportResult())
                    else it.onError(composition, ExportResult(), failure as? ExportException ?: ExportException(failure.message, failure))
                }
            }
        }
    }

    /** Stops an export in progress; its listeners hear nothing more. */
    fun cancel() = cancelled.set(true)

    private fun export(items: List<MediaItem>, path: String) {
        if (items.isEmpty()) throw ExportException("Nothing to export")
        val muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val buffer = ByteBuffer.allocate(1 shl 20)
        val info = MediaCodec.BufferInfo()
        var first: MediaFormat? = null
        var track = -1
        var offset = 0L // where the next item starts in the output, in µs
        try {
            for (item in items) {
                val extractor = MediaExtractor()
                try {
                    val uri = item.uri ?: throw ExportException("A media item has no URI")
                    if (uri.scheme == null || uri.scheme == "file") extractor.setDataSource(uri.path.orEmpty())
                    else extractor.setDataSource(context, uri, null)
                    val index = (0 until extractor.trackCount).firstOrNull {
                        extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
                    } ?: throw ExportException("No audio track in $uri")
                    val format = extractor.getTrackFormat(index)
                    val mime = format.getString(MediaFormat.KEY_MIME)
                    if (audioMimeType != null && mime != audioMimeType) {
                        throw ExportException("$uri holds $mime audio; samples are copied, not encoded to $audioMimeType")
                    }
                    val base = first
                    if (base == null) {
                        first = format
                        track = muxer.addTrack(format)
                        muxer.start()
                    } else if (listOf(MediaFormat.KEY_SAMPLE_RATE, MediaFormat.KEY_CHANNEL_COUNT).any { base.int(it) != format.int(it) }) {
                        throw ExportException("$uri differs from the first item in sample rate or channels")
                    }
                    extractor.selectTrack(index)
                    val clip = item.clippingConfiguration
                    val start = clip.startPositionMs * 1_000
                    val end = clip.endPositionMs?.times(1_000) ?: Long.MAX_VALUE
                    extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                    // An AAC frame is 1,024 samples; later frames measure their own length.
                    var frame = format.int(MediaFormat.KEY_SAMPLE_RATE).takeIf { it > 0 }?.let { 1_024_000_000L / it } ?: 0L
                    var firstTime = -1L
                    var lastTime = -1L
                    while (!cancelled.get()) {
                        val size = extractor.readSampleData(buffer, 0)
                        val time = extractor.sampleTime
                        if (size < 0 || time < 0 || time >= end) break
                        if (time >= start) {
                            if (firstTime < 0) firstTime = time
                            if (lastTime >= 0) frame = time - lastTime
                            lastTime = time
                            val key = extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0
                            info.set(0, size, offset + time - firstTime, if (key) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
                            muxer.writeSampleData(track, buffer, info)
                        }
                        if (!extractor.advance()) break
                    }
                    if (firstTime < 0 && !cancelled.get()) throw ExportException("No audio in the clipped part of $uri")
                    offset += lastTime - firstTime + frame
                } finally {
                    extractor.release()
                }
            }
            if (!cancelled.get()) muxer.stop()
        } finally {
            muxer.release()
        }
    }

    private fun MediaFormat.int(key: String) = if (containsKey(key)) getInteger(key) else -1
}
