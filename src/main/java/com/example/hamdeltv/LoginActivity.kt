/*
 * Runs a TV login screen with two modes, mobile number plus one-time code or username plus
 * password, and two tab views that show one form and hide the other. onCreate binds every view,
 * wires the tabs, both login flows and the extra buttons, then walks the view tree to add focus
 * effects for remote navigation. Input is converted from Persian to ASCII digits and checked
 * locally. Each request is then launched on the IO dispatcher of lifecycleScope, after the
 * progress bar is shown and the pressed button disabled. A forgot-password dialog shows a QR image
 * of a reset page built from the configured base URL.
 */
package com.example.hamdeltv

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private lateinit var btnTabMobile: TextView
    private lateinit var btnTabPassword: TextView
    private lateinit var layoutMobile: LinearLayout
    private lateinit var layoutPassword: LinearLayout

    /**
     * Unlike the other views these are not private, so code outside this class that holds the
     * activity can reach them.
     */
    lateinit var btnSendOtp: Button
    lateinit var btnVerifyOtp: Button
    lateinit var btnLogin: Button
    private lateinit var btnForgotPassword: TextView
    private lateinit var btnRegister: TextView
    lateinit var progressLogin: ProgressBar

    private lateinit var etMobile: EditText
    lateinit var etOtpCode: EditText

    private lateinit var etUsername: EditText
    private lateinit var etPassword: EditText
    /**
     * True while the mobile form is shown; only switchTab assigns it.
     */
    private var isMobileMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        // initViews must run first, because every later setup step reads the lateinit view fields
        // and would throw UninitializedPropertyAccessException if they were unassigned.
        initViews()
        setupTabs()
        setupMobileFlow()
        setupPasswordFlow()
        setupOtherButtons()
        
        // Recursively focus-ify all interactive elements in the login screen for TV remote navigation
        val rootLayout = findViewById<ViewGroup>(android.R.id.content)
        applyTvFocusToViews(rootLayout)
    }

    private fun initViews() {
        btnTabMobile = findViewById(R.id.btnTabMobile)
        btnTabPassword = findViewById(R.id.btnTabPassword)
        layoutMobile = findViewById(R.id.layoutMobileForm)
        layoutPassword = findViewById(R.id.layoutPasswordForm)
        progressLogin = findViewById(R.id.progressLogin)

        etMobile = findViewById(R.id.login_mobile)
        etOtpCode = findViewById(R.id.login_otp_code)
        btnSendOtp = findViewById(R.id.btnSendOtp)
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp)

        etUsername = findViewById(R.id.etUsername)
        etPassword = findViewById(R.id.etPassword)
        btnLogin = findViewById(R.id.btnLogin)
        btnForgotPassword = findViewById(R.id.btnForgotPassword)
        btnRegister = findViewById(R.id.btnRegister)

        // Hook Next button on Soft Keyboard to move cursor smoothly
        etUsername.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // Returning true marks the Next action as handled; other actions return false and
                // fall through to the default keyboard behaviour.
                etPassword.requestFocus()
                true
            } else {
                false
            }
        }
        // Hook Done button on Soft Keyboard to click Login
        etPassword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // performClick runs the listener set in setupPasswordFlow, so Done goes through
                // the same empty-field check as pressing Login.
                btnLogin.performClick()
                true
            } else {
                false
            }
        }
    }

    /**
     * Calls switchTab(true) before attaching listeners, so the screen opens on the mobile form
     * with focus already in the mobile field.
     */
    private fun setupTabs() {
        // Initial State
        switchTab(true)

        btnTabMobile.setOnClickListener { switchTab(true) }
        btnTabPassword.setOnClickListener { switchTab(false) }

        // Tabs grow to 1.1x on focus, larger than the 1.05x used for other views, and
        // applyTvFocusToViews skips them so this listener is not replaced.
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
            }
        }
        btnTabMobile.onFocusChangeListener = focusListener
        btnTabPassword.onFocusChangeListener = focusListener
    }

    /**
     * Uses GONE rather than INVISIBLE so the hidden form takes no space, dims the inactive tab to
     * half alpha, and moves focus to the first field of the shown form so the remote lands there.
     */
    private fun switchTab(toMobile: Boolean) {
        isMobileMode = toMobile
        if (toMobile) {
            layoutMobile.visibility = View.VISIBLE
            layoutPassword.visibility = View.GONE
            btnTabMobile.alpha = 1.0f
            btnTabPassword.alpha = 0.5f
            etMobile.requestFocus()
        } else {
            layoutMobile.visibility = View.GONE
            layoutPassword.visibility = View.VISIBLE
            btnTabMobile.alpha = 0.5f
            btnTabPassword.alpha = 1.0f
            etUsername.requestFocus()
        }
    }

    private fun setupMobileFlow() {
        btnSendOtp.setOnClickListener {
            // Digits are converted before the check, so a number typed in Persian digits such as
            // ۰۹۱۲۳۴۵۶۷۸۹ becomes 09123456789 and passes.
            val mobile = toEnglishDigits(etMobile.text.toString().trim())
            // Requires exactly 11 characters starting with 09, so 9123456789 (10 characters) or
            // 08123456789 is rejected with a toast.
            if (mobile.length == 11 && mobile.startsWith("09")) {
                sendOtpCode(mobile)
            } else {
                Toast.makeText(this, "شماره موبایل باید ۱۱ رقم و با 09 شروع شود", Toast.LENGTH_SHORT).show()
            }
        }

        btnVerifyOtp.setOnClickListener {
            val mobile = toEnglishDigits(etMobile.text.toString().trim())
            val code = toEnglishDigits(etOtpCode.text.toString().trim())
            // Only a minimum of five characters is required. The mobile number is read again from
            // the field at click time, so it is whatever the field holds at that moment.
            if (code.length >= 5) {
                verifyOtpCode(mobile, code)
            } else {
                Toast.makeText(this, "کد تایید معتبر نیست", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows the progress bar and disables Send before launching, so further presses do nothing
     * while the button stays disabled.
     */
    private fun sendOtpCode(mobile: String) {
        progressLogin.visibility = View.VISIBLE
        btnSendOtp.isEnabled = false
        
        // The request runs on the IO dispatcher, off the main thread; sendOtpCodeRequest receives
        // the activity itself.
        lifecycleScope.launch(Dispatchers.IO) {
            sendOtpCodeRequest(this@LoginActivity, mobile)
        }
    }

    private fun verifyOtpCode(mobile: String, code: String) {
        progressLogin.visibility = View.VISIBLE
        btnVerifyOtp.isEnabled = false

        // ANDROID_ID is read on the main thread before launching. The password flow builds the
        // same device id and device name in the same way.
        val deviceId = android.provider.Settings.Secure.getString(contentResolver, android.provider.Settings.Secure.ANDROID_ID)
        // Only the first character of the manufacturer is capitalised, so a manufacturer of
        // samsung with model SM-X gives the name Samsung SM-X.
        val manufacturer = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
        val fullDeviceName = "$manufacturer ${Build.MODEL}"
        
        lifecycleScope.launch(Dispatchers.IO) {
            // This call has four arguments, so it resolves to a different verifyOtpCode overload
            // rather than recursing into this two-argument method.
            verifyOtpCode(mobile, code, deviceId, fullDeviceName)
        }
    }

    private fun setupPasswordFlow() {
        btnLogin.setOnClickListener {
            val user = etUsername.text.toString().trim()
            val pass = etPassword.text.toString().trim()
            // Both fields are trimmed first, so input made only of spaces counts as empty and gets
            // the toast instead of starting a request.
            if (user.isNotEmpty() && pass.isNotEmpty()) {
                progressLogin.visibility = View.VISIBLE
                btnLogin.isEnabled = false

                val deviceId = android.provider.Settings.Secure.getString(contentResolver, android.provider.Settings.Secure.ANDROID_ID)
                val manufacturer = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
                val fullDeviceName = "$manufacturer ${Build.MODEL}"
                
                // Like the OTP calls, this is tied to the activity lifecycle, so the request is
                // cancelled when the activity is destroyed.
                lifecycleScope.launch(Dispatchers.IO) {
                    PasswordLoginFlow(user, pass, deviceId, fullDeviceName, this@LoginActivity).run()
                }
            } else {
                Toast.makeText(this, "لطفا نام کاربری و رمز را وارد کنید", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupOtherButtons() {
        btnForgotPassword.setOnClickListener {
            showForgotPasswordDialog()
        }

        btnRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    /**
     * Runs ten passes of String.replace, one per Persian digit, so "۱۲a" becomes "12a". Every
     * other character passes through unchanged.
     */
    private fun toEnglishDigits(input: String): String {
        var str = input
        val persianNumbers = arrayOf("۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹")
        val englishNumbers = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")
        for (i in persianNumbers.indices) {
            str = str.replace(persianNumbers[i], englishNumbers[i])
        }
        return str
    }

    private fun showForgotPasswordDialog() {
        try {
            // The whole dialog is built inside try, so any exception while building it, reading
            // config or starting the image load is printed and reported with a toast instead of
            // crashing the activity.
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            // ساخت لایه برای نمایش کد و کپشن
            val layout = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(50, 50, 50, 50)
                setBackgroundColor(Color.parseColor("#1A1F2B"))
            }

            val imgQrSupport = ImageView(this).apply {
                // Sizes, margins and padding here are raw pixels, not dp, so the 500 by 500 QR box
                // appears physically smaller on denser screens.
                layoutParams = LinearLayout.LayoutParams(500, 500).apply {
                    bottomMargin = 40
                }
                scaleType = ImageView.ScaleType.FIT_CENTER
                setBackgroundColor(Color.WHITE)
                setPadding(15, 15, 15, 15)
            }

            val txtHelp = TextView(this).apply {
                text = "اسکن برای بازیابی رمز عبور"
                setTextColor(Color.WHITE)
                textSize = 18f
                gravity = Gravity.CENTER
                setTypeface(null, Typeface.BOLD)
            }

            val txtSub = TextView(this).apply {
                text = "با موبایل اسکن کنید تا وارد صفحه تغییر رمز شوید"
                setTextColor(Color.LTGRAY)
                textSize = 14f
                gravity = Gravity.CENTER
                setPadding(0, 15, 0, 0)
            }

            layout.addView(imgQrSupport)
            layout.addView(txtHelp)
            layout.addView(txtSub)

            dialog.setContentView(layout)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val configManager = ConfigManager(this)
            val baseUrl = configManager.getBaseUrl()

            // Construct reset-pass url from the site root
            val siteUrl = if (baseUrl.contains("wp-json")) {
                // With a base URL of X/wp-json/wp/v2/, everything from wp-json onward is cut,
                // leaving X/, and the reset URL becomes X/playstore/reset-pass/.
                baseUrl.substringBefore("wp-json")
            } else {
                // Without wp-json only the wp/v2/ segment is removed, so X/api/wp/v2/ becomes
                // X/api/; a URL containing neither is kept as it is.
                baseUrl.replace("wp/v2/", "")
            }
            // Ensures exactly one slash before the playstore path, so both X and X/ give
            // X/playstore/reset-pass/.
            val cleanSiteUrl = if (siteUrl.endsWith("/")) siteUrl else "$siteUrl/"
            val resetUrl = "${cleanSiteUrl}playstore/reset-pass/"

            // آدرس API برای تبدیل لینک به تصویر کد QR
            val qrApi = "https://api.qrserver.com/v1/create-qr-code/?size=500x500&data=$resetUrl"

            // The placeholder stays in the image view until the generated QR image arrives.
            // Glide.with(this) ties the load to the activity lifecycle.
            Glide.with(this)
                .load(qrApi)
                .placeholder(R.drawable.placeholder_movie)
                .into(imgQrSupport)

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "خطا در نمایش کد QR", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Recursively traverses all nested view layouts to apply focus styling:
     * scale, elevation and alpha animations, plus background tint for inputs.
     */
    private fun applyTvFocusToViews(view: View) {
        // Returning early for the tabs keeps the 1.1x listener from setupTabs. Because a TextView
        // is not a ViewGroup, no children are skipped by this.
        if (view.id == R.id.btnTabMobile || view.id == R.id.btnTabPassword) return // Tab buttons handle own listener

        // Button and EditText both extend TextView, so in effect every focusable TextView
        // qualifies. Other views are only recursed into.
        if (view.isFocusable && (view is EditText || view is Button || view is TextView)) {
            // Buttons and plain text views rest at 0.6 alpha and brighten on focus. EditTexts keep
            // full alpha and signal focus through their background tint instead.
            if (view is Button || (view is TextView && view !is EditText)) {
                view.alpha = 0.6f
            }

            // Setting this replaces any focus listener the view already had, so this walk must
            // stay after any setup that installs its own focus listener, as the tab exclusion
            // above shows.
            view.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).alpha(1.0f).setDuration(150).start()
                    v.elevation = 8f
                    if (v is EditText) {
                        v.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#49536B"))
                    }
                } else {
                    // The unfocused alpha must match the 0.6 set above, or a view would change
                    // brightness after its first focus change.
                    val targetAlpha = if (v is EditText) 1.0f else 0.6f
                    v.animate().scaleX(1.0f).scaleY(1.0f).alpha(targetAlpha).setDuration(150).start()
                    v.elevation = 0f
                    if (v is EditText) {
                        v.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#2A3040"))
                    }
                }
            }
        }

        // The walk is depth-first from android.R.id.content, so every view in the inflated layout,
        // at any depth, is visited once.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyTvFocusToViews(view.getChildAt(i))
            }
        }
    }
}
