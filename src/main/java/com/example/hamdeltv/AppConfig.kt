package com.example.hamdeltv

// ==========================================
// آبجکت تنظیمات کلایینت API
// ==========================================
object AppConfig {

    /**
     * آدرس پایه API که در زمان اجرا قابل تغییر است.
     *
     * نکته: همواره Trailing Slash (/) رعایت شود
     */
    var BASE_URL = "https://media-hub.example/playstore/wp-json/wp/v2/"
}
