package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class DownloadItem(
    // نگاشت کلید JSON به این فیلد با نام‌های متداول
    @SerializedName(value = "dl-film-link", alternate = ["dl_film_link", "url", "link"])
    val link: String?
)
