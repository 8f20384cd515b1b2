package com.example.hamdeltv

// Fetches movies similar to the given one by its genres and categories.

suspend fun DetailActivity.fetchSimilarList(
    movie: MovieModel,
    api: ApiService
): List<MovieModel> {
    // Null genre or category lists are passed on as empty lists.
    val mGenre = movie.genre ?: emptyList()
    val mCat = movie.categories ?: emptyList()
    return fetchSimilarSuspend(
        mGenre,
        mCat,
        api
    )
}
