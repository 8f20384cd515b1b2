/*
 * Completes a password login: it rejects a response without a token, stores the token, display
 * name and email through SessionManager, sets ApiClient.userToken for later requests, greets the
 * user and opens MainActivity in a fresh task.
 */
package com.example.hamdeltv

import android.content.Intent
import android.widget.Toast

suspend fun passwordLoginSuccess(
    activity: LoginActivity,
    response: LoginResponse,
    mobile: String
) {
    val token = response.token
    if (token.isNullOrEmpty()) {
        Toast.makeText(activity, "خطا در دریافت اطلاعات ورود", Toast.LENGTH_SHORT).show()
        return
    }

    val sessionManager = SessionManager(activity)

    // Takes the first non-null of display name, nicename and the mobile number.
    val displayName = response.userDisplayName
        ?: response.userNicename
        ?: mobile
    val email = response.userEmail ?: ""

    // ذخیره اطلاعات در Session
    sessionManager.saveUserSession(
        token = token,
        name = displayName,
        email = email
    )

    ApiClient.userToken = token

    Toast.makeText(
        activity,
        "خوش آمدید $displayName",
        Toast.LENGTH_SHORT
    ).show()

    val intent = Intent(activity, MainActivity::class.java)
    // CLEAR_TASK with NEW_TASK empties the current task, so Back cannot return to the login
    // screen.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    activity.startActivity(intent)
    activity.finish()
}
