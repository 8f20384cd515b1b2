/*
 * Completes an OTP login whose response has arrived. A non-empty token is saved in the session and
 * set on ApiClient, the user is greeted and the task is replaced with MainActivity. A missing or
 * empty token re-enables the verify button and shows an error toast.
 */
package com.example.hamdeltv

import android.content.Intent
import android.view.View
import android.widget.Toast

class OtpLoginSuccess(
    private val activity: LoginActivity,
    private val response: LoginResponse,
    private val mobile: String
) {

    suspend fun run() {
        activity.progressLogin.visibility = View.GONE

        if (!response.token.isNullOrEmpty()) {

            val sessionManager = SessionManager(activity)

            // The name falls back to the nice name, then to the mobile number, so the session
            // never gets a null name.
            val name = response.userDisplayName
                ?: response.userNicename
                ?: mobile

            val email = response.userEmail ?: ""

            sessionManager.saveUserSession(
                response.token,
                name,
                email
            )

            ApiClient.userToken = response.token

            Toast.makeText(
                activity,
                "خوش آمدید $name",
                Toast.LENGTH_SHORT
            ).show()

            val intent = Intent(activity, MainActivity::class.java).apply {
                // Clearing the task drops LoginActivity from the back stack, so Back does not
                // return to the login screen.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }

            activity.startActivity(intent)
            activity.finish()

        } else {
            activity.btnVerifyOtp.isEnabled = true
            Toast.makeText(
                activity,
                "خطا در دریافت توکن",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
