/*
 * Drives the car-mode flow across the home page and the mode screen. Each case makes the phone's
 * account own a car, clears the selection and waits for the home page to pick the car. The mode
 * screen's dialogs then set the mode, and the mode is opened. Both the server's specificMode, read
 * from the car list, and CarsModeManager's open mode are checked on entry and on exit. A second
 * case covers a missing mode type, the end-time dialog keeping its value, and a refused open.
 */
package com.fennelin.onestart.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.http.api.CarModeOpenApi
import com.fennelin.onestart.http.api.CarsInfoApi
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CarsList
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.CarsModeManager
import com.fennelin.onestart.widget.ModeDistanceDialog
import com.fennelin.onestart.widget.ModeTimeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Car modes: open clean / repair / park from the home page's menu, the mode's dialogs, its state on the home page, the exit. */
@RunWith(RobolectricTestRunner::class)
class CarModeTest : ServerTest() {

    /**
     * Runs only tasks already due, without moving the clock; this is enough for dialogs shown
     * through the fragment manager.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Suppress("UNCHECKED_CAST")
    private fun serverMode(imei: String) =
        (call<CarsList<CarBean>> { net, cb -> net.get(owner, CarsInfoApi(), cb) } as CarsList<CarBean>).carGroup!!.first { it.meid == imei }.specificMode

    private fun home(phone: String, imei: String) = run {
        ownerOfCar(phone, imei)
        // Cleared so that the wait below sees the home page's own selection, not one left from
        // before.
        CarsInfoManager.getInstance().curHomeSelectedBean = null
        Robolectric.buildActivity(HomeActivity::class.java).setup().also {
            idleUntil { CarsInfoManager.getInstance().curHomeSelectedBean != null }
        }
    }

    /**
     * The mode_type extra chooses the mode: 0 makes the screen finish at once, and 2 titles it
     * 修车模式.
     */
    private fun modeScreen(type: Int) = Robolectric.buildActivity(ModeCleanActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ModeCleanActivity::class.java).putExtra("mode_type", type)).setup()

    @Test
    fun parkModeOpensFromTheMenuShowsOnHomeAndExits() {
        val controller = home("13900000051", "860000000000005")
        val home = controller.get()
        home.findViewById<View>(R.id.btn_menu_item4).performClick()
        // The menu's fourth item starts the mode screen, and its recorded intent is built into a
        // real activity.
        val mode = Robolectric.buildActivity(ModeCleanActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals("泊车模式", mode.titleBar!!.title.toString())

        // the warning distance: pick 5KM
        mode.onRightClick(mode.titleBar!!)
        idle()
        // The title bar's right button has opened the warning-distance dialog, and exactly one
        // such dialog must exist.
        val distance = mode.supportFragmentManager.fragments.filterIsInstance<ModeDistanceDialog>().single()
        val rows = distance.dialog!!.findViewById<RecyclerView>(R.id.rv_choose_line)!!
        // Row 2 is the 5KM entry, which the distance label confirms after OK.
        rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        distance.dialog!!.findViewById<View>(R.id.dialog_btn_ok)!!.performClick()
        assertTrue(mode.findViewById<TextView>(R.id.tv_distance_info).text.contains("5KM"))

        mode.findViewById<View>(R.id.btn_open_mode).performClick()
        // Opening the mode finishes the screen once the server accepts it.
        idleUntil { mode.isFinishing }
        // In this test the server holds 3 for the park mode, and the local manager records
        // MODE_PARK_CAR.
        assertEquals(3, serverMode("860000000000005"))
        assertEquals(CarsModeManager.MODE_PARK_CAR, CarsModeManager.getInstance().getOpenMode())
        // The home page then shows the opened-mode panel with its protection text.
        idleUntil { home.findViewById<View>(R.id.view_mode_opened).visibility == View.VISIBLE }
        assertEquals("泊车模式安全保护中", home.findViewById<TextView>(R.id.tv_home_mode_info).text.toString())

        home.findViewById<View>(R.id.btn_exit_mode).performClick()
        // Exiting asks for confirmation first; confirming sets the server's mode back to 0 and the
        // local mode to MODE_UN_OPENED.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        idleUntil { home.findViewById<View>(R.id.view_mode_opened).visibility == View.GONE }
        assertEquals(0, serverMode("860000000000005"))
        assertEquals(CarsModeManager.MODE_UN_OPENED, CarsModeManager.getInstance().getOpenMode())
        controller.pause().stop().destroy()
    }

    @Test
    fun modeScreenRulesTimeStepsRefusedOpenAndNoType() {
        // no mode type: nothing to show
        assertTrue(modeScreen(0).get().isFinishing)

        // The home page is built first, so a car is selected before the mode screen opens.
        val controller = home("13900000052", "860000000000006")
        val mode = modeScreen(2).get()
        assertEquals("修车模式", mode.titleBar!!.title.toString())
        // the end time steps by 10 minutes, not below 10; the choice is kept for the next opening
        mode.findViewById<View>(R.id.view_setting_end_time).performClick()
        idle()
        var time = mode.supportFragmentManager.fragments.filterIsInstance<ModeTimeDialog>().single()
        // Three reduce taps must leave 10分钟后 on display.
        repeat(3) { time.dialog!!.findViewById<View>(R.id.btn_time_reduce)!!.performClick() }
        assertEquals("10分钟后", time.dialog!!.findViewById<TextView>(R.id.tv_time_display)!!.text.toString())
        time.dialog!!.findViewById<View>(R.id.dialog_btn_ok)!!.performClick()
        idle()
        mode.findViewById<View>(R.id.view_setting_end_time).performClick()
        idle()
        // Reopening builds a new dialog, which must show the value confirmed the first time.
        time = mode.supportFragmentManager.fragments.filterIsInstance<ModeTimeDialog>().single()
        assertEquals("10分钟后", time.dialog!!.findViewById<TextView>(R.id.tv_time_display)!!.text.toString())
        // Dismissed without confirming, then idled so the fragment is removed.
        time.dismiss()
        idle()

        // a car already in a mode: the server refuses, the screen stays and no mode is recorded
        call<Any> { net, cb -> net.post(owner, mapOf("meId" to "860000000000006", "mode" to 1, "warningMileage" to "1000"), CarModeOpenApi(), cb) }
        // The car was put in mode 1 through the API just before, so this open is refused.
        mode.findViewById<View>(R.id.btn_open_mode).performClick()
        val end = System.currentTimeMillis() + 500
        // Runs the looper for half a second of wall time so the refusal can arrive; the screen
        // must still be open afterwards.
        idleUntil { System.currentTimeMillis() > end }
        assertFalse(mode.isFinishing)
        assertEquals(CarsModeManager.MODE_UN_OPENED, CarsModeManager.getInstance().getOpenMode())
        controller.pause().stop().destroy()
    }
}
