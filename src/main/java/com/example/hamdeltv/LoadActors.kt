/*
 * Takes the movie's actor ids and fetches at most the first 20 in one batch off the main thread.
 * It then fills the actor list, where a click records the tapped view and opens that actor's
 * archive.
 */
package com.example.hamdeltv

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads up to 20 actors and shows them, or hides the section when none are found.

suspend fun DetailActivity.loadActors(
    movie: MovieModel,
    api: ApiService
) {
    val actorsIds = movie.safeActors
    // With no ids, returns without changing the section's visibility.
    if (actorsIds.isEmpty()) return
    val idsStr = actorsIds.take(20).joinToString(",")
    val actorsList = withContext(Dispatchers.IO) {
        fetchActorsList(api, idsStr)
    }
    if (actorsList.isNotEmpty()) {
        layoutActors.visibility = View.VISIBLE
        rvActors.visibility = View.VISIBLE
        rvActors.adapter = ActorsAdapter(actorsList) { actor, clickedView ->
            lastClickedActorView = clickedView
            openActorArchiveInOverlay(actor)
        }
    } else {
        layoutActors.visibility = View.GONE
    }

}
