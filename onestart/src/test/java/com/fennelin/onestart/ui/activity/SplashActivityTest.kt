/*
 * Starts SplashActivity under Robolectric after setting consent and login in AppDataManager and
 * UserInfoManager, then checks which screen follows. Idling the main looper after setup lets the
 * privacy dialog fragment attach and the navigation run. nextScreen reads the last activity the
 * application was asked to start.
 */
package com.fennelin.onestart.ui.activity

import android.os.Looper
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.widget.TextView
import com.fennelin.onestart.R
import com.fennelin.onestart.http.response.UserInfo
import com.fennelin.onestart.manager.AppDataManager
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.widget.SplashPrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start job: privacy consent first, then the login screen, or the home screen for a stored login. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call sees only
     * starts not yet read. It returns null when there are none.
     */
    private fun nextScreen(): String? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    @Test
    fun consentThenLoginScreen() {
        // the store object outlives a test: the other test's consent must not carry over
        AppDataManager.isShowLaunchPermission = false
        // Logging out removes any stored login, so consent leads to the login screen and not home.
        UserInfoManager.onUserLogout("test")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = splash.supportFragmentManager
            .findFragmentByTag(SplashPrivacyDialog::class.java.simpleName) as SplashPrivacyDialog
        // No screen is started before consent is given.
        assertNull(nextScreen())

        // btn_sure accepts, and idling lets the navigation run.
        dialog.dialog!!.findViewById<android.view.View>(R.id.btn_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(AppDataManager.isShowLaunchPermission)
        assertEquals(RegisterActivity::class.java.name, nextScreen())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun consentDialogSurvivesRecreation() {
        AppDataManager.isShowLaunchPermission = false
        UserInfoManager.onUserLogout("test")
        // The controller is kept so the activity can be recreated.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // the restored dialog has no host field: its links must draw and open through its own activity
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreation the dialog is found by type among the restored fragments.
        val restored = controller.get().supportFragmentManager.fragments.filterIsInstance<SplashPrivacyDialog>().first()
        val text = restored.dialog!!.findViewById<TextView>(R.id.tv_context)
        val links = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        // updateDrawState is called on every link to make each one draw with no host field. The
        // first link's onClick must then open BrowserActivity.
        links.forEach { it.updateDrawState(TextPaint()) }
        links.first().onClick(text)
        assertEquals(BrowserActivity::class.java.name, nextScreen())
    }

    @Test
    fun storedLoginGoesHomeWithoutAskingAgain() {
        AppDataManager.isShowLaunchPermission = true
        // Both token fields are set directly along with the user record before the splash starts.
        UserInfoManager.TOKEN = "t1"
        UserInfoManager.APP_TOKEN = "Bearer t1"
        UserInfoManager.onUserLogin(UserInfo("张三", 1, "13900000001", 0), "13900000001")

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // With consent already stored, no privacy dialog is added.
        assertNull(splash.supportFragmentManager.findFragmentByTag(SplashPrivacyDialog::class.java.simpleName))
        assertEquals(HomeActivity::class.java.name, nextScreen())
        assertTrue(splash.isFinishing)
    }
}
