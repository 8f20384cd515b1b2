package com.example.hamdeltv

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    private fun type(activity: android.app.Activity, id: Int, text: String) = activity.view<EditText>(id).setText(text)

    private fun toastAfter(action: () -> Unit, expected: String) {
        ShadowToast.reset()
        action()
        waitUntil { ShadowToast.getTextOfLatestToast() == expected }
    }

    @Test
    fun otpLoginRefusesShortNumberAndWrongCodeThenLogsIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val send = login.view<View>(R.id.btnSendOtp)
        assertEquals(View.GONE, login.view<View>(R.id.login_otp_code).visibility)
        type(login, R.id.login_mobile, "0912")
        toastAfter({ send.performClick() }, "شماره موبایل باید ۱۱ رقم و با 09 شروع شود")

        type(login, R.id.login_mobile, "۰۹۱۲۳۳۳۴۴۴۴")
        send.performClick()
        waitUntil { login.view<View>(R.id.btnVerifyOtp).visibility == View.VISIBLE }
        val code = Stub.otpFor("09123334444")
        type(login, R.id.login_otp_code, if (code == "11111") "22222" else "11111")
        toastAfter({ login.view<View>(R.id.btnVerifyOtp).performClick() }, "کد تایید اشتباه است یا منقضی شده")

        send.performClick()
        waitUntil { Stub.otpFor("09123334444") != code }
        type(login, R.id.login_otp_code, Stub.otpFor("09123334444"))
        login.view<View>(R.id.btnVerifyOtp).performClick()
        waitUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertTrue(SessionManager(context).isLoggedIn())
    }

    @Test
    fun passwordLoginRefusesEmptyAndWrongThenSendsFourthDeviceToDeviceManagement() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.view<View>(R.id.btnTabPassword).performClick()
        toastAfter({ login.view<View>(R.id.btnLogin).performClick() }, "لطفا نام کاربری و رمز را وارد کنید")

        type(login, R.id.etUsername, "demo")
        type(login, R.id.etPassword, "wrong")
        toastAfter({ login.view<View>(R.id.btnLogin).performClick() }, "نام کاربری یا رمز عبور اشتباه است")

        Stub.call("/wp-json/kelaket/v1/auth/register", """{"username":"busy","email":"busy@example.com","password":"pass1234"}""")
        for (device in listOf("a", "b", "c")) {
            Stub.call("/wp-json/jwt-auth/v1/token", """{"username":"busy","password":"pass1234","device_id":"$device","device_model":"TV"}""")
        }
        type(login, R.id.etUsername, "busy")
        type(login, R.id.etPassword, "pass1234")
        login.view<View>(R.id.btnLogin).performClick()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val devices = shadowOf(login).nextStartedActivity
        assertEquals(DeviceManagementActivity::class.java.name, devices.component?.className)
        assertEquals("busy", devices.getStringExtra("USER"))
        assertFalse(SessionManager(context).isLoggedIn())
    }

    @Test
    fun registersByMobileAndByEmailAndShowsTheServersMessageForATakenEmail() {
        val byMobile = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(byMobile, R.id.reg_mobile, "09125556666")
        byMobile.view<View>(R.id.btnSendOtp).performClick()
        waitUntil { byMobile.view<View>(R.id.btnVerifyOtp).visibility == View.VISIBLE }
        type(byMobile, R.id.reg_otp_code, Stub.otpFor("09125556666"))
        byMobile.view<View>(R.id.btnVerifyOtp).performClick()
        waitUntil { byMobile.isFinishing }
        assertEquals("09125556666", SessionManager(context).getUserName())

        val byEmail = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        byEmail.view<View>(R.id.btnTabEmail).performClick()
        type(byEmail, R.id.reg_username, "newcomer")
        type(byEmail, R.id.reg_email, "newcomer@example.com")
        type(byEmail, R.id.reg_password, "secret12")
        byEmail.view<View>(R.id.reg_btn_submit).performClick()
        waitUntil { byEmail.isFinishing }

        val again = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        again.view<View>(R.id.btnTabEmail).performClick()
        type(again, R.id.reg_username, "other")
        type(again, R.id.reg_email, "newcomer@example.com")
        type(again, R.id.reg_password, "secret12")
        toastAfter({ again.view<View>(R.id.reg_btn_submit).performClick() }, "این ایمیل قبلا ثبت شده است")
    }

    @Test
    fun devicesAreListedAndOneIsRemoved() {
        Stub.call("/wp-json/kelaket/v1/auth/register", """{"username":"owner","email":"owner@example.com","password":"pass1234"}""")
        for (device in listOf("tv-AccountTest", "old-tv")) {
            Stub.call("/wp-json/jwt-auth/v1/token", """{"username":"owner","password":"pass1234","device_id":"$device","device_model":"TV $device"}""")
        }
        val intent = Intent(context, DeviceManagementActivity::class.java).putExtra("USER", "owner").putExtra("PASS", "pass1234")
        val screen = Robolectric.buildActivity(DeviceManagementActivity::class.java, intent).setup().get()
        val list = screen.view<RecyclerView>(R.id.rvDevices)
        waitUntil { list.adapter!!.itemCount == 2 }
        val old = list.items().first { "TV old-tv" in it.texts() }
        assertEquals(View.GONE, list.items().first { "TV tv-AccountTest" in it.texts() }.findViewById<View>(R.id.btnDeleteDevice).visibility)
        old.findViewById<View>(R.id.btnDeleteDevice).performClick()
        waitUntil(20000) { list.adapter!!.itemCount == 1 }
        assertFalse(Stub.call("/wp-json/kelaket/v1/auth/devices", """{"username":"owner","password":"pass1234"}""").second.contains("old-tv"))
    }

    @Test
    fun profileShowsServerStateAndLogoutClearsTheSession() {
        loginNewUser("member", vip = true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        assertEquals("member", profile.text(R.id.txtProfileName))
        waitUntil { profile.text(R.id.txtDeviceCount).endsWith("1 از 3") }
        waitUntil { profile.text(R.id.txtProfileStatus) == "فعال (30 روز باقی‌مانده)" }

        profile.view<View>(R.id.btnLogout).performClick()
        assertFalse(SessionManager(context).isLoggedIn())
        assertEquals(MainActivity::class.java.name, shadowOf(profile).nextStartedActivity.component?.className)
    }
}
