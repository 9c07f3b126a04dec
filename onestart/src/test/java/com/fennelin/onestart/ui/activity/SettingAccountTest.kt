/*
 * Covers the account settings rows: changing the phone, logging out and signing the account off.
 * The phone change runs `PhoneResetActivity` twice, first to check a code sent to the current
 * phone and then to send a code to the new one. The two steps end with a success dialog that
 * closes both screens. The log out and sign-off tests keep the old token and later send it again
 * with `oldTokenRejected`, which proves the server no longer accepts it. The helpers match the
 * other settings tests: `next()` takes the queued intent, `open` builds and sets up a screen, and
 * `toastAfter` ties one toast to one click.
 */
package com.fennelin.onestart.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.http.api.UserInfoApi
import com.fennelin.onestart.http.response.UserInfo
import com.fennelin.onestart.manager.UserInfoManager
import com.hjq.http.EasyConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Settings: phone change, log out and log off, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SettingAccountTest : ServerTest() {

    /**
     * Takes the next started intent off the queue; null if none was started.
     */
    private fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T = Robolectric.buildActivity(type, intent).setup().get()

    private fun settings(): SettingActivity = open(SettingActivity::class.java, null)

    /**
     * Resets toasts first, so the returned text belongs to this click and not to an earlier one.
     */
    private fun toastAfter(click: () -> Unit): String {
        ShadowToast.reset()
        click()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    /** Types the code and taps commit on a phone change step. */
    private fun commit(step: Activity, code: String?) {
        // `code` may be null, as when the server has no code for the phone; the field is then set
        // to null text.
        step.findViewById<EditText>(R.id.et_modify_code).setText(code)
        step.findViewById<View>(R.id.btn_phone_modify_commit).performClick()
    }

    private fun confirmLatestDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()

    /** Sends the old token again, as a client that kept it would. */
    private fun oldTokenRejected(token: String): Boolean {
        // Changes a global header used by later requests, so the old token goes out with this
        // check.
        EasyConfig.getInstance().addHeader("Authorization", "Bearer $token")
        // `call` returns an `Exception` when the request fails, so a rejected token reads as true.
        return call<UserInfo> { net, cb -> net.get(owner, UserInfoApi(), cb) } is Exception
    }

    @Test
    fun phoneChangeChecksTheOldPhoneThenMovesTheAccountToTheNewOne() {
        login("13900000041")
        settings().findViewById<View>(R.id.sb_setting_phone).performClick()
        val step1 = open(PhoneResetActivity::class.java, next())
        assertEquals("13900000041", step1.findViewById<TextView>(R.id.et_modify_phone).text.toString())
        // Step one shows the current phone and does not let it be edited.
        assertFalse(step1.findViewById<View>(R.id.et_modify_phone).isEnabled)

        assertEquals(step1.getString(R.string.common_code_send_hint),
            toastAfter { step1.findViewById<View>(R.id.cv_register_countdown).performClick() })
        val oldCode = server.lastSmsCode("13900000041")!!
        // a wrong code is refused by the server and step two is not opened
        assertEquals("验证码错误或已过期", toastAfter { commit(step1, if (oldCode == "000000") "111111" else "000000") })
        assertNull(next())
        commit(step1, oldCode)
        // Peeks so the intent stays queued for `next()` inside `open`.
        idleUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val step2 = open(PhoneResetActivity::class.java, next())
        assertEquals("新手机号", step2.findViewById<TextView>(R.id.tv_modify_phone_title).text.toString())

        step2.findViewById<EditText>(R.id.et_modify_phone).setText("13900000042")
        step2.findViewById<View>(R.id.cv_register_countdown).performClick()
        idleUntil { server.lastSmsCode("13900000042") != null }
        commit(step2, server.lastSmsCode("13900000042"))
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_tips_message)?.text == "成功" }
        // Runs the main looper two seconds past the success dialog, so delayed closing steps have
        // run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(step1.isFinishing && step2.isFinishing)
        // the server now knows the account by the new phone
        assertEquals("13900000042", (call<UserInfo> { net, cb -> net.get(owner, UserInfoApi(), cb) } as UserInfo).phone)
    }

    @Test
    fun phoneChangeStepTwoWithoutTheOldPhoneCheckCloses() {
        // Only the step-two flag, without the first step's check, so the screen closes straight
        // away.
        val intent = Intent(RuntimeEnvironment.getApplication(), PhoneResetActivity::class.java).putExtra("end_step", true)
        assertTrue(open(PhoneResetActivity::class.java, intent).isFinishing)
    }

    @Test
    fun logOutDropsTheTokenAndGoesBackToLogin() {
        login("13900000043")
        val token = UserInfoManager.TOKEN
        val settings = settings()
        settings.findViewById<View>(R.id.sb_setting_exit).performClick()
        confirmLatestDialog()
        idleUntil { settings.isFinishing }
        assertEquals(RegisterActivity::class.java.name, next()?.component?.className)
        // Logging out leaves an empty token, not the old one.
        assertEquals("", UserInfoManager.TOKEN)
        assertFalse(UserInfoManager.hasLogin())
        assertTrue(oldTokenRejected(token))
    }

    @Test
    fun logOffSignsTheAccountOffOnTheServer() {
        login("13900000044")
        val token = UserInfoManager.TOKEN
        val userId = UserInfoManager.USER_ID
        settings().findViewById<View>(R.id.sb_setting_logoff).performClick()
        val logOff = open(UserLogOffActivity::class.java, next())
        // The notice shows the last four digits of 13900000044.
        assertEquals("尊敬的手机尾号0044用户", logOff.findViewById<TextView>(R.id.tv_log_off_info).text.toString())

        logOff.findViewById<View>(R.id.btn_log_off).performClick()
        confirmLatestDialog()
        idleUntil { logOff.isFinishing }
        val register = next()!!
        assertEquals(RegisterActivity::class.java.name, register.component?.className)
        // The login screen is told it follows a sign-off through this extra.
        assertTrue(register.getBooleanExtra("bundle_key_sign_off", false))
        assertFalse(UserInfoManager.hasLogin())
        assertTrue(oldTokenRejected(token))
        // the phone is a new account now
        login("13900000044")
        // Logging in again with the same phone gives a new user id, so the old account is gone.
        assertNotEquals(userId, UserInfoManager.USER_ID)
    }

    @Test
    fun logOffWithoutAUserCloses() {
        // Clears any login, so the sign-off screen has no user to show and closes.
        UserInfoManager.onUserLogout("test")
        assertTrue(open(UserLogOffActivity::class.java, null).isFinishing)
    }
}
