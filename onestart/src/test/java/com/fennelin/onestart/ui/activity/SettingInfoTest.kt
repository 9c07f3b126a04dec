/*
 * Checks the informational settings screens: the about page with its update log, the version
 * check, feedback and the contact dialer. Screens open from the settings row or from the intent
 * the previous click queued. The version check reads the newest version from the server, and the
 * system property set in one test raises it. `@After` clears that property, so later tests see the
 * default version again. Toasts, dialogs and started intents come from Robolectric's shadows, so
 * each action's result is read without a real device.
 */
package com.fennelin.onestart.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import org.junit.After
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

/** Settings: about, update log, version check, feedback and contact, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SettingInfoTest : ServerTest() {

    private fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Builds the activity through `create`, `start` and `resume`, then returns it.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T = Robolectric.buildActivity(type, intent).setup().get()

    /** Opens the screen that this settings row starts. */
    private fun <T : Activity> fromSettings(row: Int, type: Class<T>): T {
        open(SettingActivity::class.java, null).findViewById<View>(row).performClick()
        return open(type, next())
    }

    private fun toastAfter(click: () -> Unit): String {
        ShadowToast.reset()
        click()
        // The reset above makes this wait for a toast from this click only.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    @After
    fun serverVersionBack() {
        System.clearProperty("onestart.server.version")
    }

    @Test
    fun aboutOpensTheUpdateLogWithTheServersVersions() {
        login("13900000051")
        val about = fromSettings(R.id.sb_setting_about, AboutActivity::class.java)
        about.findViewById<View>(R.id.sb_about_version_log).performClick()
        val log = open(UpdateLogActivity::class.java, next())
        val list = log.findViewById<RecyclerView>(R.id.rv_list)
        // Items appear only after the log loads from the server, so the test waits for the first
        // one.
        idleUntil { list.findViewById<TextView>(R.id.tv_item_version) != null }
        assertEquals("1.0.0", list.findViewById<TextView>(R.id.tv_item_version).text.toString())
        assertEquals("首个版本", list.findViewById<TextView>(R.id.tv_item_title).text.toString())
    }

    @Test
    fun versionCheckOffersTheUpdateOnlyWhenTheServerHasANewerOne() {
        // a check whose screen closes before the answer leaves the next check free to run
        Robolectric.buildActivity(AboutActivity::class.java).setup()
            .also { it.get().findViewById<View>(R.id.sb_about_check_version).performClick() }.pause().stop().destroy()
        val about = open(AboutActivity::class.java, null)
        val check = about.findViewById<View>(R.id.sb_about_check_version)
        assertEquals("当前是最新版本", toastAfter { check.performClick() })
        // With no newer version there is only the toast, and no update dialog is showing.
        assertFalse(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_update_name)?.isShown == true)

        // With the property at "1.0.1", the next check finds a newer version and shows the update
        // dialog.
        System.setProperty("onestart.server.version", "1.0.1")
        check.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_update_name) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1.0.1", dialog.findViewById<TextView>(R.id.tv_update_name).text.toString())
        dialog.findViewById<View>(R.id.tv_update_update).performClick()
        val download = next()!!
        assertEquals(Intent.ACTION_VIEW, download.action)
        // The update button opens the server's download page in a view intent.
        assertEquals(server.url() + "page/download", download.dataString)
    }

    @Test
    fun feedbackSendsTheChosenTypeAndText() {
        login("13900000052")
        val feedback = fromSettings(R.id.sb_set_feedback, FeedbackActivity::class.java)
        val spinner = feedback.findViewById<Spinner>(R.id.question_spinner)
        // The spinner's three types are loaded from the server, so the test waits for the adapter
        // to have them.
        idleUntil { spinner.adapter?.count == 3 }
        spinner.setSelection(2)
        // Runs the selection callback that `setSelection` posts before sending.
        shadowOf(Looper.getMainLooper()).idle()
        val send = feedback.findViewById<View>(R.id.btn_confirm)
        assertEquals("请输入备注内容", toastAfter { send.performClick() })
        // Empty text is refused with a toast, and the screen stays open.
        assertFalse(feedback.isFinishing)

        feedback.findViewById<EditText>(R.id.et_feedback).setText("开锁慢")
        assertEquals("反馈成功", toastAfter { send.performClick() })
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun contactAsksThenOpensTheDialerWithTheNumber() {
        // Granted up front, so the flow reaches the dialog without asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val contact = open(ContactUsActivity::class.java, null)
        contact.findViewById<View>(R.id.btn_contact_call).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否拨打电话：10000000000", dialog.findViewById<TextView>(R.id.tv_message_message).text.toString())
        // Nothing starts until the dialog is confirmed.
        assertNull(next())
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        val dial = next()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10000000000", dial.dataString)
    }
}
