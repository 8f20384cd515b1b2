package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable because Gson may leave it null when the key is absent.
 */
data class SeasonModel(
    @SerializedName("season-name")
    val seasonName: String?,

    // پشتیبانی از کلیدهای بک‌اند (dl-links، dl_links و episodes)
    @SerializedName(value = "dl-links", alternate = ["dl_links", "episodes"])
    val episodes: List<EpisodeModel>?
)
