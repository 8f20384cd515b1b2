/*
 * Fills the detail screen's extras: the director line first, then the genre chips. Each network
 * lookup runs on the IO dispatcher, and the views are updated back on the caller's context, so the
 * caller should be on the main thread.
 */
package com.example.hamdeltv

import android.content.Intent
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DetailActivity.loadDetailExtras(movie: MovieModel, api: ApiService) {
    val directorName = withContext(Dispatchers.IO) { fetchDirectorName(movie, api) }
    txtDirector.text = getString(R.string.txt_director_format, directorName)
    
    val videoGenreIds = movie.genre ?: emptyList()
    // Genre chips are skipped for music posts
    if (videoGenreIds.isNotEmpty() && !(movie.acf?.isMusic == true)) {
        val allGenres = withContext(Dispatchers.IO) { fetchAllGenres(api) }
        // Keeps only genres whose id is on the movie; for example, genre ids [3, 7] keep genres 3
        // and 7 and drop the rest.
        val matchedGenres = allGenres.filter { videoGenreIds.contains(it.id) }
        if (matchedGenres.isNotEmpty()) {
            rvDetailGenres.visibility = View.VISIBLE
            // Tapping a chip opens ArchiveActivity filtered by that genre's id.
            rvDetailGenres.adapter = DetailGenreAdapter(matchedGenres, { genre ->
                val intent = Intent(this, ArchiveActivity::class.java)
                intent.putExtra("EXTRA_GENRE_ID", genre.id)
                intent.putExtra("EXTRA_TITLE", "ژانر: ${genre.name}")
                startActivity(intent)
            }, { scrollToCenter(it) })
        }
    }
}
