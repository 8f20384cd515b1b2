package com.example.hamdeltv

// پاسخ‌های ساده (موفقیت عملیات)
data class SimpleResponse(
    val status: String,
    val message: String?,
    val action: String? = null,
    val count: Int? = 0
)
