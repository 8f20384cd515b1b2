/*
 * Runs SplashActivity against the stub to see where it leads: by default to MainActivity with no
 * update flag, and with UPDATE_AVAILABLE when the stub reports a newer version. In that case
 * MainActivity's update dialog downloads the package and starts its installer. The second test
 * sets the stub's version through /stub/version and restores it in finally, so later tests see the
 * default again.
 */
package com.example.hamdeltv

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun splashEndsInMainActivity() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash finishes on its own once its checks answer; waitUntil runs the looper until
        // then.
        waitUntil { splash.isFinishing }
        val started = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        // No update extra at all, not even false, is expected when the version is not newer.
        assertFalse(started.hasExtra("UPDATE_AVAILABLE"))
    }

    @Test
    fun newerVersionOffersUpdateAndDownloadEndsInInstall() {
        // force_update is set so the dialog below must not be dismissible.
        Stub.call("/stub/version", """{"version_code":12,"force_update":true}""")
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            waitUntil { splash.isFinishing }
            val intent = shadowOf(splash).nextStartedActivity
            assertTrue(intent.getBooleanExtra("UPDATE_AVAILABLE", false))

            // The splash's intent is fed straight into MainActivity, so the update extra reaches
            // it.
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("نسخه جدید با رفع اشکال", dialog.findViewById<TextView>(R.id.txtUpdateMessage).text.toString())
            assertFalse(shadowOf(dialog).isCancelable)
            dialog.findViewById<Button>(R.id.btnDownloadUpdate).performClick()
            // peek leaves the intent in place for nextStartedActivity to take next.
            waitUntil { shadowOf(main).peekNextStartedActivity() != null }
            val install = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The progress text must read full once the installer has been started.
            assertEquals("% 100", dialog.findViewById<TextView>(R.id.txtDownloadProgress).text.toString())
        } finally {
            Stub.call("/stub/version", """{"version_code":11}""")
        }
    }
}
