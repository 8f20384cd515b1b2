/*
 * Gson-mapped post record: title, content, media id, taxonomy id lists, ACF data, user progress
 * and watch history, all nullable so partial JSON still parses.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class MovieModel(
    val id: Int,
    // نقشه هر دو حالت
    @SerializedName(value = "modified", alternate = ["modified_gmt"])
    val modified: String?,
    @SerializedName("title")
    val title: Title?,
    @SerializedName("content")
    val content: Content?,
    @SerializedName("featured_media")
    val featuredMediaId: Int?,

    val categories: List<Int>?,
    val genre: List<Int>?,
    @SerializedName("actor")
    val actors: List<Int>?,
    @SerializedName("type_of_post")
    val typeOfPost: List<Int>?,
    val acf: AcfData?,
    @SerializedName("user_progress")
    val userProgress: UserProgress?,
    // نقشه watch_history_list
    @SerializedName("watch_history_list")
    val watchHistoryList: List<HistoryItem>?
) {
    // Placeholder cards are built from an id alone (-1 marks a skeleton).
    constructor(id: Int) : this(id, null, null, null, null, null, null, null, null, null, null, null)

    /**
     * ACF actor ids win when non-empty; an empty or null ACF list falls back to actors, and a null
     * there gives an empty list, never null.
     */
    val safeActors: List<Int>
        get() {
            val acfList = acf?.safeActorsList
            if (!acfList.isNullOrEmpty()) return acfList
            return actors ?: emptyList()
        }
}
