/*
 * Draws a bar waveform of recent input levels, or a faint flat line when there are no samples and
 * recording is off. append shifts a clamped level into the fixed samples array, stamps sampleTime
 * and redraws. While recording and visible, animationFrame reposts itself about every 32 ms so
 * onDraw can slide the bars left by up to one column in the 80 ms after each sample.
 * updateAnimation is the one place that starts or stops that loop; the recording setter, append
 * and the attach and visibility callbacks all go through it, and animationRunning stops it posting
 * twice.
 */
package com.dradadex.ai

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.view.View

class ResourceVoiceWaveform(context: Context) : View(context) {
    var recording = false
        set(value) {
            field = value
            updateAnimation()
            invalidate()
        }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Oldest level first; append always writes the newest at the last index.
     */
    private val samples = FloatArray(49)
    private var hasSamples = false
    private var animationRunning = false
    /**
     * sampleTime is when the latest sample arrived and frameTime is when the current frame was
     * drawn; their difference sets the slide in onDraw.
     */
    private var sampleTime = SystemClock.uptimeMillis()
    private var frameTime = sampleTime
    private val animationFrame = object : Runnable {
        override fun run() {
            // The loop stops itself once conditions lapse, letting updateAnimation clear
            // animationRunning instead of posting again.
            if (!wantsAnimation()) {
                updateAnimation()
                return
            }
            frameTime = SystemClock.uptimeMillis()
            invalidate()
            postOnAnimationDelayed(this, 32L)
        }
    }
    // Stays false until every property above has been initialized.
    private var initialized = true

    private fun wantsAnimation(): Boolean =
        recording && isAttachedToWindow && isShown && windowVisibility == VISIBLE && ValueAnimator.areAnimatorsEnabled()

    private fun updateAnimation() {
        val shouldAnimate = wantsAnimation()
        if (shouldAnimate && !animationRunning) {
            animationRunning = true; postOnAnimation(animationFrame)
        } else if (!shouldAnimate) {
            animationRunning = false; removeCallbacks(animationFrame)
        }
    }

    override fun onAttachedToWindow() { super.onAttachedToWindow(); updateAnimation() }
    override fun onDetachedFromWindow() { animationRunning = false; removeCallbacks(animationFrame); super.onDetachedFromWindow() }
    /**
     * Calls made while the superclass constructor runs see initialized as false, so
     * updateAnimation is not reached before animationFrame and the other fields exist.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) { super.onVisibilityChanged(changedView, visibility); if (initialized) updateAnimation() }
    override fun onWindowVisibilityChanged(visibility: Int) { super.onWindowVisibilityChanged(visibility); if (initialized) updateAnimation() }

    fun append(level: Float) {
        hasSamples = true
        // Shifts everything one slot left, dropping the oldest level.
        System.arraycopy(samples, 1, samples, 0, samples.size - 1)
        samples[samples.lastIndex] = level.coerceIn(0f, 1f)
        frameTime = SystemClock.uptimeMillis(); sampleTime = frameTime
        updateAnimation(); invalidate()
    }

    fun reset() {
        hasSamples = false
        samples.fill(0f)
        frameTime = SystemClock.uptimeMillis(); sampleTime = frameTime
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val density = resources.displayMetrics.density
        if (!hasSamples && !recording) {
            // Keeps the RGB of text3 and replaces its alpha with 0x2D.
            paint.color = (Theme.text3 and 0x00FFFFFF) or 0x2D000000
            val y = height / 2f; val radius = 0.75f * density
            canvas.drawRoundRect(0f, y - radius, width.toFloat(), y + radius, radius, radius, paint)
            return
        }
        val contentWidth = width.toFloat().coerceAtMost(264f * density)
        val left = (width - contentWidth) / 2
        // Example: width 400 px at density 2 gives contentWidth min(400, 528) = 400, columns 400 /
        // 10 = 40 (clamped to 1..48) and step 10.
        val columns = (contentWidth / (5f * density)).toInt().coerceIn(1, samples.size - 1)
        val step = contentWidth / columns
        // Example: 40 ms after a sample gives 0.5 × step = 5 px left; at 80 ms or more the bars
        // sit one full step over until the next sample.
        val shift = if (recording && ValueAnimator.areAnimatorsEnabled()) ((frameTime - sampleTime) / 80f).coerceIn(0f, 1f) * step else 0f
        val layer = canvas.save()
        // Clipping hides the leftmost bar as it slides past the edge.
        canvas.clipRect(left, 0f, left + contentWidth, height.toFloat())
        // Draws columns + 1 bars, so the extra bar fills the right edge while the slide is in
        // progress.
        for (index in 0..columns) {
            // With 40 columns, index 0 reads samples[8] and index 40 reads samples[48], the
            // newest.
            val amplitude = samples[samples.size - columns - 1 + index]
            val baseColor = if (recording) Theme.red else Theme.text2
            // Integer math: 40 columns gives 30, so bars 0..29 are dimmed to alpha 0x49 and the
            // rest use the full color.
            val barColor = if (index < columns * 36 / 48) (baseColor and 0x00FFFFFF) or 0x49000000 else baseColor
            paint.color = barColor
            val available = (height - 8f * density).coerceAtLeast(0f)
            // At least 2.5 dp tall, but never more than available, which can be zero on a very
            // short view.
            val lineHeight = (available * amplitude).coerceAtLeast(2.5f * density).coerceAtMost(available)
            val x = left + index * step - shift; val y = (height - lineHeight) / 2f
            canvas.drawRoundRect(x, y, x + (step * 0.55f).coerceAtLeast(2f * density),
                (height + lineHeight) / 2f, 2f * density, 2f * density, paint)
        }
        canvas.restoreToCount(layer)
    }
}
