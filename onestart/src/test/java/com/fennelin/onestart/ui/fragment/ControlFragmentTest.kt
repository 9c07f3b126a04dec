/*
 * Runs HomeActivity and its control page against the ServerTest server. It checks that door
 * commands, with no BLE link, are answered by the server and that CarStatusManager follows them.
 * The car's window config is posted through the API before launch. The second test opens
 * HomeActivity from the intent HomeActivity.start builds and checks that the pager and the bottom
 * tabs stay in step. Each test tears its activity down with pause, stop and destroy.
 */
package com.fennelin.onestart.ui.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.http.api.CarBleConfigApi
import com.fennelin.onestart.http.api.GcszVerfiyApi
import com.fennelin.onestart.manager.CarStatusManager
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.ui.activity.HomeActivity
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

/** The home control page against the stand-in server, with no BLE link to the car. */
@RunWith(RobolectricTestRunner::class)
class ControlFragmentTest : ServerTest() {

    /** A logged-in user who owns the car with this IMEI; its window config set as given. */
    private fun ownerOfCar(phone: String, imei: String, upWindow: Int) {
        // Builds on the base ownerOfCar, then adds the window config for the same IMEI.
        ownerOfCar(phone, imei)
        // CarBleConfigApi needs a verifyCode, which comes from GcszVerfiyApi in exchange for the
        // password.
        val verify = call<GcszVerfiyApi.Bean> { net, cb -> net.post(owner, mapOf("password" to "888888"), GcszVerfiyApi(), cb) } as GcszVerfiyApi.Bean
        // The config is posted as a data map holding only upWindow.
        call<Any> { net, cb ->
            net.post(owner, mapOf("verifyCode" to verify.verifyCode, "meId" to imei, "data" to mapOf("upWindow" to upWindow)), CarBleConfigApi(), cb)
        }
    }

    private fun confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
    }

    @Test
    fun carCommandsWithoutBleGoThroughServerAndTheCarStateFollows() {
        ownerOfCar("13900000021", "860000000000001", upWindow = 9)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = controller.get()
        // The car list loads asynchronously, so the test waits until a car is selected on the home
        // page.
        idleUntil { CarsInfoManager.getInstance().curHomeSelectedBean != null }
        val car = CarsInfoManager.getInstance().curHomeSelectedBean!!

        // the window status read shows the window button when a window command is set up (9)
        idleUntil { activity.findViewById<View>(R.id.btn_car_window_more).visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.btn_car_open_door).performClick()
        // Each door command needs confirming in a dialog before it is sent.
        confirmLatestDialog()
        // Opening the door must turn on status flag 1 for this car.
        idleUntil { CarStatusManager.getInstance().getCarBleStatus(car, 1) }
        // the server's answer, not BLE ("蓝牙开锁成功")
        assertEquals("开锁成功", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_tips_message).text.toString())

        // Closing the door must turn the same flag off again.
        activity.findViewById<View>(R.id.btn_car_close_door).performClick()
        confirmLatestDialog()
        idleUntil { !CarStatusManager.getInstance().getCarBleStatus(car, 1) }
        assertEquals("关锁成功", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_tips_message).text.toString())
        // Flag 2 stays off through both commands.
        assertFalse(CarStatusManager.getInstance().getCarBleStatus(car, 2))
        // The activity is torn down so it does not stay alive after the test.
        controller.pause().stop().destroy()
    }

    @Test
    fun pageTokenAndBottomTabsSelectTheHomePage() {
        val app = RuntimeEnvironment.getApplication()
        // HomeActivity.start asks the application to start HomeActivity for MineFragment, and the
        // recorded intent is then used to build the activity.
        HomeActivity.start(app, MineFragment::class.java)
        val controller = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val activity = controller.get()
        val pager = activity.findViewById<ViewPager>(R.id.vp_home_pager)
        val tabs = activity.findViewById<RecyclerView>(R.id.rv_home_navigation)
        shadowOf(Looper.getMainLooper()).idle()
        // The page for MineFragment is at index 1, and the matching tab is selected.
        assertEquals(1, pager.currentItem)
        assertTrue(tabs.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)

        // Tapping tab 0 moves the pager and moves the selection off tab 1.
        tabs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, pager.currentItem)
        assertTrue(tabs.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        assertFalse(tabs.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)
        controller.pause().stop().destroy()
    }
}
