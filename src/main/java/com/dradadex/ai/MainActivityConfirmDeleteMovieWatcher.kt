/*
 * Enables a delete button only once the typed text equals the movie's name.
 */
package com.dradadex.ai

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class MainActivityConfirmDeleteMovieWatcher(
    private val movie: MovieProject,
    private val deleteButton: TextView
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Deletion is only enabled once the typed text matches the movie's name
        val matches = s?.toString()?.trim() == movie.name
        deleteButton.isEnabled = matches
        // The disabled button is dimmed to 0.42 alpha so it looks inactive.
        deleteButton.alpha = if (matches) 1f else 0.42f
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
