/*
 * Loads the user's history from the server and overlays locally saved playback progress onto each
 * returned movie.
 */
package com.example.hamdeltv

suspend fun loadHistoryMovies(
    api: ApiService,
    token: String,
    historyManager: HistoryManager
): List<MovieModel> {

    val apiList = api.getUserHistory("Bearer $token")

    if (apiList.isNotEmpty()) {
        return apiList.map { movie ->
            val id = movie.id.toString()
            val localPos = historyManager.getSavedPosition(id)
            val localDur = historyManager.getDuration(id)

            // Local progress replaces the movie's own only when both position and duration are
            // positive; otherwise the movie is kept as returned.
            if (localPos > 0 && localDur > 0) {
                movie.copy(
                    userProgress = UserProgress(
                        position = localPos,
                        duration = localDur
                    )
                )
            } else {
                movie
            }
        }
    }

    // If the server list is empty, local progress is not used and nothing is returned.
    return emptyList()
}
