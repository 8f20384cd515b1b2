package com.example.hamdeltv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LoginActivity.verifyOtpCode(
    mobile: String,
    code: String,
    deviceId: String?,
    fullDeviceName: String
) {
    try {
        // deviceId!! throws when deviceId is null; the catch below hands that to OtpLoginError like
        // a network error, so no request is sent.
        val request = VerifyOtpRequest(mobile, code, deviceId!!, fullDeviceName)
        val response = ApiClient.getService(this@verifyOtpCode).verifyOtp(request)

        // The network call may finish off the main thread, and OtpLoginSuccess and OtpLoginError
        // touch views, show toasts and start activities, so they run on it.
        withContext(Dispatchers.Main) {
            OtpLoginSuccess(this@verifyOtpCode, response, mobile).run()
        }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            OtpLoginError(this@verifyOtpCode, e, mobile).run()
        }
    }
}
