package com.example.hamdeltv

import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LoginActivity.verifyOtpCode(
    mobile: String,
    code: String,
    deviceId: String?,
    fullDeviceName: String
) {
    try {
        // deviceId!! throws when deviceId is null; the catch below turns that into the same
        // failure toast as a network error, so no request is sent.
        val request = VerifyOtpRequest(mobile, code, deviceId!!, fullDeviceName)
        val response = ApiClient.getService(this@verifyOtpCode).verifyOtp(request)

        // The network call may finish off the main thread, and toasts and activity starts must run
        // on it.
        withContext(Dispatchers.Main) {
            if (response.token != null) {
                // Cookies are refreshed before the token is stored and MainActivity starts, so the
                // next screen sees the logged-in session.
                ApiClient.updateCookiesAfterLogin(this@verifyOtpCode)

                val token = response.token
                token?.let {
                    saveAccessTokenOtp(mobile, it)
                }
                saveAccessToken(mobile, "otp")
                Toast.makeText(this@verifyOtpCode, "ورود با موفقیت انجام شد", Toast.LENGTH_SHORT).show()

                val intent = Intent(this@verifyOtpCode, MainActivity::class.java)
                intent.putExtra("access_token", "otp")

                startActivity(intent)

                // finishAffinity clears the login screens from the back stack, so Back cannot
                // return to them.
                finishAffinity()

            } else {
                Toast.makeText(this@verifyOtpCode, "ورود با موفقیت انجام نشد", Toast.LENGTH_SHORT).show()
            }
        }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            Toast.makeText(this@verifyOtpCode, "ورود با مشکل مواجه شد", Toast.LENGTH_SHORT).show()

        }
    }
}
