package com.example.hamdeltv

suspend fun MainActivity.loadSubCategories(rootCatId: Int): List<CategoryModel> {
    // Any exception is swallowed and becomes an empty list, so callers cannot tell failure from no
    // subcategories.
    return try {
        val api = ApiClient.getService(this)
        // دریافت دسته‌بندی‌های فرعی زیر شناسه والد
        api.getSubCategories(rootCatId)
    } catch (e: Exception) {
        emptyList()
    }
}
