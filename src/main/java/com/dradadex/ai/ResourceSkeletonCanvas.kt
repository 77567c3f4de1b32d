/*
 * Draws a loading placeholder of four rounded cards with a moving shimmer band, either as a
 * two-column grid of tall covers or as a list of cover-and-text rows. Each size change rebuilds
 * the cover, detail and combined mask paths, so onDraw only has to paint them. Paint colors are
 * rebuilt lazily whenever the Theme.mode object differs from the one last used. One infinite
 * animator drives the shimmer phase. It runs only while the view is attached, shown, in a visible
 * window and allowed by the system animator setting, and an observer on that setting re-checks
 * these conditions.
 */
package com.dradadex.ai

import android.animation.ValueAnimator
import android.content.Context
import android.database.ContentObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.animation.LinearInterpolator

internal class ResourceSkeletonCanvas(
    context: Context,
    private val grid: Boolean,
) : View(context) {
    /**
     * Pixels per dp, used by dp() for every size and offset.
     */
    private val density = resources.displayMetrics.density
    private val coverPath = Path()
    private val detailPath = Path()
    private val maskPath = Path()
    private val coverPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Theme.surface3 }
    private val detailPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shimmerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var animator: ValueAnimator? = null
    private var observingMotion = false
    /**
     * -1 means the shimmer is stopped, and onDraw skips the band for any negative value; while
     * running it holds the animator's 0..1 fraction.
     */
    private var phase = -1f
    /**
     * Theme mode the paints were last built for, compared by identity; null forces the next
     * refreshPalette to rebuild.
     */
    private var paletteMode: DradaDexThemeMode? = null
    /**
     * Uses a main-looper Handler, so onChange and refreshAnimation run on the UI thread.
     */
    private val motionObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) = refreshAnimation()
    }

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * The given width is kept; only the height is derived, and resolveSize may still shrink it to
     * the parent's limit.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Matches two rows of 2:3 cards with a 14dp gap: at width 300 and density 1, each card is
        // (300-14)/2=143 wide and 214.5 tall, so 2*214.5+14 = 443 = 450-7.
        val height = if (grid) {
            ((width * 1.5f) - dp(7f)).toInt().coerceAtLeast(0)
        } else {
            // Three 84dp row pitches plus the last 72dp cover: 3*84+72 = 324.
            dp(324f).toInt()
        }
        setMeasuredDimension(
            width,
            resolveSize(height, heightMeasureSpec),
        )
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Paths are reset and rebuilt on every size change, so the cards always fit the current
        // width.
        coverPath.rewind()
        detailPath.rewind()
        repeat(4) { index ->
            if (grid) {
                val contentWidth = ((width - dp(14f)) / 2).coerceAtLeast(0f)
                val cardHeight = contentWidth * 1.5f
                // Column is index%2 and row is index/2; for example, index 3 lands in column 1,
                // row 1, offset by one card plus the 14dp gap in both directions.
                val left = (index % 2) * (contentWidth + dp(14f))
                val top = (index / 2) * (cardHeight + dp(14f))
                coverPath.addCard(left, top, contentWidth, cardHeight, dp(8f))
                // Title bar inset 12dp from the card's left and 42dp above its bottom; widths
                // clamp at 0 for very narrow cards.
                detailPath.addCard(
                    left + dp(12f),
                    top + cardHeight - dp(42f),
                    (contentWidth - dp(38f)).coerceAtLeast(0f),
                    dp(10f),
                    dp(4f),
                )
                // Shorter subtitle bar below the title bar.
                detailPath.addCard(
                    left + dp(12f),
                    top + cardHeight - dp(22f),
                    (contentWidth - dp(60f)).coerceAtLeast(0f),
                    dp(6f),
                    dp(3f),
                )
            } else {
                // List rows are 84dp apart, with a 56x72dp cover at x=0 and text bars starting at
                // 72dp, just right of the cover plus a 16dp gap.
                val top = index * dp(84f)
                val contentWidth = (width - dp(72f)).coerceAtLeast(0f)
                coverPath.addCard(0f, top, dp(56f), dp(72f), dp(8f))
                // The first bar alternates between 72% and 58% of the remaining width, so that
                // neighbouring rows differ.
                detailPath.addCard(dp(72f), top + dp(19f), contentWidth * if (index % 2 == 0) 0.72f else 0.58f, dp(12f), dp(4f))
                detailPath.addCard(dp(72f), top + dp(43f), contentWidth * 0.42f, dp(8f), dp(4f))
            }
        }
        // The mask is the union of all shapes, and it clips the shimmer so the shimmer shows only
        // on the cards.
        maskPath.rewind()
        maskPath.addPath(coverPath)
        maskPath.addPath(detailPath)
        // Cleared so that the gradient, whose length depends on the new width, is rebuilt even if
        // the theme has not changed.
        paletteMode = null
        refreshPalette()
    }

    private fun Path.addCard(left: Float, top: Float, width: Float, height: Float, radius: Float) {
        addRoundRect(
            left,
            top,
            left + width,
            top + height,
            radius,
            radius,
            Path.Direction.CW,
        )
    }

    private fun refreshPalette() {
        if (paletteMode === Theme.mode) return
        paletteMode = Theme.mode
        coverPaint.color = Theme.surface3
        detailPaint.color = Theme.alpha(Theme.foreground, 0.11f)
        // The gradient spans 60% of the width, the same as bandWidth in onDraw, and its length is
        // kept at least 1 so it stays non-zero before layout gives a width.
        shimmerPaint.shader = LinearGradient(
            0f,
            0f,
            (width * 0.6f).coerceAtLeast(1f),
            0f,
            intArrayOf(
                Color.TRANSPARENT,
                Theme.alpha(Theme.foreground, 0.1f),
                Color.TRANSPARENT,
            ),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP,
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If registration throws SecurityException, the flag stays false, and onDetachedFromWindow
        // then skips unregistering.
        observingMotion = try {
            context.contentResolver.registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE),
                false,
                motionObserver,
            )
            true
        } catch (_: SecurityException) {
            false
        }
        refreshAnimation()
    }

    override fun onDetachedFromWindow() {
        // Stops the animator first, then removes the observer, so that no callback restarts the
        // animation after detach.
        stopAnimation()
        if (observingMotion) context.contentResolver.unregisterContentObserver(motionObserver)
        observingMotion = false
        super.onDetachedFromWindow()
    }

    /**
     * Visibility changes on this view, an ancestor or the window all re-evaluate whether the
     * shimmer should run.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        refreshAnimation()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        refreshAnimation()
    }

    private fun refreshAnimation() {
        // areAnimatorsEnabled is false when the system animator duration scale is 0, so the
        // shimmer stays off in that case.
        val shouldAnimate = isAttachedToWindow && isShown && windowVisibility == VISIBLE &&
            ValueAnimator.areAnimatorsEnabled()
        if (!shouldAnimate) {
            stopAnimation()
            return
        }
        // The animator is already running, so none is added; this keeps repeated refreshes from
        // stacking animators.
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2200L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { value ->
                phase = value.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    private fun stopAnimation() {
        animator?.cancel()
        animator = null
        // Resetting to -1 and invalidating repaints the cards without a band left frozen
        // mid-sweep.
        phase = -1f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Checked on every draw, so a theme mode change is picked up on the next frame.
        refreshPalette()
        canvas.drawPath(coverPath, coverPaint)
        canvas.drawPath(detailPath, detailPaint)
        if (phase < 0f) return
        // The shimmer band sweeps across during the first 82% of each cycle, then rests off-screen.
        val bandWidth = width * 0.6f
        // Example: width 300, so bandWidth 180; at phase 0.41, normalized is 0.5 and left =
        // -180+480*0.5 = 60. From phase 0.82 on, left equals the width and the band is fully off
        // the right edge.
        val normalized = (phase / 0.82f).coerceAtMost(1f)
        val left = -bandWidth + ((width + bandWidth) * normalized)
        // save/restoreToCount keeps the clip and translation from affecting later drawing.
        val save = canvas.save()
        canvas.clipPath(maskPath)
        canvas.translate(left, 0f)
        // Drawn in translated coordinates, so the shader, defined from 0 to bandWidth, moves with
        // the band.
        canvas.drawRect(0f, 0f, bandWidth, height.toFloat(), shimmerPaint)
        canvas.restoreToCount(save)
    }

    private fun dp(value: Float): Float = value * density
}
