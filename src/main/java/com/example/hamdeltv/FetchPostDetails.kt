/*
 * Fetches the full post for the activity's current movieId from the given API service.
 */
package com.example.hamdeltv

suspend fun DetailActivity.fetchPostDetails(api: ApiService): MovieModel {
    return api.getPostDetails(movieId)
}
