/*
 * Lists the account's active devices and lets the user remove one, then reloads the list.
 * Credentials come from the USER and PASS extras; if either is missing, a bearer token from
 * ApiClient.userToken or SessionManager is used instead. onCreate fixes this mode, wires the
 * adapter's remove callback to removeDevice and calls loadDevices. Both network methods run on the
 * IO dispatcher inside lifecycleScope and switch to Main for every view change. A removal waits
 * 1500 ms and then calls loadDevices again, so the list reflects the server's state after the
 * delete.
 */
package com.example.hamdeltv

import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceManagementActivity : AppCompatActivity() {

    private lateinit var rvDevices: RecyclerView
    lateinit var progress: ProgressBar
    private lateinit var txtPageTitle: TextView
    lateinit var adapter: DeviceAdapter

    /**
     * user and pass select password mode only when both are non-empty; otherwise token mode is
     * used in both network methods.
     */
    private var user = ""
    private var pass = ""
    private var myDeviceId = ""
    private var token = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_management)

        user = intent.getStringExtra("USER") ?: ""
        pass = intent.getStringExtra("PASS") ?: ""

        // The token is looked up only when an extra is missing, so with both extras present it
        // stays empty and the title branch below shows the capacity text.
        if (user.isEmpty() || pass.isEmpty()) {
            token = ApiClient.userToken ?: SessionManager(this).getToken() ?: ""
        }

        // دریافت شناسه یکتای دستگاه
        myDeviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        rvDevices = findViewById(R.id.rvDevices)
        progress = findViewById(R.id.progressDevices)
        txtPageTitle = findViewById(R.id.txtDeviceTitle)
        val btnBack = findViewById<Button>(R.id.btnBackToLogin)

        // تنظیم عنوان بر اساس وضعیت لاگین
        if (token.isNotEmpty()) {
            txtPageTitle.text = "مدیریت دستگاه‌های متصل"
            btnBack.text = "بازگشت به پروفایل"
        } else {
            txtPageTitle.text = "ظرفیت حساب شما تکمیل است"
            btnBack.text = "بازگشت به صفحه ورود"
        }

        rvDevices.layoutManager = LinearLayoutManager(this)

        // The list starts empty and is filled by loadDevices; each row's remove action goes
        // straight to removeDevice with that row's item.
        adapter = DeviceAdapter(mutableListOf()) { device ->
            removeDevice(device)
        }
        rvDevices.adapter = adapter

        btnBack.setOnClickListener {
            finish()
        }

        loadDevices()
    }

    private fun loadDevices() {
        progress.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val api = ApiClient.getService(this@DeviceManagementActivity)

                // اگر یوزر و پس داشتیم با آن‌ها درخواست بده؛ وگرنه با توکن
                val devices = if (user.isNotEmpty() && pass.isNotEmpty()) {
                    // Same mode test as removeDevice, so listing and removal always use the same
                    // credentials.
                    api.getActiveDevices(ManageDeviceRequest(user, pass, myDeviceId))
                } else {
                    // Token mode sends blank user and pass, keeping only the device id in the
                    // body.
                    api.getActiveDevicesWithToken("Bearer $token", ManageDeviceRequest("", "", myDeviceId))
                }

                withContext(Dispatchers.Main) {
                    progress.visibility = View.GONE
                    adapter.updateList(devices)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progress.visibility = View.GONE
                    // The error toast appears only while the list is empty, so a failed refresh
                    // after a removal leaves existing rows silently in place.
                    if (adapter.itemCount == 0) {
                        Toast.makeText(this@DeviceManagementActivity, "خطا در دریافت لیست: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun removeDevice(device: DeviceItem) {
        progress.visibility = View.VISIBLE

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val api = ApiClient.getService(this@DeviceManagementActivity)


                // ۱. ارسال درخواست حذف
                val response: SimpleResponse = if (user.isNotEmpty() && pass.isNotEmpty()) {
                    // device.id and device.type identify the device to remove.
                    api.removeDevice(RemoveDeviceRequest(user, pass, device.id, device.type))
                } else {
                    // دریافت نام کاربری از سشن
                    val sessionUser = SessionManager(this@DeviceManagementActivity).getUserName()
                    // The session user name goes with an empty password; if no name is stored,
                    // SessionManager's default name is sent.
                    api.removeDeviceWithToken(
                        "Bearer $token",
                        RemoveDeviceRequest(sessionUser, "", device.id, device.type)
                    )
                }

                // Status handling runs on Main because it shows toasts; the reload below starts
                // only after this block returns.
                withContext(Dispatchers.Main) {
                    // نمایش پیام موفقیت (یا بررسی وضعیت سرور)
                    val status = response.status

                    // A removal counts as success when status is "success" or "ok", or the message
                    // contains "success" in any case; status "done" with message "Success!"
                    // passes. Otherwise the server message, or a fixed fallback, is shown.
                    if (status == "success" || status == "ok" || response.message?.contains("success", true) == true) {
                        Toast.makeText(this@DeviceManagementActivity, "دستگاه با موفقیت حذف شد", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@DeviceManagementActivity, response.message ?: "عملیات انجام شد", Toast.LENGTH_SHORT).show()
                    }
                }

                // ۲. صبر کوتاه
                delay(1500)

                // ۳. رفرش مجدد لیست از سرور
                loadDevices()

            } catch (e: Exception) {
                // On failure the spinner is hidden and no reload happens, so the list keeps its
                // previous rows.
                withContext(Dispatchers.Main) {
                    progress.visibility = View.GONE
                    Toast.makeText(this@DeviceManagementActivity, "خطا در حذف: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
