/*
 * Shows a loading message, then on a background coroutine fetches a remote JSON config that may
 * replace the stored API base URL, asks the API whether a newer version exists for "tv", and
 * finally opens MainActivity on the main thread. Both network steps share one four-second limit,
 * and the URL step runs first so the version check uses the updated client.
 */
package com.example.hamdeltv

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class SplashActivity : AppCompatActivity() {

    // لینک مستقیم فایل Config در گیت‌هاب
    private val GITHUB_CONFIG_URL = "https://raw.githubusercontent.com/sample-owner/sample-repo/refs/heads/main/server_config"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val txtStatus = findViewById<TextView>(R.id.txtVersion)
        txtStatus?.text = "در حال بارگذاری..."

        // The IO dispatcher is used because both steps make network calls, and the finally block
        // switches back to Main before touching activities.
        CoroutineScope(Dispatchers.IO).launch {
            // This stays null unless the server reports a higher version code, and whatever it
            // holds when the block ends, whether normally, on error or on timeout, is passed to
            // goToMain.
            var updateInfo: AppVersionResponse? = null

            try {
                // تنظیم زمانبندی ۴ ثانیه
                withTimeout(4000) {

                    // مرحله ۱: چک کردن دامنه از گیت‌هاب (GitHub Config)
                    try {
                        val client = OkHttpClient.Builder()
                            .connectTimeout(3, TimeUnit.SECONDS)
                            .readTimeout(3, TimeUnit.SECONDS)
                            .build()

                        val request = Request.Builder()
                            .url(GITHUB_CONFIG_URL)
                            .header("Cache-Control", "no-cache") // جلوگیری از کش شدن
                            .build()

                        val response = client.newCall(request).execute()

                        if (response.isSuccessful) {
                            val jsonData = response.body?.string()

                            if (!jsonData.isNullOrEmpty()) {
                                val json = JSONObject(jsonData)

                                // اگر فیلد base_url وجود داشت
                                if (json.has("base_url")) {
                                    val newBaseUrl = json.getString("base_url")
                                    val configManager = ConfigManager(this@SplashActivity)
                                    val currentUrl = configManager.getBaseUrl()

                                    // اگر دامنه اینترنت متفاوت بود، ذخیره کن
                                    if (newBaseUrl != currentUrl && newBaseUrl.startsWith("http")) {
                                        // The new URL is saved before the reset so the rebuilt
                                        // client picks it up. A value equal to the stored one, or
                                        // one not starting with http, changes nothing.
                                        configManager.saveBaseUrl(newBaseUrl)
                                        // ریست کردن کلاینت رتروفیت تا از دامنه جدید استفاده کند
                                        ApiClient.resetClient()
                                    }
                                }
                            }
                        } else response.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // اگر نت قطع بود یا گیت‌هاب از دسترس خارج شد، برنامه با دامنه قبلی ادامه می‌دهد.
                    }

                    // مرحله ۲: چک کردن ورژن آپدیت
                    val currentVersionCode = BuildConfig.VERSION_CODE

                    try {
                        // This runs after the config step so the service is built from the
                        // possibly new base URL. Its failure is caught on its own and only leaves
                        // updateInfo null.
                        val service = ApiClient.getService(this@SplashActivity)
                        // این درخواست حالا به دامنه گرفته شده از گیت‌هاب (اگر فرق داشته) زده می‌شود
                        val serverData = service.checkAppVersion("tv")
                        // For example, a server code of 12 against a local 10 sets updateInfo,
                        // while 10 or lower leaves it null and no update extras are sent.
                        if (serverData.versionCode > currentVersionCode) {
                            updateInfo = serverData
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                }

            } catch (e: Exception) {
                // This also catches the timeout thrown by withTimeout, so a slow network still
                // reaches the finally block and navigation.
                e.printStackTrace() // تایم اوت
            } finally {
                withContext(Dispatchers.Main) {
                    goToMain(updateInfo)
                }
            }
        }
    }

    /**
     * Update extras are added only when updateInfo is non-null. finish() removes the splash screen
     * so that going back does not return to it.
     */
    private fun goToMain(updateInfo: AppVersionResponse?) {
        val intent = Intent(this, MainActivity::class.java)
        if (updateInfo != null) {
            intent.putExtra("UPDATE_AVAILABLE", true)
            intent.putExtra("UPDATE_MSG", updateInfo.message)
            intent.putExtra("UPDATE_URL", updateInfo.downloadUrl)
            intent.putExtra("UPDATE_FORCE", updateInfo.forceUpdate)
        }
        startActivity(intent)
        finish()
    }
}
