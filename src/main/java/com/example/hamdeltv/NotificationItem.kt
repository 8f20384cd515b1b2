package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

/**
 * One notification from the list; every field is nullable since Gson leaves absent keys null.
 */
data class NotificationItem(
    @SerializedName("title") val title: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("date") val date: String?
)
