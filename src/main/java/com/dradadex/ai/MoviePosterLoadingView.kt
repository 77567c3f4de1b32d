/*
 * Shows a grid of skeleton poster cards with a faint band sweeping across them while content
 * loads. onLayout gathers the card rectangles into a rounded clip path and forces the band
 * gradient to be rebuilt. dispatchDraw paints the band over the children, clipped to that path, at
 * a position taken from phase. A ValueAnimator drives phase only while the view is attached,
 * shown, window-visible and allowed to animate by the system. Attach, detach, visibility changes
 * and changes to the animator duration scale setting all go through refreshAnimation.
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

class MoviePosterLoadingView(
    context: Context,
    loadingLabel: String
) : MoviePosterGridView(
    context = context,
    cards = List(MoviePosterLayout.placeholderCount) { MoviePosterSkeletonCardView(context) }
) {
    private val maskPath = Path()
    private val shimmerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    // Theme mode the shimmer shader was last built for; null forces a rebuild on the next
    // refreshPalette.
    private var paletteMode: DradaDexThemeMode? = null
    private var animator: ValueAnimator? = null
    // Animation progress from 0 to 1; -1 means the animation is stopped and no band is drawn.
    private var phase = -1f
    // Set to true only when observer registration succeeded, so detach never unregisters an
    // observer that was never registered.
    private var observingMotion = false

    // The main-looper Handler makes setting changes call refreshAnimation on the UI thread.
    private val motionObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) = refreshAnimation()
    }

    init {
        // The grid itself is the accessible node and a polite live region, so the loading label is
        // announced without reading each card.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        accessibilityLiveRegion = ACCESSIBILITY_LIVE_REGION_POLITE
        contentDescription = loadingLabel
    }

    internal val isAnimating: Boolean
        get() {
            return animator != null
        }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        maskPath.rewind()
        val radius = MoviePosterLayout.cornerRadius * resources.displayMetrics.density
        cards.forEach { card ->
            val parentView = card.parent as View
            val cardLeft = (parentView.left + card.left).toFloat()
            val cardTop = (parentView.top + card.top).toFloat()
            maskPath.addRoundRect(
                cardLeft,
                cardTop,
                cardLeft + card.width,
                cardTop + card.height,
                radius,
                radius,
                Path.Direction.CW
            )
        }
        // The width may have changed, and the shader is sized from it, so it is rebuilt even when
        // the theme mode is unchanged.
        paletteMode = null
        refreshPalette()
    }

    private fun refreshPalette() {
        if (paletteMode == Theme.mode) return
        paletteMode = Theme.mode
        // The gradient spans the band width, 60% of the view, and peaks at its middle; with CLAMP,
        // the parts beyond its ends stay transparent.
        shimmerPaint.shader = LinearGradient(
            0f,
            0f,
            (width * 0.6f).coerceAtLeast(1f),
            0f,
            intArrayOf(
                Color.TRANSPARENT,
                Theme.alpha(Theme.foreground, 0.08f),
                Color.TRANSPARENT
            ),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        refreshPalette()
        // While stopped, only the children are drawn.
        if (phase < 0f) return
        val bandWidth = width * 0.6f
        val startX = -bandWidth
        val distance = width + bandWidth
        // The band sweeps across during the first 82% of each cycle and then rests past the right edge
        val progress = (phase / 0.82f).coerceAtMost(1f)
        // Example at width 1000: band 600, start -600, distance 1600. Phase 0.41 gives progress
        // 0.5 and translation 200. From phase 0.82 on, the band sits at 1000, fully past the right
        // edge.
        val translation = startX + distance * progress
        val checkpoint = canvas.save()
        // Clipping to the card outlines keeps the band out of the gaps between cards.
        canvas.clipPath(maskPath)
        canvas.translate(translation, 0f)
        canvas.drawRect(0f, 0f, bandWidth, height.toFloat(), shimmerPaint)
        canvas.restoreToCount(checkpoint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            context.contentResolver.registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE),
                false,
                motionObserver
            )
            observingMotion = true
        } catch (_: SecurityException) {
            observingMotion = false
        }
        refreshAnimation()
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        if (observingMotion) context.contentResolver.unregisterContentObserver(motionObserver)
        observingMotion = false
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        refreshAnimation()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        refreshAnimation()
    }

    private fun refreshAnimation() {
        // Any failed condition stops the animation; areAnimatorsEnabled is false when the system
        // animator duration scale is 0.
        if (
            !isAttachedToWindow ||
            !isShown ||
            windowVisibility != View.VISIBLE ||
            !ValueAnimator.areAnimatorsEnabled()
        ) {
            stopAnimation()
            return
        }
        // Already running: a repeat call must not start a second animator.
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            // 2200 ms per cycle: about 1800 ms of sweep and about 400 ms of rest.
            duration = 2200L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                phase = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    private fun stopAnimation() {
        animator?.cancel()
        animator = null
        // Resetting phase and invalidating removes the band on the next draw.
        phase = -1f
        invalidate()
    }
}
