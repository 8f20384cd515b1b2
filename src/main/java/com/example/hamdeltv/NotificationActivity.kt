/*
 * Loads the notification list in the activity's lifecycle scope and shows it in a vertical list,
 * or an empty-state text when the list is empty or the request fails. Back presses from the
 * dispatcher callback and from the key event both go through one handler, which starts
 * MainActivity first when this activity is the root of its task.
 */
package com.example.hamdeltv

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch

class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        val rv = findViewById<RecyclerView>(R.id.rvNotifications)
        val txtEmpty = findViewById<TextView>(R.id.txtEmptyState)

        rv.layoutManager = LinearLayoutManager(this)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { handleBackNavigation() }
        })

        lifecycleScope.launch {
            try {
                val apiService = ApiClient.getService(this@NotificationActivity)
                val list = apiService.getNotificationList()

                if (list.isNotEmpty()) {
                    rv.adapter = NotificationsAdapter(list)
                    txtEmpty.visibility = View.GONE

                    // Waits 200 ms so that the first row can be laid out. If no holder exists yet
                    // for position 0, focus goes to the list itself.
                    rv.postDelayed({
                        rv.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                            ?: rv.requestFocus()
                    }, 200)
                } else {
                    txtEmpty.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Replaces the empty-state text so that a failed request reads differently from an
                // empty list.
                txtEmpty.text = "خطا در دریافت پیام‌ها"
                txtEmpty.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The back key is consumed on ACTION_UP and routed to the same handler as the dispatcher
     * callback, so it never reaches the default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackNavigation()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun handleBackNavigation() {
        // As the task root, finishing alone would close the task, so MainActivity is opened first
        // and back lands there.
        if (isTaskRoot) startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
