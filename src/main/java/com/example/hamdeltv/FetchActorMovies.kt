/*
 * Fetches an actor's movies by the actor's ID, passing 50 as the second argument.
 */
package com.example.hamdeltv

suspend fun DetailActivity.fetchActorMovies(actor: ActorModel): List<MovieModel> {
    return ApiClient.getService(this).getPostsByActor(actor.id, 50)
}
