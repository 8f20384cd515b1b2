package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

/**
 * Gson maps JSON "progress" onto position.
 */
data class HistoryItem(
    @SerializedName("key") val key: String,          // کلید فیلم
    @SerializedName("progress") val position: Long,  // موقعیت فعلی پخش
    @SerializedName("duration") val duration: Long   // کل مدت زمان فیلم
)
