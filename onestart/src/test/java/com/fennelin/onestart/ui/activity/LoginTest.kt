/*
 * Drives the login screen through a phone number and SMS code, then checks what a successful login
 * leaves behind. `loginScreen` logs out, opens `RegisterActivity`, requests a code and waits until
 * the server has recorded it. It then types the code after passing it through a lambda, so one
 * test can type the real code and another a code sure to differ from it. After the commit click,
 * the tests read three kinds of state: the next started activity, `UserInfoManager`'s stored
 * fields and a fresh user info call to the server. The push test also reads the alias from shared
 * preferences and the stopped state from `JPushInterface`.
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatCheckBox
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.http.api.UserInfoApi
import com.fennelin.onestart.http.response.UserInfo
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.service.CustomJPushMessageService
import cn.jpush.android.api.JPushInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Log in by phone and SMS code on the login screen, and the push alias that follows the login. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : ServerTest() {

    /**
     * A getter, so it asks Robolectric for the current application on each use instead of holding
     * one across tests.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Advances the paused main looper's clock by `ms`, so tasks posted with a delay inside that
     * window run before the asserts.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The login screen with the phone typed, the code sent and the given code typed. */
    private fun loginScreen(phone: String, code: (String) -> String): RegisterActivity {
        // Logs out first, so a login left over from an earlier test cannot make the screen skip
        // straight past the form.
        UserInfoManager.onUserLogout("test")
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_register_phone).setText(phone)
        activity.findViewById<View>(R.id.cv_register_countdown).performClick()
        // The code must exist on the server and the send toast must be shown before the toast text
        // is read or the code is typed.
        idleUntil { server.lastSmsCode(phone) != null && ShadowToast.shownToastCount() > 0 }
        assertEquals(app.getString(R.string.common_code_send_hint), ShadowToast.getTextOfLatestToast())
        // The lambda gets the real code, for example "123456", and returns what is typed: itself
        // in the success test, or a different code in the wrong-code test.
        activity.findViewById<EditText>(R.id.et_register_code).setText(code(server.lastSmsCode(phone)!!))
        // Checks the agreement box so the commit click reaches the server instead of stopping at
        // the agreement.
        activity.findViewById<AppCompatCheckBox>(R.id.checkbox_agreement).isChecked = true
        return activity
    }

    @Test
    fun newUserLogsInWithTheSmsCodeFillsInTheProfileAndGoesHome() {
        val phone = "13900000111"
        val activity = loginScreen(phone) { it }
        // A new phone number, so the server answers with a user who has no name yet.
        activity.findViewById<View>(R.id.btn_register_commit).performClick()

        // a new user has no name yet: the profile dialog asks for it
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_dialog_real_name).setText("李四")
        dialog.findViewById<RadioButton>(R.id.radioGirl).isChecked = true
        dialog.findViewById<View>(R.id.btn_dialog_info_ok).performClick()
        idleUntil { UserInfoManager.hasLogin() }
        // Runs the main looper 2100 ms past the login, so delayed steps in that window, such as
        // the move to home, have run.
        idleFor(2100)

        // `nextStartedActivity` takes the intent off Robolectric's queue, so each started activity
        // can be read only once.
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals(phone, UserInfoManager.USER_PHONE)
        assertEquals("李四", UserInfoManager.userInfo!!.name)
        // the server kept the profile, and the stored token is the one it accepts
        val user = call<UserInfo> { net, cb -> net.get(owner, UserInfoApi(), cb) } as UserInfo
        // Choosing the girl radio button is expected to store sex 2; pairing the values checks
        // name and sex in one assert.
        assertEquals("李四" to 2, user.name to user.sex)
    }

    @Test
    fun wrongCodeFailsWithTheServersMessage() {
        // Whatever the real code is, this types the other of "000000" and "111111", so the typed
        // code never matches.
        val activity = loginScreen("13900000112") { if (it == "000000") "111111" else "000000" }
        // Clears the send-code toast from `loginScreen`, so the wait below only sees the toast
        // from this commit.
        ShadowToast.reset()
        activity.findViewById<View>(R.id.btn_register_commit).performClick()
        idleUntil { ShadowToast.shownToastCount() > 0 }
        idleFor(2100)

        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast())
        assertFalse(UserInfoManager.hasLogin())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun pushAliasIsTheUserIdAfterLoginAndClearedAtLogout() {
        val push = app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)
        // the alias result goes to the app's message service that the manifest declares; idle() runs it there
        val service = app.packageManager.queryIntentServices(
            Intent(JPushInterface.ACTION_SERVICE_MESSAGE).setPackage(app.packageName), 0).single()
        assertEquals(CustomJPushMessageService::class.java.name, service.serviceInfo.name)
        login("13900000113")
        shadowOf(Looper.getMainLooper()).idle()
        val id = UserInfoManager.USER_ID
        // Also rules out the text "null", which a null id turned into a string would give.
        assertTrue(id.isNotEmpty() && id != "null")
        assertEquals(id, push.getString("alias", null))
        assertFalse(JPushInterface.isPushStopped(app))

        // Logging out clears the alias and stops push; `idle()` lets the posted alias result run
        // before the asserts.
        UserInfoManager.onUserLogout("test")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(push.getString("alias", null))
        assertTrue(JPushInterface.isPushStopped(app))

        // the next login resumes the stopped push under the new login's id
        login("13900000114")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(JPushInterface.isPushStopped(app))
        // A different phone gives a different user, so the alias check below proves the alias
        // follows the new login.
        assertTrue(UserInfoManager.USER_ID != id)
        assertEquals(UserInfoManager.USER_ID, push.getString("alias", null))
    }
}
