/*
 * Keeps the login token, name, email and VIP state in the private "user_session" preferences and
 * reads each back with a fixed default. Writes go through one shared editor and are applied
 * asynchronously. Logout clears every stored key and also clears ApiClient's token before
 * resetting its client.
 */
package com.example.hamdeltv

import android.content.Context
import android.content.SharedPreferences

class SessionManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
    /**
     * One editor serves every write, so each apply commits all changes pending on it.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    companion object {
        private const val KEY_TOKEN = "token"
        private const val KEY_NAME = "name"
        private const val KEY_EMAIL = "email"
        private const val KEY_IS_VIP = "is_vip"
        private const val KEY_VIP_DAYS = "vip_days"
    }

    fun saveUserSession(token: String, name: String, email: String) {
        editor.putString(KEY_TOKEN, token)
        editor.putString(KEY_NAME, name)
        editor.putString(KEY_EMAIL, email)
        editor.apply()
    }

    // ✅ ذخیره وضعیت و روزهای باقیمانده ویژه
    fun saveVipStatus(isVip: Boolean, daysRemaining: Int) {
        editor.putBoolean(KEY_IS_VIP, isVip)
        editor.putInt(KEY_VIP_DAYS, daysRemaining)
        editor.apply()
    }

    // ✅ بررسی وضعیت ویژه کاربر
    fun isVip(): Boolean {
        return prefs.getBoolean(KEY_IS_VIP, false)
    }

    // ✅ دریافت روزهای باقیمانده ویژه
    fun getVipDays(): Int {
        return prefs.getInt(KEY_VIP_DAYS, 0)
    }

    fun isLoggedIn(): Boolean {
        val token = prefs.getString(KEY_TOKEN, null)
        // A stored empty token counts as logged out, the same as a missing one.
        return !token.isNullOrEmpty()
    }

    fun getToken(): String? {
        return prefs.getString(KEY_TOKEN, null)
    }

    fun getUserName(): String {
        // The default name is used both when the key is missing and when the stored value is null.
        return prefs.getString(KEY_NAME, "کاربر") ?: "کاربر"
    }

    fun getUserEmail(): String {
        return prefs.getString(KEY_EMAIL, "") ?: ""
    }

    fun logout() {
        editor.clear()
        editor.apply()
        // Clearing preferences does not touch ApiClient, so its token is nulled here as well.
        ApiClient.userToken = null
        ApiClient.resetClient()
    }
}
