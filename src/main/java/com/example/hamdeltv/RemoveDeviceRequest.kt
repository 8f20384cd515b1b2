/*
 * Gson-serialized body with credentials, a target id and a type.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

/**
 * Only targetId gets a different JSON key, target_id.
 */
data class RemoveDeviceRequest(
    val username: String,
    val password: String,
    @SerializedName("target_id") val targetId: String,
    val type: String
)
