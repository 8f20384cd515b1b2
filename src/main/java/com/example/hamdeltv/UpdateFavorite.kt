/*
 * Tells the server to add or remove the current movie from favorites, using a bearer token;
 * failures are only logged.
 */
package com.example.hamdeltv

suspend fun DetailActivity.updateFavorite(
    newStatus: Boolean,
    token: String
) {
    try {
        val actionStr = if (newStatus) "add" else "remove"
        ApiClient.getService(this).addToFavorites(
            "Bearer $token",
            movieId,
            actionStr
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
