/*
 * Exercises two ways a second account gains a car: the me page's QR bind, where a scanned code
 * passes through the car chooser to a success screen, and the auth-code screen, where an
 * owner-issued code is typed on the keypad. Each case checks that a reused code is refused with a
 * toast. Screens are built with Robolectric, and every wait goes through runUntil, which paces the
 * main looper against wall time.
 */
package com.fennelin.onestart.ui.activity

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.http.api.AuthRecordDetailApi
import com.fennelin.onestart.http.api.CarAuthApi
import com.fennelin.onestart.http.response.AuthDetailBean
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Binding by a scanned quick-bind QR code and taking a shared car by its auth code, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class BindCarTest : ServerTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper, the clock going on, until done. */
    private fun runUntil(done: () -> Boolean) {
        // Tries up to 50 rounds. Each round runs 100 ms of main-looper clock, then sleeps 5 ms of
        // wall time so results from other threads can be posted. If the condition still fails, it
        // is handed to the inherited idleUntil.
        repeat(50) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        idleUntil(done)
    }

    /** The me page's QR bind: the scan stand-in answers with this code. */
    private fun scanToBind(mine: MineInfoActivity, code: String) {
        mine.findViewById<View>(R.id.sb_set_qr_bind).performClick()
        // The scan screen is never launched: its request is taken from the shadow and answered
        // directly with an HmsScan that carries the code.
        val scan = shadowOf(mine).nextStartedActivityForResult
        assertEquals(ScanUtil.ACTION_SCAN, scan.intent.action)
        shadowOf(mine).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra(ScanUtil.RESULT, HmsScan(HmsScan.QRCODE_SCAN_TYPE, code)))
        // Waits until the screen reports that no dialog is shown.
        runUntil { !mine.isShowDialog() }
    }

    @Test
    fun scannedQrCodeIsBoundToTheChosenCarOnceOnly() {
        ownerOfCar("13900000041", "860000000000004")
        // Camera and storage are granted up front, so the test does not have to answer any
        // permission prompt.
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)
        val mineController = Robolectric.buildActivity(MineInfoActivity::class.java).setup()
        val mine = mineController.get()
        // The empty-cars view hides once the owned car has loaded.
        runUntil { mine.findViewById<View>(R.id.view_mine_cars_empty).visibility == View.GONE }

        scanToBind(mine, "QB-7001")
        var next = shadowOf(app).nextStartedActivity
        // Other screens may have been started first, so intents are skipped until the car
        // chooser's.
        while (next.component?.className != CarChooseActivity::class.java.name) next = shadowOf(app).nextStartedActivity
        val choose = Robolectric.buildActivity(CarChooseActivity::class.java, next).setup().get()
        val list = choose.findViewById<RecyclerView>(R.id.rv_car_choose_list)
        // Waits for exactly one car and for its row to be laid out, because the click needs a
        // bound view holder.
        runUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        choose.findViewById<View>(R.id.btn_bind_confirm).performClick()
        runUntil { choose.isFinishing }
        // After the chooser finishes, the next screen started must be the success screen.
        assertEquals(CommonSuccessActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // the same code again is refused before any car is chosen
        scanToBind(mine, "QB-7001")
        assertEquals("该二维码已被绑定", ShadowToast.getTextOfLatestToast())
        // generateSequence drains every started intent until nextStartedActivity returns null, so
        // a chooser started at any point is caught.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(CarChooseActivity::class.java.name in started)
        mineController.pause().stop().destroy()
    }

    @Test
    fun authCodeTakesTheSharedCarOnceAndAUsedCodeIsRefused() {
        val imei = "860000000000005"
        ownerOfCar("13900000042", imei)
        // Times are in seconds; the grant runs from now for 86400 s, one day.
        val now = System.currentTimeMillis() / 1000
        val order = call<CarAuthApi.Bean> { net, cb ->
            net.post(owner, mapOf("meid" to imei, "authStartTime" to now, "authEndTime" to now + 86400), CarAuthApi(), cb)
        } as CarAuthApi.Bean
        // The order's detail carries the code the owner would share.
        val code = (call<AuthDetailBean> { net, cb -> net.post(owner, mapOf("orderNo" to order.orderNo), AuthRecordDetailApi(), cb) } as AuthDetailBean).authCode!!
        // A different account then redeems that code.
        login("13900000043")

        // Keypad positions 0 to 8 hold digits 1 to 9 and position 10 holds 0, so '3' maps to 2 and
        // '0' to 10. Each call builds a fresh screen.
        fun enter(): Activity {
            val controller = Robolectric.buildActivity(AuthBindActivity::class.java).setup()
            val activity = controller.get()
            val keys = activity.findViewById<RecyclerView>(R.id.rv_auth_bind_list)
            code.forEach { d ->
                keys.findViewHolderForAdapterPosition(if (d == '0') 10 else d - '1')!!.itemView.performClick()
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            activity.findViewById<View>(R.id.btnAuthBind).performClick()
            return activity
        }
        val taken = enter()
        // A successful redemption finishes the screen.
        runUntil { taken.isFinishing }
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast())

        val again = enter()
        // A second redemption of the same code gets the refusal toast, and the screen stays open.
        runUntil { ShadowToast.getTextOfLatestToast() == "授权码已被使用" }
        assertFalse(again.isFinishing)
    }
}
