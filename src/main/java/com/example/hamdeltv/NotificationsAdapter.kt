package com.example.hamdeltv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class NotificationsAdapter(
    private val notifications: List<NotificationItem>
) : RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder>() {

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtNotifTitle)
        val txtBody: TextView = itemView.findViewById(R.id.txtNotifBody)
        val txtDate: TextView = itemView.findViewById(R.id.txtNotifDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        return NotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val item = notifications[position]
        holder.txtTitle.text = item.title ?: ""
        holder.txtBody.text = item.message ?: ""
        // تاریخ میلادی سرور به شمسی نمایش داده می‌شود
        holder.txtDate.text = item.date?.let { JalaliHelper.gregorianToJalali(it) } ?: ""

        // Rows are focusable (item_notification) so the remote can move through the list.
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.03f).scaleY(1.03f).setDuration(150).start()
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
            }
        }
    }

    override fun getItemCount() = notifications.size
}
