/*
 * Handles a failed OTP verification for the login screen. It first hides the progress indicator
 * and re-enables the verify button. It then opens device management if the server refused with 403
 * and an error body mentioning device_limit, and otherwise shows a short error toast.
 */
package com.example.hamdeltv

import android.content.Intent
import android.view.View
import android.widget.Toast
import retrofit2.HttpException

class OtpLoginError(
    private val activity: LoginActivity,
    private val error: Exception,
    private val mobile: String
) {

    suspend fun run() {
        activity.progressLogin.visibility = View.GONE
        activity.btnVerifyOtp.isEnabled = true

        // Any exception while reading the error body counts as not a device-limit case, so the
        // toast path is taken instead.
        val isDeviceLimit = try {
            if (error is HttpException) {
                val body = error.response()?.errorBody()?.string() ?: ""
                error.code() == 403 && body.contains("device_limit")
            } else false
        } catch (e: Exception) {
            false
        }

        if (isDeviceLimit) {
            val intent = Intent(activity, DeviceManagementActivity::class.java)
            intent.putExtra("USER", mobile)
            intent.putExtra("PASS", "otp_login")
            activity.startActivity(intent)
        } else {
            Toast.makeText(
                activity,
                "کد تایید اشتباه است یا منقضی شده",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
