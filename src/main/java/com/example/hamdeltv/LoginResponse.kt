/*
 * Holds the login reply that Gson reads from JSON; every field is nullable, so a missing key
 * leaves it null.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    val token: String?,
    @SerializedName("user_email") val userEmail: String?,
    @SerializedName("user_nicename") val userNicename: String?,
    @SerializedName("user_display_name") val userDisplayName: String?,
    @SerializedName("phone") val phone: String?
)
