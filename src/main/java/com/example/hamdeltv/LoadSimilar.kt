/*
 * Fetches similar movies on the IO dispatcher, then, back on the caller's context, shows them in a
 * MovieAdapter or hides the whole similar section.
 */
package com.example.hamdeltv

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Shows similar movies, or hides the section when none are found.

@Suppress("DEPRECATION")
suspend fun DetailActivity.loadSimilar(
    movie: MovieModel,
    api: ApiService
) {
    val similarList = withContext(Dispatchers.IO) {
        fetchSimilarList(
            movie,
            api)
    }
    if (similarList.isNotEmpty()) {
        layoutSimilar.visibility = View.VISIBLE
        rvSimilar.visibility = View.VISIBLE
        // The adapter gets a mutable copy of the list.
        rvSimilar.adapter = MovieAdapter(similarList.toMutableList())
    } else {
        layoutSimilar.visibility = View.GONE
    }
}
