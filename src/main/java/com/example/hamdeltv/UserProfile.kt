/*
 * Maps user account JSON. SerializedName binds the snake_case avatar_urls and active_device_count
 * keys, and every field except id may be null.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class UserProfile(
    val id: Int,
    val name: String?,
    val email: String?,
    val description: String?,

    @SerializedName("avatar_urls")
    val avatarUrls: Map<String, String>?,

    val meta: Map<String, Any>?,

    val acf: Map<String, Any>?,

    @SerializedName("active_device_count")
    val activeDeviceCount: Int?
)
