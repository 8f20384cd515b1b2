/*
 * Picks the API query for a home row from its type string; each query except RECENT and
 * MOST_VIEWED_HISTORY takes the row id, and unknown types yield an empty list.
 */
package com.example.hamdeltv

suspend fun fetchRowData(row: HomeRowModel, api: ApiService, activity: MainActivity): List<MovieModel> {
    return when (row.type) {
        "CAT" -> api.getPostsByCategory(row.id)
        "RECENT" -> {
            val rawPosts = api.getRecentPosts()
            // Drops posts in the activity's notification category, and also posts with null
            // categories, since null == false is false.
            rawPosts.filter { it.categories?.contains(activity.notificationCategoryId) == false }}
        "GENRE" -> api.getPostsByGenre(row.id)
        "POST_TYPE" -> api.getPostsByType(row.id)
        "MOST_VIEWED_HISTORY" -> api.getMostViewedPosts()
        else -> emptyList()
    }
}
