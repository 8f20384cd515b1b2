package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

/**
 * Gson maps JSON keys via SerializedName; daysRemaining is Any? so number or string both parse.
 */
data class VipStatusResponse(
    @SerializedName("is_vip") val isVip: Boolean,
    @SerializedName("days_remaining") val daysRemaining: Any?,
    @SerializedName("expire_date") val expireDate: String?,
    @SerializedName("message") val message: String?
)
