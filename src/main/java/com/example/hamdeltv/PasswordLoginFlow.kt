/*
 * Runs a username and password login against the API and routes the outcome back to LoginActivity.
 * The network call runs in the caller's context. Success handling, error handling and the final UI
 * reset each switch to Dispatchers.Main. Any exception from the call or from passwordLoginSuccess
 * is held and then classified. A 403 whose body contains device_limit opens device management, and
 * other failures show a toast. The finally block hides the progress indicator and re-enables the
 * login button.
 */
package com.example.hamdeltv

import android.content.Intent
import android.view.View
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class PasswordLoginFlow(
    private val user: String,
    private val pass: String,
    private val deviceId: String?,
    private val fullDeviceName: String,
    private val activity: LoginActivity
) {

    suspend fun run() {
        try {
            // The error is held outside the catch so it is handled in its own Main-thread block
            // after the try ends.
            var errorToHandle: Exception? = null

            try {
                val service = ApiClient.getService(activity)
                val response = service.loginUser(
                    LoginRequest(user, pass, deviceId!!, fullDeviceName)
                )

                withContext(Dispatchers.Main) {
                    passwordLoginSuccess(activity, response, user)
                }

            } catch (e: Exception) {
                errorToHandle = e
            }

            if (errorToHandle != null) {
                withContext(Dispatchers.Main) {

                    val errorMsg = errorToHandle.message ?: ""
                    var errorBody = ""

                    // A failure while reading the error body is ignored, which leaves errorBody
                    // empty so the device-limit check comes out false.
                    try {
                        if (errorToHandle is HttpException) {
                            val response = errorToHandle.response()
                            if (response != null) {
                                errorBody = response.errorBody()?.string() ?: ""
                            }
                        }
                    } catch (e: Exception) { }

                    val isDeviceLimitRaw = errorBody.contains("device_limit")
                    val isForbidden = (errorToHandle is HttpException && errorToHandle.code() == 403)

                    // Too many devices: let the user free a slot before logging in again
                    if (isForbidden && isDeviceLimitRaw) {
                        val intent = Intent(activity, DeviceManagementActivity::class.java)
                        intent.putExtra("USER", user)
                        intent.putExtra("PASS", pass)
                        activity.startActivity(intent)
                    } else {

                        // This relies on the HttpException message, which includes the status
                        // code. For example, a 403 without device_limit gives a message like HTTP
                        // 403 and lands on the wrong-credentials toast.
                        if (errorMsg.contains("401") || errorMsg.contains("403")) {
                            Toast.makeText(
                                activity,
                                "نام کاربری یا رمز عبور اشتباه است",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                activity,
                                "خطا در اتصال: $errorMsg",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        } finally {
            // This reset runs after both the success path and the failure path.
            withContext(Dispatchers.Main) {
                activity.progressLogin.visibility = View.GONE
                activity.btnLogin.isEnabled = true
            }
        }
    }
}
