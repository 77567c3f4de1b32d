package com.dradadex.ai

class MainActivityDeleteEpisodeAction(private val list: List<*>, private val activity: MainActivity, private val project: MovieProject, private val episode: FilmEpisode, private val set: Set<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        // Returns whatever deleteEpisode returns. All five inputs are fixed when this object is
        // built.
        return MainActivity.deleteEpisode(this.list, this.activity, this.project, this.episode, this.set);
    }
}
