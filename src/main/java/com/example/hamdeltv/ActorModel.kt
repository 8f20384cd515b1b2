/*
 * Decodes an actor record whose image may be a direct string or nested in a raw acf map under one
 * of several possible keys.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class ActorModel(
    val id: Int,
    val count: Int?,
    val description: String?,
    val link: String?,
    val name: String?,
    val slug: String?,
    val taxonomy: String?,
    @SerializedName("image") val batchImage: String?,
    @SerializedName("acf") private val rawAcf: Any?
) {
    val acf: ActorAcf?
        get() = if (rawAcf is Map<*, *>) {
            try {
                val img = rawAcf["actor_image_link"] ?: rawAcf["actor_image"] ?: rawAcf["image"] ?: rawAcf["avatar"] ?: rawAcf["profile_pic"]
                ActorAcf(img)
            } catch (e: Exception) { null }
        } else null

    /**
     * Prefers a non-empty batch image, then the acf image, and falls back to an empty string, so
     * it is never null.
     */
    val safeImage: String get() = batchImage?.takeIf { it.isNotEmpty() } ?: acf?.getImageUrl() ?: ""
}
