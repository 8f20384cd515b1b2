/*
 * Request body carrying credentials plus an optional device id, sent as device_id.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class ManageDeviceRequest(
    val username: String,
    val password: String,
    @SerializedName("device_id") val currentDeviceId: String? = null
)
