/*
 * Fetches every genre through the API service built for this activity.
 */
package com.example.hamdeltv

suspend fun MainActivity.fetchGenresList(): List<GenreModel> {
    val api = ApiClient.getService(this)
    return api.getAllGenres()
}
