package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

/**
 * مدل داده‌ای قسمت‌های سریال.
 */
data class EpisodeModel(
    val id: Int? = 0,

    @SerializedName("episode")
    val episodeName: String?,

    @SerializedName(value = "online_link_serial", alternate = ["online-link-serial", "link"])
    val link: String? // فیلد خام فقط خوانده می‌شود
) {
    // لینک بدون فاصله‌های ابتدا و انتها؛ برای Null رشته خالی "" برمی‌گرداند
    val safeLink: String
        get() = link?.trim() ?: ""
}
