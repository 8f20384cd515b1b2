/*
 * Lists devices, each row showing a display name, description, type icon and label, and either a
 * delete button or a current-device badge. Deletion is left to the caller through onDeleteClick,
 * and updateList replaces the whole list and redraws every row.
 */
package com.example.hamdeltv

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class DeviceAdapter(
    private var devices: List<DeviceItem>,
    private val onDeleteClick: (DeviceItem) -> Unit
) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName: TextView = itemView.findViewById(R.id.txtDeviceName)
        val txtDate: TextView = itemView.findViewById(R.id.txtDeviceDate)
        val txtType: TextView = itemView.findViewById(R.id.txtDeviceType)
        val btnDelete: ImageButton = itemView.findViewById(R.id.btnDeleteDevice)
        val imgIcon: ImageView = itemView.findViewById(R.id.imgDeviceIcon)
        val badgeCurrent: TextView = itemView.findViewById(R.id.badgeCurrentDevice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position]

        // Uses a type-based label when the name is blank or equals the unknown-TV placeholder, for
        // example a blank name with type "tv" gets the TV label and any other type gets the web
        // label.
        holder.txtName.text = if (device.name.isNotBlank() && device.name != "Android TV (Unknown)") {
            device.name
        } else if (device.type == "tv") {
            "دستگاه اندروید / TV"
        } else {
            "مرورگر وب"
        }

        // A null desc sets empty text, so a reused row never keeps an older row's date.
        holder.txtDate.text = device.desc ?: ""

        // Only the exact value "tv" counts as the app, and every other type, including unknown
        // ones, shows as web.
        when (device.type) {
            "tv" -> {
                holder.imgIcon.setImageResource(android.R.drawable.ic_menu_slideshow)
                holder.txtType.text = "نسخه اپلیکیشن"
            }
            else -> {
                holder.imgIcon.setImageResource(android.R.drawable.ic_menu_compass)
                holder.txtType.text = "نسخه وب"
            }
        }

        // Both branches set visibility and color because holders are reused across rows, and the
        // current device gets no delete listener.
        if (device.current) {
            holder.btnDelete.visibility = View.GONE
            holder.badgeCurrent.visibility = View.VISIBLE
            holder.txtName.setTextColor(Color.parseColor("#4CAF50"))
        } else {
            holder.btnDelete.visibility = View.VISIBLE
            holder.badgeCurrent.visibility = View.GONE
            holder.txtName.setTextColor(Color.WHITE)
            holder.btnDelete.setOnClickListener { onDeleteClick(device) }
        }
    }

    override fun getItemCount() = devices.size

    fun updateList(newList: List<DeviceItem>) {
        devices = newList
        // Rebinds every row, since no difference between the old and new lists is computed.
        notifyDataSetChanged()
    }
}
