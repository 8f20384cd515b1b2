package com.example.hamdeltv

import android.content.Context
import android.content.SharedPreferences

/**
 * مدیریت آدرس سرور تارگت
 */
class ConfigManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    companion object {
        /** آدرس پایه پیش‌فرض سایت */
        private const val DEFAULT_BASE_URL = "https://video-hub.example/playstore/wp-json/"
    }

    /**
     * ذخیره آدرس پایه سایت (بدون پسوند /wp/v2)
     */
    fun saveBaseUrl(url: String) {
        var validUrl = url.trim()
        
        // حذف خودکار پسوند نسخه API و افزودن اسلش انتهایی برای استانداردسازی آدرس سایت
        if (validUrl.contains("/wp/v2")) {
            // Every occurrence of /wp/v2 is removed, so a pasted endpoint address reduces to the
            // base before the slash is added.
            validUrl = validUrl.replace("/wp/v2", "")
        }
        
        // A trailing slash is guaranteed so relative paths resolve under this base instead of
        // replacing its last segment.
        if (!validUrl.endsWith("/")) {
            validUrl += "/"
        }
        
        prefs.edit().putString("dynamic_base_url", validUrl).apply()
    }

    /**
     * دریافت آدرس پایه سایت فعال
     */
    fun getBaseUrl(): String {
        // The default is used until a URL has been saved.
        return prefs.getString("dynamic_base_url", DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL
    }
}
