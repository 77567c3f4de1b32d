/*
 * Keeps a prompt editor where attached resources show as inline chips, each a ReferenceSpan over
 * one placeholder character, and exposes them as references and as flattened text. insertReference
 * numbers and places chips; refreshReference swaps a chip's data in place; taps and accessibility
 * actions route to preview or removal. plainPrompt turns chips back into their labels for copying,
 * cutting and screen readers. Every text edit fires onReferencesChanged, so listeners re-read
 * references after inserts, deletions and refreshes.
 */
package com.dradadex.ai

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ReplacementSpan
import android.view.MotionEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class ResourcePromptEditText(
    context: Context,
    private val accent: Int,
    private val errorColor: Int
) : EditText(context) {
    var onPreviewReference: ((ResourcePromptReference) -> Unit)? = null
    var onReferencesChanged: (() -> Unit)? = null
    /**
     * Per-kind counters that only grow, so after "@…1" is deleted the next chip of that kind still
     * gets 2, never a reused number.
     */
    private val nextNumbers = mutableMapOf<String, Int>()
    /**
     * Chip under the last ACTION_DOWN; a tap counts only if ACTION_UP lands on a chip with the
     * same id.
     */
    private var pressedReference: ReferenceSpan? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                onReferencesChanged?.invoke()
            }
        })
    }

    /**
     * Ordered by position in the text, not by insertion order, which is also the order the
     * accessibility action ids use.
     */
    val references: List<ResourcePromptReference>
        get() = text?.getSpans(0, text?.length ?: 0, ReferenceSpan::class.java)
            ?.sortedBy { text?.getSpanStart(it) }
            ?.map { it.reference }
            ?: emptyList()

    fun plainPrompt(start: Int = 0, end: Int = text?.length ?: 0): String {
        val buffer = text ?: return ""
        val result = StringBuilder()
        var index = start
        while (index < end) {
            val span = buffer.getSpans(index, index + 1, ReferenceSpan::class.java).firstOrNull()
            when {
                span != null && buffer.getSpanStart(span) == index -> result.append(span.reference.label)
                span == null -> result.append(buffer[index])
            }
            index++
        }
        return result.toString()
    }

    fun insertReference(kind: String, fileName: String, mimeType: String): ResourcePromptReference? {
        // Six chips at most, which matches the twelve accessibility action ids, two per chip.
        if (references.size >= 6) return null
        val number = (nextNumbers[kind] ?: 0) + 1
        nextNumbers[kind] = number
        val kindName = when (kind) {
            "image" -> dradaDexLocalized(context, "图")
            "video" -> dradaDexLocalized(context, "视频")
            else -> dradaDexLocalized(context, "文件")
        }
        val reference = ResourcePromptReference(label = "@$kindName$number", kind = kind, fileName = fileName, mimeType = mimeType)
        val buffer = text ?: return null
        // Clamping keeps a missing selection (-1) inside the buffer, and end is never below start.
        val start = selectionStart.coerceIn(0, buffer.length)
        val end = selectionEnd.coerceIn(start, buffer.length)
        // The object replacement character carries the span; the trailing space separates it from typed text.
        buffer.replace(start, end, "\uFFFC ")
        buffer.setSpan(ReferenceSpan(reference), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Cursor goes after the placeholder and its space: for selection 3..5 the chip covers 3..4
        // and the cursor lands at 5.
        setSelection(start + 2)
        onReferencesChanged?.invoke()
        return reference
    }

    fun containsReference(id: String) = references.any { it.id == id }

    fun refreshReference(reference: ResourcePromptReference) {
        val buffer = text ?: return
        // Matches by id, so only the first span carrying that id is replaced.
        val span = buffer.getSpans(0, buffer.length, ReferenceSpan::class.java).firstOrNull { it.reference.id == reference.id } ?: return
        val start = buffer.getSpanStart(span)
        val end = buffer.getSpanEnd(span)
        buffer.removeSpan(span)
        // A fresh span carries the new reference; requestLayout follows because the state suffix
        // changes the label width.
        buffer.setSpan(ReferenceSpan(reference), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requestLayout()
        invalidate()
        onReferencesChanged?.invoke()
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pressedReference = referenceAt(event)
                // Consuming the down keeps EditText from moving the cursor or starting selection
                // on a chip.
                if (pressedReference != null) return true
            }
            MotionEvent.ACTION_UP -> {
                val pressed = pressedReference
                pressedReference = null
                if (pressed != null && referenceAt(event)?.reference?.id == pressed.reference.id) {
                    performClick()
                    val start = text?.getSpanStart(pressed) ?: return true
                    // Chip's left edge in view coordinates, the reverse of the conversion in
                    // referenceAt.
                    val left = layout.getPrimaryHorizontal(start) + totalPaddingLeft - scrollX
                    // Taps on the trailing close mark remove the reference, elsewhere they open a preview.
                    if (event.x >= left + pressed.width - dp(12)) removeReference(pressed) else onPreviewReference?.invoke(pressed.reference)
                    return true
                }
            }
            MotionEvent.ACTION_CANCEL -> pressedReference = null
        }
        // Touches not on a chip, and an up that ends off the pressed chip, fall through to normal
        // editing.
        return super.onTouchEvent(event)
    }

    private fun referenceAt(event: MotionEvent): ReferenceSpan? {
        val layout = layout ?: return null
        // View coordinates become layout coordinates by removing padding and adding scroll. Hit
        // testing uses the width set by the chip's last getSize, and only chips on the touched
        // line are checked.
        val x = event.x - totalPaddingLeft + scrollX
        val y = event.y - totalPaddingTop + scrollY
        val line = layout.getLineForVertical(y.toInt())
        val buffer = text ?: return null
        return buffer.getSpans(layout.getLineStart(line), layout.getLineEnd(line), ReferenceSpan::class.java).firstOrNull { span ->
            val start = buffer.getSpanStart(span)
            val left = layout.getPrimaryHorizontal(start)
            x >= left && x <= left + span.width && y >= layout.getLineTop(line) && y <= layout.getLineBottom(line)
        }
    }

    private fun removeReference(span: ReferenceSpan) {
        val buffer = text ?: return
        val start = buffer.getSpanStart(span)
        val end = buffer.getSpanEnd(span)
        if (start >= 0 && end > start) {
            // Only the placeholder character goes; the space inserted after it stays in the text.
            buffer.delete(start, end)
            setSelection(start.coerceAtMost(buffer.length))
        }
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        return when (id) {
            // Copy and cut put the flattened labels on the clipboard instead of placeholder
            // characters; other menu items keep the default behaviour.
            android.R.id.cut, android.R.id.copy -> {
                val start = min(selectionStart, selectionEnd).coerceAtLeast(0)
                val end = max(selectionStart, selectionEnd).coerceAtLeast(start)
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(dradaDexLocalized(context, "提示词"), plainPrompt(start, end)))
                if (id == android.R.id.cut) text?.delete(start, end)
                true
            }
            else -> super.onTextContextMenuItem(id)
        }
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        // Screen readers hear labels, not placeholder characters.
        info.text = plainPrompt()
        // Two custom actions per reference: even ids preview, odd ids delete.
        references.forEachIndexed { index, reference ->
            val base = 16908288 + index * 2
            info.addAction(AccessibilityNodeInfo.AccessibilityAction(base, "${dradaDexLocalized(context, "查看")} ${reference.label}"))
            info.addAction(AccessibilityNodeInfo.AccessibilityAction(base + 1, "${dradaDexLocalized(context, "删除")} ${reference.label}"))
        }
    }

    override fun performAccessibilityAction(action: Int, arguments: Bundle?): Boolean {
        // Action numbers map back to chips through their order in the text: action 16908288 + 7
        // gives index 7, chip 3, odd, so it is removed.
        if (action in 16908288 until 16908300) {
            val buffer = text ?: return false
            val spans = buffer.getSpans(0, buffer.length, ReferenceSpan::class.java).sortedBy { buffer.getSpanStart(it) }
            val index = action - 16908288
            val span = spans.getOrNull(index / 2) ?: return false
            if (index % 2 == 0) onPreviewReference?.invoke(span.reference) else removeReference(span)
            return true
        }
        return super.performAccessibilityAction(action, arguments)
    }

    private fun dp(value: Int): Float = value * resources.displayMetrics.density

    private inner class ReferenceSpan(val reference: ResourcePromptReference) : ReplacementSpan() {
        var width = 0f

        private fun label() = buildString {
            append(reference.label)
            when (reference.state) {
                "uploading" -> append(" · ").append(dradaDexLocalized(context, "上传中"))
                "failed" -> append(" · ").append(dradaDexLocalized(context, "失败"))
            }
        }

        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            // Label width plus 15dp, which holds 3dp of left inset and the close mark. It is
            // stored for hit testing and for draw.
            width = paint.measureText(label()) + dp(15)
            // Copying the paint's metrics keeps the chip from changing the line height.
            fm?.let(paint::getFontMetricsInt)
            return ceil(width).toInt()
        }

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            // Failed uploads use the error colour, all other states the accent.
            val color = Theme.foregroundColor(if (reference.state == "failed") errorColor else accent)
            val chipPaint = Paint(paint).apply {
                isAntiAlias = true
                this.color = color
                style = Paint.Style.FILL
            }
            canvas.drawText(label(), x + dp(3), y.toFloat(), chipPaint)
            // The close mark is a 6dp square starting 2dp below the ascent, drawn as two crossing
            // lines.
            val closeY = y + paint.ascent() + dp(2)
            chipPaint.strokeWidth = dp(1)
            canvas.drawLine(x + width - dp(9), closeY, x + width - dp(3), closeY + dp(6), chipPaint)
            canvas.drawLine(x + width - dp(3), closeY, x + width - dp(9), closeY + dp(6), chipPaint)
        }
    }
}
