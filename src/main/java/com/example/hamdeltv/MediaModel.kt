/*
 * Holds a media item's nullable source URL, read from source_url.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class MediaModel(
    @SerializedName("source_url") val sourceUrl: String?,
)
