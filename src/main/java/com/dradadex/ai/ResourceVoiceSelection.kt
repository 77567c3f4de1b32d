package com.dradadex.ai

import org.json.JSONObject

/**
 * A resource's voice reference as the voice editor sees it. reference is the saved reference
 * {url, fileName}; draft is new audio not uploaded yet and, when set, stands for the voice instead
 * of reference. segmentRanges [{index, start, duration, name, text}] place the reading segments
 * in the combined reference, and segmentDrafts hold each segment's own audio by index. authorized
 * is the speaker's consent to use the audio.
 *
 * `ResourceVoiceSelection(reference)` reads name from the reference's fileName, falling back to
 * the last path segment of its url; `ResourceVoiceSelection()` has no voice.
 */
internal data class ResourceVoiceSelection(
    val reference: JSONObject = JSONObject(),
    val name: String = reference.optString("fileName").ifBlank {
        reference.optString("url").substringBefore('?').substringAfterLast('/')
    },
    val draft: MainActivity.ResourceReferenceDraft? = null,
    val authorized: Boolean = false,
    val segmentRanges: List<JSONObject> = emptyList(),
    val segmentDrafts: Map<Int, MainActivity.ResourceReferenceDraft> = emptyMap()
) {
    val hasVoice: Boolean
        get() = draft != null || reference.optString("url").isNotBlank()

    /**
     * The new audio replaces the old one: the saved reference and its segment data are dropped,
     * and consent is cleared because it covered the previous audio.
     */
    fun replace(draft: MainActivity.ResourceReferenceDraft): ResourceVoiceSelection =
        ResourceVoiceSelection(name = draft.fileName, draft = draft)

    /** A selection with no voice; saving it clears the resource's reference. */
    fun remove(): ResourceVoiceSelection = ResourceVoiceSelection()
}
