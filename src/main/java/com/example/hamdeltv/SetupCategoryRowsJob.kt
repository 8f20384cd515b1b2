/*
 * Builds home screen rows for a category. Subcategories are fetched on the IO dispatcher, and each
 * becomes a CAT row titled with its name stripped of HTML. The root category also gets a recent
 * row first and a most-viewed row last. Rows are appended to homeRowList, then the adapter is
 * refreshed and the list scrolled to the top.
 */
package com.example.hamdeltv

import android.os.Build
import android.text.Html
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.setupCategoryRows(rootCatId: Int) {
    try {
        val subCategories = withContext(Dispatchers.IO) {
            loadSubCategories(rootCatId)
        }

        // The extra rows are added only when rootCatId equals parentCategoryId.
        if (rootCatId == parentCategoryId) {
            homeRowList.add(HomeRowModel(0, getString(R.string.latest_updates), "RECENT", ArrayList()))
        }

        subCategories.forEach { cat ->
            val cleanTitle = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(cat.name, Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(cat.name).toString()
            }
            homeRowList.add(HomeRowModel(cat.id, cleanTitle, "CAT", ArrayList()))
        }


        if (rootCatId == parentCategoryId) {
            homeRowList.add(HomeRowModel(9999, "پربازدیدترین\u200cهای کاربران", "MOST_VIEWED_HISTORY", ArrayList()))
        }

        updateHomeAdapter()
        // Posted so the scroll runs after the view processes the adapter update.
        rvHomeVertical.post { rvHomeVertical.scrollToPosition(0) }

    } catch (e: Exception) {
        // Errors are only printed; rows already appended stay in homeRowList.
        e.printStackTrace()
    }
}
