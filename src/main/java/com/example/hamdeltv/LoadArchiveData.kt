/*
 * Loads one archive page of up to 20 posts for the given type and id; unknown types yield an empty
 * list.
 */
package com.example.hamdeltv

suspend fun loadArchiveData(type: String, api: ApiService, id: Int, page: Int): List<MovieModel> {
    // The MOST_VIEWED_HISTORY branch passes neither id nor page, so every page gets the same list.
    return when (type) {
        "CAT" -> api.getPostsByCategory(id, 20, page)
        "ACTOR" -> api.getPostsByActor(id, 20, page)
        "GENRE" -> api.getPostsByGenre(id, 20, page)
        "POST_TYPE" -> api.getPostsByType(id, 20, page)
        "MOST_VIEWED_HISTORY" -> api.getMostViewedPosts()
        else -> emptyList()
    }
}
