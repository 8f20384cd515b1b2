/*
 * Request body that sends the mobile number, the OTP code, and the device id and name under
 * snake_case JSON keys.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class VerifyOtpRequest(
    @SerializedName("mobile") val mobile: String,
    @SerializedName("code") val code: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String
)
