// Stand-in for androidx.media3.common.audio (AudioProcessor, SonicAudioProcessor,
// ChannelMixingAudioProcessor, ChannelMixingMatrix): only the members this app calls, over the
// platform API. Own code written from its callers.
package androidx.media3.common.audio

/** One step of the audio chain of an edited media item. */
interface AudioProcessor

/** Resamples to [outputSampleRateHz]; null keeps the input rate. */
class SonicAudioProcessor : AudioProcessor {
    var outputSampleRateHz: Int? = null
        private set

    fun setOutputSampleRateHz(sampleRateHz: Int) {
        outputSampleRateHz = sampleRateHz
    }
}

/** Mixes channels with the matrix registered for the input's channel count. */
class ChannelMixingAudioProcessor : AudioProcessor {
    /** Matrices by input channel count; a later one for the same count replaces the earlier. */
    val matrices = mutableMapOf<Int, ChannelMixingMatrix>()

    fun putChannelMixingMatrix(matrix: ChannelMixingMatrix) {
        matrices[matrix.inputChannelCount] = matrix
    }
}

/** Maps [inputChannelCount] channels to [outputChannelCount]. */
class ChannelMixingMatrix private constructor(
    val inputChannelCount: Int,
    val outputChannelCount: Int
) {
    companion object {
        @JvmStatic
        fun create(inputChannelCount: Int, outputChannelCount: Int) =
            ChannelMixingMatrix(inputChannelCount, outputChannelCount)
    }
}
