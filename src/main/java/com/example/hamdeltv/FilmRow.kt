package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

/**
 * مدل ردیف فیلم.
 */
data class FilmRow(
    @SerializedName(value = "online_link", alternate = ["online-link"])
    val onlineLink: String?,

    @SerializedName(value = "film-dl-link", alternate = ["film_dl_link", "links"])
    val downloadLinks: List<DownloadItem>?
)
