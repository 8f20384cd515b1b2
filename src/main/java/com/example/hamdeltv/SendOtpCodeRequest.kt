/*
 * Asks the server to text a one-time code to the mobile number, then updates LoginActivity's views
 * on the main thread. It always hides the progress bar. On success it shows the code field and
 * verify button. On failure it toasts the server message or error text.
 */
package com.example.hamdeltv

import android.view.View
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun sendOtpCodeRequest(activity: LoginActivity, mobile: String) {
    try {
        val api = ApiClient.getService(activity)
        val request = SendOtpRequest(mobile)
        // Runs on the caller's dispatcher; views are touched only inside
        // withContext(Dispatchers.Main).
        val response = api.sendOtp(request)

        withContext(Dispatchers.Main) {
            activity.progressLogin.visibility = View.GONE

            // Only the exact string "success" counts; any other status, null included, goes to the
            // error branch.
            if (response.status == "success") {
                Toast.makeText(activity, "کد به $mobile پیامک شد", Toast.LENGTH_SHORT).show()

                // نمایش بخش وارد کردن کد
                activity.etOtpCode.visibility = View.VISIBLE
                activity.btnVerifyOtp.visibility = View.VISIBLE
                activity.btnSendOtp.text = "ارسال مجدد کد"

                // فوکوس به فیلد کد منتقل شود
                activity.etOtpCode.requestFocus()

            } else {
                val msg = response.message ?: "خطا در ارسال پیامک"
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
            }
        }

    } catch (e: HttpException) {
        withContext(Dispatchers.Main) {
            activity.progressLogin.visibility = View.GONE
            Toast.makeText(activity, "خطای سرور: کد ${e.code()}", Toast.LENGTH_LONG).show()
        }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.progressLogin.visibility = View.GONE
            Toast.makeText(activity, "خطای ارتباط با سرور: ${e.message}", Toast.LENGTH_LONG).show()
        }

    } finally {
        // NonCancellable lets the button be re-enabled even if the coroutine was cancelled, when a
        // plain withContext would throw at once.
        withContext(NonCancellable + Dispatchers.Main) {
            activity.btnSendOtp.isEnabled = true
        }
    }
}
