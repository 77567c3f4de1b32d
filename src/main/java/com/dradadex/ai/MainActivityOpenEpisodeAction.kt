package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityOpenEpisodeAction(
    val activity: MainActivity,
    val project: MovieProject,
    val episode: FilmEpisode,
    val list: List<*>,
    val map: Map<*, *>,
    val jobId: Ref.ObjectRef<*>,
    val countLine: TextView,
    val jobState: Ref.ObjectRef<*>,
    val frame: FrameLayout,
    val progressDialog: Ref.ObjectRef<*>
) : () -> Any? {
        /**
         * Holds references only, so each invoke runs openEpisode against the current contents of
         * the Refs.
         */
        override fun invoke(): Any? = MainActivity.openEpisode(activity, project, episode, list, map, jobId, countLine, jobState, frame, progressDialog)
    }
