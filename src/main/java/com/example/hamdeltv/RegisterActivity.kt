/*
 * Runs a registration screen with two tabbed forms: a mobile number with a one-time code, and a
 * username, email and password form. onCreate binds the views, sets up the tabs and both flows,
 * and then walks the whole content tree to add focus effects. Each network call runs in
 * lifecycleScope on Dispatchers.IO and switches to Main for every UI change. While a call runs,
 * progressRegister is shown and the button that started it is disabled. A successful code check
 * saves the session and opens MainActivity in a fresh task, while a successful email registration
 * just closes this screen.
 */
package com.example.hamdeltv

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException

class RegisterActivity : AppCompatActivity() {

    // عناصر رابط کاربری تب‌ها
    private lateinit var btnTabMobile: TextView
    private lateinit var btnTabEmail: TextView
    private lateinit var layoutMobile: LinearLayout
    private lateinit var layoutEmail: LinearLayout

    // عناصر ویرایش موبایل
    private lateinit var progressRegister: ProgressBar
    private lateinit var etMobile: EditText
    private lateinit var etOtpCode: EditText
    private lateinit var btnSendOtp: Button
    private lateinit var btnVerifyOtp: Button

    // عناصر ویرایش ایمیل
    private lateinit var etUser: EditText
    private lateinit var etEmail: EditText
    private lateinit var etPass: EditText
    private lateinit var btnSubmitEmail: Button

    /**
     * Set by switchTab to record which form was last shown; it starts as true because setupTabs
     * opens the mobile tab first.
     */
    private var isMobileMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // Order matters: every lateinit view must be bound before setupTabs calls switchTab, which
        // touches the layouts and requests focus.
        initViews()
        setupTabs()
        setupMobileFlow()
        setupEmailFlow()

        // اعمال پشتیبانی فوکوس و تثبیت رنگ در سرتاسر صفحه
        val rootLayout = findViewById<ViewGroup>(android.R.id.content)
        // Runs after setupTabs, and applyTvFocusToViews skips the two tab views, so their own 1.1
        // scale listener is not replaced by the generic one.
        applyTvFocusToViews(rootLayout)
    }

    private fun initViews() {
        btnTabMobile = findViewById(R.id.btnTabMobile)
        btnTabEmail = findViewById(R.id.btnTabEmail)
        layoutMobile = findViewById(R.id.layoutMobileForm)
        layoutEmail = findViewById(R.id.layoutEmailForm)

        progressRegister = findViewById(R.id.progressRegister)
        etMobile = findViewById(R.id.reg_mobile)
        etOtpCode = findViewById(R.id.reg_otp_code)
        btnSendOtp = findViewById(R.id.btnSendOtp)
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp)

        etUser = findViewById(R.id.reg_username)
        etEmail = findViewById(R.id.reg_email)
        etPass = findViewById(R.id.reg_password)
        btnSubmitEmail = findViewById(R.id.reg_btn_submit)

        val editTexts = listOf(etUser, etEmail, etPass)
        // Only IME_ACTION_NEXT on the first two fields is handled. For example, index 0 moves
        // focus to etEmail, while etPass (index 2, the last) returns false and keeps the default
        // editor behaviour.
        editTexts.forEachIndexed { index, editText ->
            // انتقال فوکوس به فیلد بعدی با دکمه Next صفحه‌کلید
            editText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT && index < editTexts.size - 1) {
                    editTexts[index + 1].requestFocus()
                    true
                } else false
            }
        }
    }

    private fun setupTabs() {
        switchTab(true) // شروع با حالت موبایل

        btnTabMobile.setOnClickListener { switchTab(true) }
        btnTabEmail.setOnClickListener { switchTab(false) }

        // انیمیشن متمرکز شدن تب‌ها
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
            }
        }
        btnTabMobile.onFocusChangeListener = focusListener
        btnTabEmail.onFocusChangeListener = focusListener
    }

    /**
     * Shows one form and hides the other with GONE, dims the inactive tab to 0.5 alpha, and
     * focuses the first field of the form being shown.
     */
    private fun switchTab(toMobile: Boolean) {
        isMobileMode = toMobile
        if (toMobile) {
            layoutMobile.visibility = View.VISIBLE
            layoutEmail.visibility = View.GONE

            btnTabMobile.alpha = 1.0f
            btnTabEmail.alpha = 0.5f

            etMobile.requestFocus()
        } else {
            layoutMobile.visibility = View.GONE
            layoutEmail.visibility = View.VISIBLE

            btnTabMobile.alpha = 0.5f
            btnTabEmail.alpha = 1.0f

            etUser.requestFocus()
        }
    }

    private fun setupMobileFlow() {
        btnSendOtp.setOnClickListener {
            // Persian digits are converted before validation. For example, "۰۹۱۲۳۴۵۶۷۸۹" becomes
            // "09123456789", which has 11 characters and starts with "09", so it passes.
            val mobile = etMobile.text.toString().trim().toEnglishDigits()

            if (mobile.length == 11 && mobile.startsWith("09")) {
                sendOtpCode(mobile)
            } else {
                Toast.makeText(this, "شماره موبایل باید ۱۱ رقم و با 09 شروع شود", Toast.LENGTH_SHORT).show()
            }
        }

        btnVerifyOtp.setOnClickListener {
            // The number is read again from the field at verify time and is not revalidated here.
            // Only the code is checked, and it must be at least 5 characters after trimming.
            val mobile = etMobile.text.toString().trim().toEnglishDigits()
            val code = etOtpCode.text.toString().trim().toEnglishDigits()

            if (code.length < 5) {
                Toast.makeText(this, "کد تایید معتبر نیست", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            verifyOtpCode(mobile, code)
        }
    }

    private fun sendOtpCode(mobile: String) {
        progressRegister.visibility = View.VISIBLE
        btnSendOtp.isEnabled = false

        // The request runs off the main thread, and every view change below is wrapped in
        // withContext(Dispatchers.Main).
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val request = SendOtpRequest(mobile)
                val response = ApiClient.getService(this@RegisterActivity).sendOtp(request)

                withContext(Dispatchers.Main) {
                    progressRegister.visibility = View.GONE
                    // Success here depends only on the status field equalling "success". Any other
                    // status shows the server message, or a fallback text if the message is null.
                    if (response.status == "success") {
                        Toast.makeText(this@RegisterActivity, "کد به $mobile پیامک شد", Toast.LENGTH_SHORT).show()

                        // نمایش فیلد کد و تغییر دکمه
                        etOtpCode.visibility = View.VISIBLE
                        btnVerifyOtp.visibility = View.VISIBLE
                        btnSendOtp.text = "ارسال مجدد کد"

                        etOtpCode.requestFocus()
                    } else {
                        Toast.makeText(this@RegisterActivity, response.message ?: "خطا در ارسال پیامک", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: HttpException) {
                withContext(Dispatchers.Main) {
                    progressRegister.visibility = View.GONE
                    Toast.makeText(this@RegisterActivity, "خطای سرور: کد ${e.code()}", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progressRegister.visibility = View.GONE
                    Toast.makeText(this@RegisterActivity, "خطای ارتباط با سرور: ${e.message}", Toast.LENGTH_LONG).show()
                }
            } finally {
                // NonCancellable lets this switch to Main still run if the coroutine was
                // cancelled, for example when the lifecycle scope ends. Without it, withContext
                // would throw and the button would stay disabled.
                withContext(NonCancellable + Dispatchers.Main) { btnSendOtp.isEnabled = true }
            }
        }
    }

    private fun verifyOtpCode(mobile: String, code: String) {
        progressRegister.visibility = View.VISIBLE
        btnVerifyOtp.isEnabled = false

        // The device details are read on the main thread before launching. For example, a
        // manufacturer of "samsung" and a model of "X1" give "Samsung X1".
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val manufacturer = Build.MANUFACTURER.replaceFirstChar { it.uppercase(Locale.ROOT) }
        val fallbackDeviceName = "$manufacturer ${Build.MODEL}"

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val request = VerifyOtpRequest(mobile, code, androidId!!, fallbackDeviceName)
                val response = ApiClient.getService(this@RegisterActivity).verifyOtp(request)

                withContext(Dispatchers.Main) {
                    progressRegister.visibility = View.GONE
                    // Success is decided by a non-empty token alone, not by a status field; an
                    // empty token shows the token error and enables the verify button again.
                    if (!response.token.isNullOrEmpty()) {
                        val sessionManager = SessionManager(this@RegisterActivity)
                        // The display name falls back from userDisplayName to userNicename and
                        // then to the mobile number. A null email is saved as an empty string.
                        val finalUserName = response.userDisplayName ?: response.userNicename ?: mobile

                        sessionManager.saveUserSession(response.token, finalUserName, response.userEmail ?: "")
                        // The token is stored both in the session and in ApiClient.userToken,
                        // before MainActivity is started.
                        ApiClient.userToken = response.token

                        Toast.makeText(this@RegisterActivity, "خوش آمدید $finalUserName", Toast.LENGTH_SHORT).show()

                        // رفتن به صفحه اصلی
                        val intent = Intent(this@RegisterActivity, MainActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK removes this screen and everything
                        // under it from the back stack, so Back cannot return to registration.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    } else {
                        // Only the failure branch re-enables the verify button. On success the
                        // activity finishes, so the button stays disabled.
                        btnVerifyOtp.isEnabled = true
                        Toast.makeText(this@RegisterActivity, "خطا در دریافت توکن", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progressRegister.visibility = View.GONE
                    btnVerifyOtp.isEnabled = true

                    // مدیریت هوشمند سقف توکن‌های دستگاه (Error 403)
                    val isDeviceError = if (e is HttpException) {
                        try {
                            val errorBody = e.response()?.errorBody()?.string() ?: ""
                            e.code() == 403 && errorBody.contains("device_limit")
                        } catch (ex: Exception) { false }
                    } else false

                    if (isDeviceError) {
                        val intent = Intent(this@RegisterActivity, DeviceManagementActivity::class.java)
                        // DeviceManagementActivity receives the mobile number as USER and the
                        // fixed marker "otp_login" as PASS in place of a password.
                        intent.putExtra("USER", mobile)
                        intent.putExtra("PASS", "otp_login")
                        startActivity(intent)
                    } else {
                        Toast.makeText(this@RegisterActivity, "کد تایید اشتباه است یا منقضی شده", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun setupEmailFlow() {
        btnSubmitEmail.setOnClickListener {
            val userInput = etUser.text.toString().trim()
            val emailInput = etEmail.text.toString().trim()
            val passInput = etPass.text.toString().trim()

            // All three fields are required after trimming, and the password is trimmed as well. A
            // field holding only spaces counts as empty.
            if (userInput.isEmpty() || emailInput.isEmpty() || passInput.isEmpty()) {
                Toast.makeText(this, "لطفاً تمامی موارد را وارد کنید", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            progressRegister.visibility = View.VISIBLE
            btnSubmitEmail.isEnabled = false

            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val request = RegisterRequest(userInput, emailInput, passInput)
                    val response = ApiClient.getService(this@RegisterActivity).registerUser(request)

                    withContext(Dispatchers.Main) {
                        progressRegister.visibility = View.GONE
                        if (response.status == "success") {
                            Toast.makeText(this@RegisterActivity, "ثبت‌نام با ایمیل موفقیت‌آمیز بود. لطفاً وارد شوید.", Toast.LENGTH_LONG).show()
                            // On success the screen closes without saving a session, returning to
                            // whatever activity opened it.
                            finish()
                        } else {
                            Toast.makeText(this@RegisterActivity, response.message ?: "خطایی رخ داد", Toast.LENGTH_SHORT).show()
                            btnSubmitEmail.isEnabled = true
                        }
                    }
                } catch (e: HttpException) {
                    withContext(Dispatchers.Main) {
                        progressRegister.visibility = View.GONE
                        btnSubmitEmail.isEnabled = true

                        // The error text comes from the "message" field of a JSON error body,
                        // falling back to a generic server text if that field is absent. An empty
                        // body shows the HTTP code, and a body that is not valid JSON shows a
                        // generic message.
                        val errorMessage = try {
                            val errorJson = e.response()?.errorBody()?.string()
                            if (!errorJson.isNullOrEmpty()) {
                                val jsonObject = JSONObject(errorJson)
                                jsonObject.optString("message", "خطای سرور")
                            } else "خطای سرور: ${e.code()}"
                        } catch (ex: Exception) { "خطا رخ داد" }

                        Toast.makeText(this@RegisterActivity, errorMessage, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        progressRegister.visibility = View.GONE
                        btnSubmitEmail.isEnabled = true
                        Toast.makeText(this@RegisterActivity, "خطا در اتصال: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    // ─── توابع کمکی ────────────────────────────────────────────────────────────

    private fun String.toEnglishDigits(): String {
        val persianNumbers = arrayOf("۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹")
        val englishNumbers = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")
        var result = this
        for (index in persianNumbers.indices) {
            result = result.replace(persianNumbers[index], englishNumbers[index])
        }
        return result
    }

    /**
     * Recursively visits every view under the given root, whether it is visible or not. Views
     * inside GONE layouts, such as the hidden form or the code field, receive their listeners now.
     */
    private fun applyTvFocusToViews(view: View) {
        // The tabs return early because they already have their own focus listener from setupTabs,
        // and setOnFocusChangeListener would replace it.
        if (view.id == R.id.btnTabMobile || view.id == R.id.btnTabEmail) return

        // Only focusable views are changed. EditText and Button are both TextView subclasses, so
        // this matches any focusable TextView and skips plain labels that cannot take focus.
        if (view.isFocusable && (view is EditText || view is Button || view is TextView)) {
            // Buttons and non-editable text views rest at 0.6 alpha, while edit fields stay fully
            // opaque.
            if (view is Button || (view is TextView && view !is EditText)) {
                view.alpha = 0.6f
            }

            // On focus the view scales to 1.05, becomes fully opaque and is raised to elevation 8,
            // and edit fields also get the focused tint. On losing focus, scale and elevation are
            // reset, alpha returns to 1.0 for edit fields or 0.6 for the others, and edit fields
            // get the resting tint.
            view.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).alpha(1.0f).setDuration(150).start()
                    v.elevation = 8f

                    if (v is EditText) {
                        v.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#49536B"))
                    }
                } else {
                    val targetAlpha = if (v is EditText) 1.0f else 0.6f
                    v.animate().scaleX(1.0f).scaleY(1.0f).alpha(targetAlpha).setDuration(150).start()
                    v.elevation = 0f

                    if (v is EditText) {
                        v.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#2A3040"))
                    }
                }
            }
        }

        // The recursion into child views happens even when the parent itself did not match the
        // check above.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyTvFocusToViews(view.getChildAt(i))
            }
        }
    }
}
