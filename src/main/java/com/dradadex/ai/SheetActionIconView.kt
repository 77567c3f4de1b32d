/*
 * Draws one of a fixed set of small outline icons inside a custom View, scaled to the largest
 * square that fits and centered in the view. onDraw finds the square's side s and its top-left
 * corner, sets the color (through Theme.uiColor) and a stroke width that grows with s, then picks
 * a helper by kind. Every helper places its points as fractions of s measured from that corner, so
 * each icon scales with the view. All helpers share one Paint, RectF and Path, and any helper that
 * switches the paint to FILL sets it back to STROKE before it returns.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

/**
 * The kind and color are private vals, so a view keeps the same icon and color for its whole life;
 * showing a different icon means creating a new view.
 */
class SheetActionIconView(
    context: Context,
    private val kind: SheetActionIconKind,
    private val iconColor: Int,
) : View(context) {
    /**
     * This one Paint is used by every shape. Round caps and joins give line ends and corners a
     * rounded look at small sizes. The STROKE style here is only a starting value, because onDraw
     * sets it again on every pass.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * Scratch rectangle reused by every helper so that drawing allocates no new objects. Each use
     * calls rect.set first, so nothing is left over from the shape drawn before.
     */
    private val rect = RectF()
    /**
     * Scratch path. Every helper that uses it calls path.reset first, so segments from an earlier
     * icon do not carry into the next one.
     */
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // s is the side of the centered square. For example, a 48x40 view gives s=40, left=4,
        // top=0.
        val s = minOf(width, height).toFloat()
        // Before layout the view can be 0 wide or 0 tall; then nothing is drawn.
        if (s <= 0f) return
        val left = (width - s) / 2f
        val top = (height - s) / 2f
        paint.color = Theme.uiColor(iconColor)
        paint.style = Paint.Style.STROKE
        // The stroke is about 10.5% of s, with a floor of 1.7 px. For example, s=24 gives 2.52,
        // while s=12 would give 1.26 and is raised to 1.7.
        paint.strokeWidth = (s * 0.105f).coerceAtLeast(1.7f)
        when (kind) {
            // The THEME icon is a circle with its left half filled. Arc angles run clockwise from
            // 3 o'clock, so starting at 90 (6 o'clock) and sweeping 180 covers the left half.
            // useCenter=true closes that half into a filled wedge, and the outline circle is then
            // drawn over it.
            SheetActionIconKind.THEME -> {
                val cx = left + s / 2f
                val cy = top + s / 2f
                val r = s * 0.35f
                rect.set(cx - r, cy - r, cx + r, cy + r)
                paint.style = Paint.Style.FILL
                canvas.drawArc(rect, 90f, 180f, true, paint)
                paint.style = Paint.Style.STROKE
                canvas.drawCircle(cx, cy, r, paint)
            }
            SheetActionIconKind.EDIT -> drawEdit(canvas, left, top, s)
            SheetActionIconKind.STORYBOARD -> drawStoryboard(canvas, left, top, s)
            SheetActionIconKind.SPARK -> drawSpark(canvas, left, top, s)
            SheetActionIconKind.COPY -> drawCopy(canvas, left, top, s)
            SheetActionIconKind.MOVE -> drawMove(canvas, left, top, s)
            SheetActionIconKind.STAR -> drawStar(canvas, left, top, s)
            SheetActionIconKind.DELETE -> drawDelete(canvas, left, top, s)
            SheetActionIconKind.CHECK -> drawCheck(canvas, left, top, s)
            SheetActionIconKind.UP -> drawArrow(canvas, left, top, s, up = true)
            SheetActionIconKind.DOWN -> drawArrow(canvas, left, top, s, up = false)
            SheetActionIconKind.PLUS -> drawPlus(canvas, left, top, s)
            SheetActionIconKind.DOC -> drawDoc(canvas, left, top, s)
            SheetActionIconKind.PERSON -> drawPerson(canvas, left, top, s)
            SheetActionIconKind.SCENE -> drawScene(canvas, left, top, s)
            SheetActionIconKind.CAMERA -> drawCamera(canvas, left, top, s)
            SheetActionIconKind.SOUND -> drawSound(canvas, left, top, s)
            SheetActionIconKind.SHARE -> drawShare(canvas, left, top, s)
            SheetActionIconKind.CLOCK -> drawClock(canvas, left, top, s)
            SheetActionIconKind.SLIDERS -> drawSliders(canvas, left, top, s)
            SheetActionIconKind.GLOBE -> drawGlobe(canvas, left, top, s)
        }
    }

    /**
     * Pencil shape: a closed five-point outline that slants from a tip at lower left (0.22, 0.87)
     * up to the right. The separate line runs perpendicular to the pencil body and sits just
     * beyond its upper end, so it is drawn as a cap across the end.
     */
    private fun drawEdit(canvas: Canvas, left: Float, top: Float, s: Float) {
        path.reset()
        path.moveTo(left + s * 0.25f, top + s * 0.72f)
        path.lineTo(left + s * 0.64f, top + s * 0.33f)
        path.lineTo(left + s * 0.75f, top + s * 0.44f)
        path.lineTo(left + s * 0.36f, top + s * 0.83f)
        path.lineTo(left + s * 0.22f, top + s * 0.87f)
        path.close()
        canvas.drawPath(path, paint)
        canvas.drawLine(left + s * 0.60f, top + s * 0.28f, left + s * 0.80f, top + s * 0.48f, paint)
    }

    /**
     * Two overlapping rounded frames, one at upper left and one at lower right. Both are only
     * outlined, so the back frame's edges show through the front one. A filled triangle pointing
     * right sits inside the front frame, after which the paint goes back to STROKE.
     */
    private fun drawStoryboard(canvas: Canvas, left: Float, top: Float, s: Float) {
        rect.set(left + s * 0.18f, top + s * 0.23f, left + s * 0.66f, top + s * 0.58f)
        canvas.drawRoundRect(rect, s * 0.06f, s * 0.06f, paint)
        rect.set(left + s * 0.32f, top + s * 0.42f, left + s * 0.82f, top + s * 0.78f)
        canvas.drawRoundRect(rect, s * 0.06f, s * 0.06f, paint)
        path.reset()
        path.moveTo(left + s * 0.53f, top + s * 0.52f)
        path.lineTo(left + s * 0.53f, top + s * 0.68f)
        path.lineTo(left + s * 0.66f, top + s * 0.60f)
        path.close()
        paint.style = Paint.Style.FILL
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.STROKE
    }

    /**
     * Four short rays point up, down, left and right, each running from 0.14 to 0.34 of s inward
     * from the edge, which leaves a gap in the middle. Two diagonals cross at the center. Here
     * size means the same as s in the other helpers.
     */
    private fun drawSpark(canvas: Canvas, left: Float, top: Float, size: Float) {
        val cx = left + size * 0.50f
        val cy = top + size * 0.50f
        canvas.drawLine(cx, top + size * 0.14f, cx, top + size * 0.34f, paint)
        canvas.drawLine(cx, top + size * 0.66f, cx, top + size * 0.86f, paint)
        canvas.drawLine(left + size * 0.14f, cy, left + size * 0.34f, cy, paint)
        canvas.drawLine(left + size * 0.66f, cy, left + size * 0.86f, cy, paint)
        canvas.drawLine(left + size * 0.36f, top + size * 0.36f, left + size * 0.64f, top + size * 0.64f, paint)
        canvas.drawLine(left + size * 0.64f, top + size * 0.36f, left + size * 0.36f, top + size * 0.64f, paint)
    }

    /**
     * Two rounded rectangles of the same size (0.39 wide, 0.42 tall). The second is shifted 0.15
     * right and 0.12 up, so their outlines overlap.
     */
    private fun drawCopy(canvas: Canvas, left: Float, top: Float, s: Float) {
        rect.set(left + s * 0.23f, top + s * 0.30f, left + s * 0.62f, top + s * 0.72f)
        canvas.drawRoundRect(rect, s * 0.06f, s * 0.06f, paint)
        rect.set(left + s * 0.38f, top + s * 0.18f, left + s * 0.77f, top + s * 0.60f)
        canvas.drawRoundRect(rect, s * 0.06f, s * 0.06f, paint)
    }

    /**
     * A vertical shaft with an arrowhead at each end. Each head is two lines that reach 0.12 to
     * the side and 0.14 back toward the middle.
     */
    private fun drawMove(canvas: Canvas, left: Float, top: Float, s: Float) {
        val cx = left + s * 0.5f
        canvas.drawLine(cx, top + s * 0.18f, cx, top + s * 0.82f, paint)
        canvas.drawLine(cx, top + s * 0.18f, left + s * 0.38f, top + s * 0.32f, paint)
        canvas.drawLine(cx, top + s * 0.18f, left + s * 0.62f, top + s * 0.32f, paint)
        canvas.drawLine(cx, top + s * 0.82f, left + s * 0.38f, top + s * 0.68f, paint)
        canvas.drawLine(cx, top + s * 0.82f, left + s * 0.62f, top + s * 0.68f, paint)
    }

    /**
     * Ten points that alternate between outer tips and inner corners, starting at the top tip and
     * going clockwise. The points mirror around x=0.5 (0.6/0.4, 0.86/0.14, and so on). The star is
     * stroked, not filled.
     */
    private fun drawStar(canvas: Canvas, left: Float, top: Float, s: Float) {
        path.reset()
        path.moveTo(left + s * 0.5f, top + s * 0.16f)
        path.lineTo(left + s * 0.6f, top + s * 0.4f)
        path.lineTo(left + s * 0.86f, top + s * 0.42f)
        path.lineTo(left + s * 0.66f, top + s * 0.58f)
        path.lineTo(left + s * 0.72f, top + s * 0.84f)
        path.lineTo(left + s * 0.5f, top + s * 0.7f)
        path.lineTo(left + s * 0.28f, top + s * 0.84f)
        path.lineTo(left + s * 0.34f, top + s * 0.58f)
        path.lineTo(left + s * 0.14f, top + s * 0.42f)
        path.lineTo(left + s * 0.4f, top + s * 0.4f)
        path.close()
        canvas.drawPath(path, paint)
    }

    private fun drawDelete(canvas: Canvas, left: Float, top: Float, s: Float) {
        canvas.drawLine(left + s * 0.30f, top + s * 0.33f, left + s * 0.70f, top + s * 0.33f, paint)
        canvas.drawLine(left + s * 0.41f, top + s * 0.24f, left + s * 0.59f, top + s * 0.24f, paint)
        rect.set(left + s * 0.34f, top + s * 0.40f, left + s * 0.66f, top + s * 0.79f)
        canvas.drawRoundRect(rect, s * 0.05f, s * 0.05f, paint)
    }

    /**
     * A circle with a check mark made of two strokes that meet at (0.46, 0.64).
     */
    private fun drawCheck(canvas: Canvas, left: Float, top: Float, s: Float) {
        rect.set(left + s * 0.16f, top + s * 0.16f, left + s * 0.84f, top + s * 0.84f)
        canvas.drawOval(rect, paint)
        canvas.drawLine(left + s * 0.34f, top + s * 0.52f, left + s * 0.46f, top + s * 0.64f, paint)
        canvas.drawLine(left + s * 0.46f, top + s * 0.64f, left + s * 0.70f, top + s * 0.38f, paint)
    }

    /**
     * y1 is the tail and y2 is the tip. The ±1 factor makes the barbs always point back along the
     * shaft. For up, the tip is at 0.2 and the barbs end at 0.34; for down, the tip is at 0.8 and
     * the barbs end at 0.66.
     */
    private fun drawArrow(canvas: Canvas, left: Float, top: Float, s: Float, up: Boolean) {
        val cx = left + s * 0.5f
        val y1 = top + if (up) s * 0.8f else s * 0.2f
        val y2 = top + if (up) s * 0.2f else s * 0.8f
        canvas.drawLine(cx, y1, cx, y2, paint)
        canvas.drawLine(cx, y2, left + s * 0.36f, y2 + s * 0.14f * if (up) 1f else -1f, paint)
        canvas.drawLine(cx, y2, left + s * 0.64f, y2 + s * 0.14f * if (up) 1f else -1f, paint)
    }

    /**
     * Two lines, each 0.56 of s long, crossing at the center.
     */
    private fun drawPlus(canvas: Canvas, left: Float, top: Float, s: Float) {
        canvas.drawLine(left + s * 0.5f, top + s * 0.22f, left + s * 0.5f, top + s * 0.78f, paint)
        canvas.drawLine(left + s * 0.22f, top + s * 0.5f, left + s * 0.78f, top + s * 0.5f, paint)
    }

    /**
     * Page outline with a diagonal cut across its top-right corner, plus two text lines. The
     * second line is shorter.
     */
    private fun drawDoc(canvas: Canvas, left: Float, top: Float, s: Float) {
        rect.set(left + s * 0.27f, top + s * 0.16f, left + s * 0.73f, top + s * 0.84f)
        canvas.drawRoundRect(rect, s * 0.05f, s * 0.05f, paint)
        canvas.drawLine(left + s * 0.58f, top + s * 0.16f, left + s * 0.73f, top + s * 0.32f, paint)
        canvas.drawLine(left + s * 0.36f, top + s * 0.48f, left + s * 0.64f, top + s * 0.48f, paint)
        canvas.drawLine(left + s * 0.36f, top + s * 0.62f, left + s * 0.60f, top + s * 0.62f, paint)
    }

    /**
     * The head is a circle 0.30 across. The shoulders arc runs from 205 to 335 degrees, which is
     * the upper part of the lower oval because y grows downward. useCenter=false leaves the arc
     * open, and a 0.06 gap separates it from the head.
     */
    private fun drawPerson(canvas: Canvas, left: Float, top: Float, s: Float) {
        rect.set(left + s * 0.35f, top + s * 0.18f, left + s * 0.65f, top + s * 0.48f)
        canvas.drawOval(rect, paint)
        rect.set(left + s * 0.22f, top + s * 0.54f, left + s * 0.78f, top + s * 0.88f)
        canvas.drawArc(rect, 205f, 130f, false, paint)
    }

    /**
     * A rounded frame with two inner lines; the second line is shorter.
     */
    private fun drawScene(canvas: Canvas, left: Float, top: Float, s: Float) {
        rect.set(left + s * 0.18f, top + s * 0.22f, left + s * 0.82f, top + s * 0.76f)
        canvas.drawRoundRect(rect, s * 0.07f, s * 0.07f, paint)
        canvas.drawLine(left + s * 0.30f, top + s * 0.36f, left + s * 0.68f, top + s * 0.36f, paint)
        canvas.drawLine(left + s * 0.30f, top + s * 0.52f, left + s * 0.58f, top + s * 0.52f, paint)
    }

    /**
     * The body is a rounded rectangle. The lens is an open three-segment path that flares out to
     * the right from the body's right edge (x=0.70). It is left unclosed, so the body's edge forms
     * its fourth side.
     */
    private fun drawCamera(canvas: Canvas, left: Float, top: Float, s: Float) {
        rect.set(left + s * 0.18f, top + s * 0.30f, left + s * 0.70f, top + s * 0.70f)
        canvas.drawRoundRect(rect, s * 0.06f, s * 0.06f, paint)
        path.reset()
        path.moveTo(left + s * 0.70f, top + s * 0.42f)
        path.lineTo(left + s * 0.86f, top + s * 0.34f)
        path.lineTo(left + s * 0.86f, top + s * 0.66f)
        path.lineTo(left + s * 0.70f, top + s * 0.58f)
        canvas.drawPath(path, paint)
    }

    /**
     * Four vertical bars centered on mid-height, at 0.25, 0.41, 0.57 and 0.73 of s across. Each
     * bar's length is level × 0.58 × s. For example, level 0.88 gives about 0.51 s, running from
     * about 0.245 to 0.755.
     */
    private fun drawSound(canvas: Canvas, left: Float, top: Float, s: Float) {
        val levels = floatArrayOf(0.36f, 0.76f, 0.50f, 0.88f)
        val x0 = left + s * 0.25f
        val spacing = s * 0.16f
        levels.forEachIndexed { index, level ->
            val x = x0 + index * spacing
            val half = s * level * 0.58f / 2f
            canvas.drawLine(x, top + s * 0.5f - half, x, top + s * 0.5f + half, paint)
        }
    }

    /**
     * A box at lower left with a diagonal arrow leaving it toward the corner at (0.80, 0.20). The
     * two lines of length 0.18 form the arrowhead's corner.
     */
    private fun drawShare(canvas: Canvas, left: Float, top: Float, s: Float) {
        rect.set(left + s * 0.20f, top + s * 0.38f, left + s * 0.62f, top + s * 0.82f)
        canvas.drawRoundRect(rect, s * 0.05f, s * 0.05f, paint)
        canvas.drawLine(left + s * 0.46f, top + s * 0.54f, left + s * 0.80f, top + s * 0.20f, paint)
        canvas.drawLine(left + s * 0.62f, top + s * 0.20f, left + s * 0.80f, top + s * 0.20f, paint)
        canvas.drawLine(left + s * 0.80f, top + s * 0.20f, left + s * 0.80f, top + s * 0.38f, paint)
    }

    /**
     * A circle with a vertical hand from 0.32 to the center at 0.52, and a second hand going down
     * and to the right, ending at (0.65, 0.62).
     */
    private fun drawClock(canvas: Canvas, left: Float, top: Float, s: Float) {
        rect.set(left + s * 0.17f, top + s * 0.17f, left + s * 0.83f, top + s * 0.83f)
        canvas.drawOval(rect, paint)
        canvas.drawLine(left + s * 0.5f, top + s * 0.32f, left + s * 0.5f, top + s * 0.52f, paint)
        canvas.drawLine(left + s * 0.5f, top + s * 0.52f, left + s * 0.65f, top + s * 0.62f, paint)
    }

    /**
     * Three horizontal tracks, each with a filled knob of radius 0.05 at a different x. The paint
     * goes back to STROKE at the end.
     */
    private fun drawSliders(canvas: Canvas, left: Float, top: Float, s: Float) {
        canvas.drawLine(left + s * 0.20f, top + s * 0.30f, left + s * 0.80f, top + s * 0.30f, paint)
        canvas.drawLine(left + s * 0.20f, top + s * 0.50f, left + s * 0.80f, top + s * 0.50f, paint)
        canvas.drawLine(left + s * 0.20f, top + s * 0.70f, left + s * 0.80f, top + s * 0.70f, paint)
        paint.style = Paint.Style.FILL
        canvas.drawCircle(left + s * 0.38f, top + s * 0.30f, s * 0.05f, paint)
        canvas.drawCircle(left + s * 0.64f, top + s * 0.50f, s * 0.05f, paint)
        canvas.drawCircle(left + s * 0.48f, top + s * 0.70f, s * 0.05f, paint)
        paint.style = Paint.Style.STROKE
    }

    /**
     * An outer circle and a narrow ellipse of the same height form a meridian. The equator stops
     * 0.06 inside the circle's edge on each side.
     */
    private fun drawGlobe(canvas: Canvas, left: Float, top: Float, s: Float) {
        rect.set(left + s * 0.16f, top + s * 0.16f, left + s * 0.84f, top + s * 0.84f)
        canvas.drawOval(rect, paint)
        rect.set(left + s * 0.34f, top + s * 0.16f, left + s * 0.66f, top + s * 0.84f)
        canvas.drawOval(rect, paint)
        canvas.drawLine(left + s * 0.22f, top + s * 0.5f, left + s * 0.78f, top + s * 0.5f, paint)
    }
}
