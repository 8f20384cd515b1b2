/*
 * Holds a Gson-parsed VIP status reply and turns its loosely typed remaining-days value into an
 * Int.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class VipStatusResponse(
    @SerializedName("is_vip") val isVip: Boolean,
    @SerializedName("days_remaining") val daysRemaining: Any?,
    @SerializedName("expire_date") val expireDate: String?,
    @SerializedName("message") val message: String?
) {
    /**
     * Double values are truncated and bad strings, null or other types give 0; for example, 3.9
     * gives 3 and "abc" gives 0.
     */
    val days: Int
        get() = when (val d = daysRemaining) { is Int -> d; is Double -> d.toInt(); is String -> d.toIntOrNull() ?: 0; else -> 0 }
}
