/*
 * Playback progress, where the JSON key progress maps to position, alongside duration.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class UserProgress(
    @SerializedName("progress") val position: Long,
    @SerializedName("duration") val duration: Long
)
