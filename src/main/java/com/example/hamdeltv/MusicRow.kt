/*
 * Gson-mapped music row; poster is Any so any JSON shape parses, and downloadLinks holds
 * MusicDlItem entries.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class MusicRow(
    @SerializedName("music-name") val name: String?,
    @SerializedName("online-link") val onlineLink: String?,
    @SerializedName("film_poster") val poster: Any?,
    @SerializedName("music-dl-link") val downloadLinks: List<MusicDlItem>?
)
