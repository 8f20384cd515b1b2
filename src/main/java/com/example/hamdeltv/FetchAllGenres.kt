/*
 * Fetches every genre, and returns an empty list instead of throwing on any exception.
 */
package com.example.hamdeltv

suspend fun fetchAllGenres(api: ApiService): List<GenreModel> {
    return try {
        api.getAllGenres()
    } catch (e: Exception) {
        emptyList()
    }
}
