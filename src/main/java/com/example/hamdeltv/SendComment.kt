/*
 * Sends a comment with the session token as a Bearer header on the IO dispatcher, and on success
 * shows a toast and closes the dialog.
 */
package com.example.hamdeltv

import android.app.Dialog
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DetailActivity.submitComment(postId: Int, content: String, dialog: Dialog) {
    try {
        // استفاده از session برای گرفتن توکن
        val token = session.getToken() ?: ""

        // ساخت درخواست
        val req = PostCommentRequest(postId, content)

        // ارسال در IO thread
        withContext(Dispatchers.IO) {
            ApiClient.getService(this@submitComment).sendComment("Bearer $token", req)
        }

        Toast.makeText(this, "نظر شما ثبت شد و پس از تایید نمایش داده می‌شود", Toast.LENGTH_LONG).show()
        dialog.dismiss()
    } catch (e: Exception) {
        Toast.makeText(this, "خطا در ارسال نظر", Toast.LENGTH_SHORT).show()
    }
}
