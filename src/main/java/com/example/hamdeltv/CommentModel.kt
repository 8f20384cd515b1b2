/*
 * Holds one comment parsed by Gson from JSON, mapping snake_case keys to fields and nesting the
 * rendered HTML body.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class CommentModel(
    val id: Int,
    @SerializedName("author_name") val authorName: String,
    @SerializedName("date") val date: String,
    @SerializedName("content") val content: RenderedContent,
    @SerializedName("author_avatar_urls") val avatarUrls: Map<String, String>?
) {
    data class RenderedContent(val rendered: String)
}
