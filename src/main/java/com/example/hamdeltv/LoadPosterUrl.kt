package com.example.hamdeltv

import kotlin.jvm.internal.Ref

// Resolves the poster URL from the ACF poster id, falling back to the featured media id.

@Suppress("DEPRECATION")
suspend fun loadPosterUrl(
    movie: MovieModel,
    api: ApiService,
    finalPosterUrl: Ref.ObjectRef<String>
) {
    // The ACF poster id wins; the featured media id is used only when it is null, not when it is
    // empty.
    val posterId = movie.acf?.filmPosterId ?: movie.featuredMediaId?.toString()
    if (posterId.isNullOrEmpty())
        return
    // An id holding "http" is already a URL, so no media lookup is made.
    if (posterId.contains("http")) {
        finalPosterUrl.element = posterId
    } else {
        try {
            val media = api.getMediaDetail(posterId)
            finalPosterUrl.element = media.sourceUrl ?: ""
        } catch (_: Exception) {

        }
    }
}
