/*
 * Plays a video inside a black frame, with a centred spinner and a full-size error label stacked
 * over the VideoView. Loading starts on attach and on replaceSource. When the player is prepared,
 * the spinner hides, playback seeks to the saved position, buffering events are hooked to toggle
 * the spinner, and the controller is shown. On a playback error the label appears, and tapping it
 * loads again. Detaching saves the position and stops playback so a later attach resumes from
 * there. Hiding the window only pauses playback.
 */
package com.dradadex.ai

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

class InlineVideoPreview(
    context: Context,
    private var source: Uri,
    private val localized: (String) -> String
) : FrameLayout(context) {
    /**
     * The tag lets other code find this VideoView with findViewWithTag.
     */
    private val video = VideoView(context).apply { tag = "segment.inlineVideo" }
    private val spinner = ProgressBar(context).apply {
        indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
    }
    private val error = TextView(context).apply {
        // The label text passes through localized before display. The same happens for the content
        // description below.
        text = localized("视频文件无法播放")
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        visibility = GONE
        setOnClickListener { load() }
    }
    private val controls = MediaController(context)
    /**
     * This is the saved playback position in milliseconds, applied by seekTo on prepare. Every
     * write keeps it at 1 or more.
     */
    private var position = 1

    init {
        setBackgroundColor(Color.BLACK)
        addView(video, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        val size = (36 * resources.displayMetrics.density).toInt()
        addView(spinner, LayoutParams(size, size, Gravity.CENTER))
        addView(error, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        controls.setAnchorView(this)
        video.setMediaController(controls)
        video.contentDescription = localized("播放 / 暂停")
        video.setOnClickListener {
            if (video.isPlaying) video.pause() else video.start()
            controls.show()
        }
        // Returning true consumes every touch, so VideoView's own touch handling never runs. Only
        // ACTION_UP triggers the click, which toggles playback.
        video.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) video.performClick()
            true
        }
        video.setOnPreparedListener { player ->
            spinner.visibility = GONE
            video.seekTo(position)
            // Returning false from the info listener leaves each event unconsumed, so the player's
            // default handling still applies.
            player.setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) spinner.visibility = VISIBLE
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) spinner.visibility = GONE
                false
            }
            controls.show()
        }
        video.setOnErrorListener { _, _, _ ->
            spinner.visibility = GONE
            error.visibility = VISIBLE
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            true
        }
    }

    private fun load() {
        error.visibility = GONE
        spinner.visibility = VISIBLE
        video.setVideoURI(source)
    }

    /**
     * Switching sources stops the current player first and resets the position, so the new video
     * starts from the beginning.
     */
    fun replaceSource(uri: Uri) {
        video.stopPlayback()
        source = uri
        position = 1
        load()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        load()
    }

    override fun onDetachedFromWindow() {
        // The position is read before stopPlayback releases the player, because a released player
        // has no position to report.
        position = video.currentPosition.coerceAtLeast(1)
        controls.hide()
        video.stopPlayback()
        super.onDetachedFromWindow()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Hidden while still attached means the player stays alive, so pausing keeps the position
        // without a reload.
        if (isAttachedToWindow && visibility != VISIBLE) {
            video.pause()
            controls.hide()
        }
    }
}
