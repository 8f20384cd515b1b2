/*
 * One Gson-mapped music download entry; hyphenated JSON keys map to nullable quality and link
 * fields.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class MusicDlItem(
    @SerializedName("quality-music-select") val qualitySelect: String?,
    @SerializedName("quality-music") val quality: String?,
    @SerializedName("dl-music-link") val link: String?
)
