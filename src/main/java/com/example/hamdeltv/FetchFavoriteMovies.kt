/*
 * Fetches the user's favorite movies with a "Bearer "-prefixed token; errors reach the caller.
 */
package com.example.hamdeltv

suspend fun fetchFavoriteMovies(activity: MainActivity,token : String) : List<MovieModel>{
    val service =  ApiClient.getService(activity)
    val bearer = "Bearer $token"
    return service.getUserFavorites(bearer)
}
