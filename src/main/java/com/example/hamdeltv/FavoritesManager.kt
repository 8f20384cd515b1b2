package com.example.hamdeltv

import android.content.Context

class FavoritesManager(context: Context) {
    /**
     * Every key in this file is read as a favorite ID, so other data must not be stored here.
     */
    private val prefs = context.getSharedPreferences("USER_FAVORITES", Context.MODE_PRIVATE)

    // بررسی اینکه آیا فیلم مورد نظر قبلاً لایک شده یا خیر
    fun isFavorite(id: Int): Boolean {
        return prefs.getBoolean(id.toString(), false)
    }

    // ذخیره یا حذف لایک
    fun setFavorite(id: Int, isFav: Boolean) {
        val editor = prefs.edit()
        if (isFav) {
            editor.putBoolean(id.toString(), true)
        } else {
            // Unliking removes the key rather than storing false, so getFavoriteIds returns only
            // liked items.
            editor.remove(id.toString())
        }
        editor.apply()
    }

    // همگام‌سازی اطلاعات از سرور
    fun syncFromServer(favList: List<MovieModel>) {
        val editor = prefs.edit()
        // The server list replaces local state completely; an empty list clears all favorites.
        editor.clear() // پاکسازی موارد قبلی
        for (movie in favList) {
            editor.putBoolean(movie.id.toString(), true)
        }
        editor.apply()
    }

    // شناسه‌های عددی همه علاقه‌مندی‌های ذخیره‌شده
    fun getFavoriteIds(): List<Int> {
        // Keys that are not integers are skipped.
        return prefs.all.keys.mapNotNull { it.toIntOrNull() }
    }
}
