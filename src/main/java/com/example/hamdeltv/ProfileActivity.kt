/*
 * Shows the signed-in user's profile screen with their name and email from SessionManager, a
 * subscription status line and a connected-device count. onCreate leaves at once when there is no
 * session. Otherwise it binds the views, wires the focus scaling and click handlers, and then
 * starts two coroutines in lifecycleScope. checkVipStatus fetches the VIP state, caches it in
 * SessionManager, falls back to cached values on failure, and passes the result to updateUi.
 * updateUi toggles the no-subscription panel and loads a QR image of the plans page.
 * fetchUserProfile fills in the device count.
 */
package com.example.hamdeltv

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileActivity : AppCompatActivity() {

    /**
     * These lateinit views are assigned in onCreate only after the login check passes. updateUi
     * and fetchUserProfile read them later, so both must run only after that assignment.
     */
    private lateinit var txtStatus: TextView
    private lateinit var txtDeviceCount: TextView
    private lateinit var layoutNoSub: LinearLayout
    private lateinit var imgQr: ImageView
    private lateinit var btnManageDevices: View
    private lateinit var btnSupport: View
    private lateinit var btnLogout: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        val session = SessionManager(this)
        // The return is needed because finish does not stop onCreate. Without it, the view binding
        // would run and both network requests would launch for a user who is not logged in.
        if (!session.isLoggedIn()) { finish(); return }

        val txtName = findViewById<TextView>(R.id.txtProfileName)
        val txtEmail = findViewById<TextView>(R.id.txtProfileEmail)

        txtStatus = findViewById(R.id.txtProfileStatus)
        txtDeviceCount = findViewById(R.id.txtDeviceCount)
        // This container holds the plans QR code and is visible only while the user has no active
        // VIP status.
        layoutNoSub = findViewById(R.id.lnrQrContainer)
        imgQr = findViewById(R.id.imgQrCode)

        btnManageDevices = findViewById(R.id.btnManageDevices)
        btnSupport = findViewById(R.id.btnSupport)
        btnLogout = findViewById(R.id.btnLogout)

        txtName.text = session.getUserName()
        txtEmail.text = session.getUserEmail()

        // Focus animation
        val focusListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // The same listener is shared by all three buttons. It enlarges the focused button
                // by 5% and raises its elevation, then restores scale 1.0 and elevation 0 when
                // focus leaves.
                view.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start()
                view.elevation = 10f
            } else {
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                view.elevation = 0f
            }
        }
        btnManageDevices.onFocusChangeListener = focusListener
        btnSupport.onFocusChangeListener = focusListener
        btnLogout.onFocusChangeListener = focusListener

        // --- Device management ---
        btnManageDevices.setOnClickListener {
            startActivity(Intent(this, DeviceManagementActivity::class.java))
        }

        // --- Support button ---
        btnSupport.setOnClickListener {
            showSupportDialog()
        }

        // --- Logout ---
        btnLogout.setOnClickListener {
            // The stored session and the in-memory token are both cleared so no later request
            // carries the old token. CLEAR_TASK with NEW_TASK empties the back stack, so Back
            // cannot return here.
            session.logout()
            ApiClient.userToken = null
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }

        // post defers the focus request until the view is attached and laid out, so the first
        // focus lands on the device-management button.
        btnManageDevices.post { btnManageDevices.requestFocus() }

        fetchUserProfile()
        checkVipStatus()
    }

    /**
     * The whole dialog is built in code inside one try, so any failure is only logged and no
     * dialog appears.
     */
    private fun showSupportDialog() {
        try {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            val layout = LinearLayout(this)
            layout.orientation = LinearLayout.VERTICAL
            layout.gravity = Gravity.CENTER
            layout.setPadding(50, 50, 50, 50)
            layout.setBackgroundColor(Color.parseColor("#151A23"))

            val imgQrSupport = ImageView(this)
            // These sizes, margins and paddings are raw pixels, not dp.
            val params = LinearLayout.LayoutParams(400, 400)
            params.bottomMargin = 40
            imgQrSupport.layoutParams = params
            imgQrSupport.scaleType = ImageView.ScaleType.FIT_CENTER
            imgQrSupport.setBackgroundColor(Color.WHITE)
            imgQrSupport.setPadding(15, 15, 15, 15)

            val txtHelp = TextView(this)
            txtHelp.text = "\u0627\u0633\u06a9\u0646 \u0628\u0631\u0627\u06cc \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc"
            txtHelp.setTextColor(Color.WHITE)
            txtHelp.textSize = 18f
            txtHelp.gravity = Gravity.CENTER

            val txtId = TextView(this)
            txtId.text = "@supportdesk"
            txtId.setTextColor(Color.parseColor("#FFC107"))
            txtId.textSize = 16f
            txtId.gravity = Gravity.CENTER
            txtId.setPadding(0, 15, 0, 0)

            layout.addView(imgQrSupport)
            layout.addView(txtHelp)
            layout.addView(txtId)

            dialog.setContentView(layout)
            // The window background is made transparent so only the layout's dark background is
            // drawn.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val telegramUrl = "https://t.me/supportdesk"
            // The support link is passed as the data parameter of an external QR generator. The
            // requested 400x400 size matches the ImageView's pixel size.
            val qrApi = "https://api.qrserver.com/v1/create-qr-code/?size=400x400&data=$telegramUrl"

            // Glide shows the placeholder until the generated QR image downloads.
            Glide.with(this)
                .load(qrApi)
                .placeholder(R.drawable.ic_launcher_background)
                .into(imgQrSupport)

            dialog.show()

        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun checkVipStatus() {
        // Without a token no request is made, and the status keeps its layout default.
        val token = ApiClient.userToken ?: return
        lifecycleScope.launch {
            try {
                // Only the network call runs on the IO dispatcher. The code after it resumes in
                // lifecycleScope, where it can write to the views.
                val response = withContext(Dispatchers.IO) {
                    ApiClient.getService(this@ProfileActivity).checkVipStatus("Bearer $token")
                }
                val days = response.days

                // The result is cached so later failures can still show the last known status.
                SessionManager(this@ProfileActivity).saveVipStatus(response.isVip, days)
                updateUi(response.isVip, days)
            } catch (e: Exception) {
                // Any exception, such as a network or parse error, falls back to the cached VIP
                // flag and day count.
                val session = SessionManager(this@ProfileActivity)
                updateUi(session.isVip(), session.getVipDays())
            }
        }
    }

    private fun updateUi(isVip: Boolean, days: Int) {
        // This check skips view updates when the coroutine finishes after the activity has started
        // finishing or was destroyed.
        if (isFinishing || isDestroyed) return

        if (isVip) {
            txtStatus.text = "\u0641\u0639\u0627\u0644 ($days \u0631\u0648\u0632 \u0628\u0627\u0642\u06cc\u200c\u0645\u0627\u0646\u062f\u0647)"
            txtStatus.setTextColor(Color.parseColor("#00E676"))
            layoutNoSub.visibility = View.GONE
        } else {
            txtStatus.text = "\u0627\u0634\u062a\u0631\u0627\u06a9 \u0645\u0646\u0642\u0636\u06cc \u0634\u062f\u0647 \u0627\u0633\u062a"
            txtStatus.setTextColor(Color.parseColor("#FF5252"))
            layoutNoSub.visibility = View.VISIBLE

            try {
                // Strip the REST API path from the base URL to reach the site's /plans/ page
                val configBaseUrl = ConfigManager(this).getBaseUrl()
                // The REST path is removed to get the site root. For example,
                // "site/wp-json/wp/v2/" becomes "site/", and the next line makes it "site/plans/".
                // If the path is absent, the base URL is used unchanged.
                val siteUrl = configBaseUrl.replace("wp-json/wp/v2/", "")
                val plansUrl = "${siteUrl}plans/"

                val qrUrl = "https://api.qrserver.com/v1/create-qr-code/?size=300x300&data=$plansUrl"
                Glide.with(this).load(qrUrl).into(imgQr)
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    private fun fetchUserProfile() {
        val token = ApiClient.userToken ?: return
        lifecycleScope.launch {
            try {
                val profile = withContext(Dispatchers.IO) {
                    ApiClient.getService(this@ProfileActivity).getUserProfile("Bearer $token")
                }
                // A missing count is shown as 0.
                val count = profile.activeDeviceCount ?: 0
                txtDeviceCount.text = "\u062a\u0639\u062f\u0627\u062f \u062f\u0633\u062a\u06af\u0627\u0647\u200c\u0647\u0627\u06cc \u0645\u062a\u0635\u0644: $count \u0627\u0632 3"
            } catch (e: Exception) { txtDeviceCount.text = "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a" }
        }
    }
}
