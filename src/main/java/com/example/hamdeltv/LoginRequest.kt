/*
 * Holds the login fields that Gson writes as JSON, sending the device ID and model under
 * snake_case keys.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    val username: String,
    val password: String,

                        @SerializedName("device_id")
                        val deviceId: String,
                        @SerializedName("device_model")
                        val deviceModel: String)
