/*
 * Keeps a playback position and duration per key in the private "USER_HISTORY" preferences, under
 * "<key>_pos" and "<key>_dur". Reads return 0 for a key never saved.
 */
package com.example.hamdeltv

import android.content.Context

class HistoryManager(context: Context) {
    private val prefs = context.getSharedPreferences("USER_HISTORY", Context.MODE_PRIVATE)

    // parentId is accepted but not stored
    fun addToHistory(key: String, position: Long, duration: Long, parentId: Int = 0) {
        prefs.edit().apply {
            putLong("${key}_pos", position)
            putLong("${key}_dur", duration)
            apply()
        }
    }

    fun getSavedPosition(key: String): Long {
        return prefs.getLong("${key}_pos", 0L)
    }

    fun getDuration(key: String): Long {
        return prefs.getLong("${key}_dur", 0L)
    }

    fun clearHistory() {
        // Removes every stored entry for all keys at once.
        prefs.edit().clear().apply()
    }
}
