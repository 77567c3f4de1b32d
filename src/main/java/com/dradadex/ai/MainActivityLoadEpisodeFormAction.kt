/*
 * Defers a call of loadEpisodeForm for one episode of one project until invoke, carrying three Ref
 * boxes, a status text view and the activity.
 */
package com.dradadex.ai

import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityLoadEpisodeFormAction(
    titleField: Ref.ObjectRef<*>,
    activity: MainActivity,
    scriptField: Ref.ObjectRef<*>,
    noteField: Ref.ObjectRef<*>,
    status: TextView,
    project: MovieProject,
    episode: FilmEpisode
) : Function0<Any?> {
    @JvmField val titleField: Ref.ObjectRef<*>
    @JvmField val activity: MainActivity
    @JvmField val scriptField: Ref.ObjectRef<*>
    @JvmField val noteField: Ref.ObjectRef<*>
    @JvmField val status: TextView
    @JvmField val project: MovieProject
    @JvmField val episode: FilmEpisode

    init {
        this.titleField = titleField
        this.activity = activity
        this.scriptField = scriptField
        this.noteField = noteField
        this.status = status
        this.project = project
        this.episode = episode
    }

    override fun invoke(): Any? {
        // The three field boxes are passed as boxes, not as their contents. They can therefore
        // still be empty at construction and be filled before invoke runs.
        return MainActivity.loadEpisodeForm(this.titleField, this.activity, this.scriptField, this.noteField, this.status, this.project, this.episode)
    }
}
