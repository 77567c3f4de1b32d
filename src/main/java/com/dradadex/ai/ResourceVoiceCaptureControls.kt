/*
 * Lays out a voice recording panel: a tinted card holding a timer and status column, a waveform
 * and the primary record button, then a row with import and preview actions and a filename line.
 * The owner sets elapsedMillis for the clock and calls update with its current flags, which sets
 * the labels, colors and enabled states from them.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale

class ResourceVoiceCaptureControls(context: Context) : LinearLayout(context) {
    val waveform = ResourceVoiceWaveform(context)
    val status = TextView(context).apply {
        textSize = 13f; setTextColor(Theme.text2); includeFontPadding = false
        maxWidth = (110 * resources.displayMetrics.density).toInt()
    }
    private val timer = TextView(context).apply {
        val metrics = resources.displayMetrics
        // This caps font scaling at 34dp. At density 2 with normal font scale, 56px is below 68px
        // and is kept; at font scale 1.5 (scaledDensity 3), 84px is clamped to 68px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, minOf(28f * metrics.scaledDensity, 34f * metrics.density))
        typeface = Typeface.MONOSPACE
        setTextColor(Theme.text)
        includeFontPadding = false
        text = "00:00"
        contentDescription = dradaDexLocalized(context, "音频时长") + "，" + text
    }
    val filename = TextView(context).apply { textSize = 13f; setTextColor(Theme.text2); includeFontPadding = false }
    val record = ResourceVoiceCaptureAction(context, R.drawable.voice_ic_mic, "开始录音", primary = true)
    val upload = ResourceVoiceCaptureAction(context, R.drawable.voice_ic_folder, "导入音频")
    val preview = ResourceVoiceCaptureAction(context, R.drawable.voice_ic_play, "配音试听", trailingAligned = true)

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    /**
     * The field keeps the raw value, and only the display clamps negatives to 0. Minutes do not
     * wrap at 60: 125_000 shows 02:05 and 3_725_000 shows 62:05.
     */
    var elapsedMillis = 0
        set(value) {
            field = value
            val safe = value.coerceAtLeast(0)
            timer.text = "%02d:%02d".format(Locale.ROOT, safe / 60_000, (safe / 1_000) % 60)
            timer.contentDescription = dradaDexLocalized(context, "音频时长") + "，" + timer.text
        }

    /**
     * Status follows a fixed priority: starting, then recording, then busy, then hasVoice. The
     * record caption skips busy and is localized by the action's text setter.
     */
    fun update(recording: Boolean, busy: Boolean, hasVoice: Boolean, name: String, previewAllowed: Boolean, starting: Boolean = false) {
        status.text = dradaDexLocalized(context, if (starting) "正在启动录音…" else if (recording) "正在录音" else if (busy) "正在处理声音…" else if (hasVoice) "声音已就绪" else "准备录音")
        status.setTextColor(if (recording) Theme.red else Theme.text2)
        timer.setTextColor(if (recording) Theme.red else Theme.text)
        waveform.recording = recording
        filename.visibility = if (hasVoice && !recording) View.VISIBLE else View.GONE
        filename.text = name
        record.text = if (starting) "正在启动录音" else if (recording) "停止录音" else if (hasVoice) "重新录音" else "开始录音"
        record.recording = recording
        record.processing = busy
        // Record stays enabled while recording so it can stop the recording. Upload also needs
        // recording to be off, and preview also needs previewAllowed.
        record.isEnabled = !busy
        upload.isEnabled = !busy && !recording
        preview.isEnabled = !busy && !recording && previewAllowed
        // With no voice and nothing running, the clock and waveform reset. With a voice but
        // elapsedMillis still 0, a placeholder shows until elapsedMillis is set again.
        if (!hasVoice && !recording && !busy) { elapsedMillis = 0; waveform.reset() }
        else if (hasVoice && !recording && !busy && elapsedMillis == 0) {
            timer.text = "--:--"
            timer.contentDescription = dradaDexLocalized(context, "音频时长尚未读取")
        }
    }

    init {
        orientation = VERTICAL
        val column = LinearLayout(context).apply {
            orientation = VERTICAL
            minimumWidth = dp(92)
            addView(timer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            addView(status, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(6) })
        }

        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL; minimumHeight = dp(100); setPadding(dp(16), dp(16), dp(16), dp(16))
            background = GradientDrawable().apply { setColor(Theme.alpha(Theme.foreground, .04f)); cornerRadius = dp(8).toFloat() }
            addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { rightMargin = dp(16) })
            // Zero width with weight 1 gives the waveform whatever space is left beside the column
            // and record button.
            addView(waveform, LinearLayout.LayoutParams(0, dp(36), 1f).apply { rightMargin = dp(16) })
            addView(record, LinearLayout.LayoutParams(dp(56), dp(56)))
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            // Equal weights split the row evenly, and only the second action gets a 20dp gap.
            listOf(upload, preview).forEachIndexed { index, action ->
                addView(action, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                    if (index > 0) leftMargin = dp(20)
                })
            }
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(4) })
        addView(filename, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(12) })
        // These replace the descriptions the text setter gave. They persist because update only
        // reassigns record's text.
        upload.contentDescription = dradaDexLocalized(context, "选择声音文件")
        preview.contentDescription = dradaDexLocalized(context, "生成配音试听")
    }
}
