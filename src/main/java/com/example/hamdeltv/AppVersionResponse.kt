package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

// مدل پاسخ سرور برای چک کردن ورژن
data class AppVersionResponse(
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("download_url") val downloadUrl: String,
    @SerializedName("force_update") val forceUpdate: Boolean,
    @SerializedName("message") val message: String?
)
