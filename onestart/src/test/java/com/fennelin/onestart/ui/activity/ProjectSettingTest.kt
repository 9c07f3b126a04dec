/*
 * Walks the settings row, the password page and the project settings menu to the car's config page
 * and the BLE distance page. Each check reads the saved values back from the server with
 * `CarBleConfigReadApi`. Screens are opened from the intent the previous click queued, and
 * `next()` takes that intent off the queue. `ownerOfTwoCars` binds two cars and loads the car list
 * into `CarsInfoManager` the way the me page does. The settings pages then work on the first car
 * unless another is picked in a spinner. `toastAfter` clears old toasts, runs a click and waits
 * for a new toast, so each message is tied to one action.
 */
package com.fennelin.onestart.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.http.api.AddBindCarApi
import com.fennelin.onestart.http.api.CarBleConfigApi
import com.fennelin.onestart.http.api.CarBleConfigReadApi
import com.fennelin.onestart.http.api.GcszVerfiyApi
import com.fennelin.onestart.http.response.BleDistanceBean
import com.fennelin.onestart.manager.ApiRequestManager
import com.fennelin.onestart.manager.CarsInfoManager
import com.hjq.http.listener.OnHttpListener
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
import org.robolectric.shadows.ShadowToast

/** Project settings (password, then the car's BLE config) and the BLE distance, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProjectSettingTest : ServerTest() {

    /**
     * Takes the next started intent off the queue; null if nothing was started.
     */
    private fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Without the reset, an earlier toast would satisfy the wait and its text would be returned.
     */
    private fun toastAfter(click: () -> Unit): String {
        ShadowToast.reset()
        click()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    /**
     * Clicks the views in the order given, so a later choice in the same group replaces an earlier
     * one.
     */
    private fun click(activity: Activity, vararg ids: Int) = ids.forEach { activity.findViewById<View>(it).performClick() }

    /**
     * The pages mark the chosen option button as selected, so this reads which option is active.
     */
    private fun selected(activity: Activity, id: Int) = activity.findViewById<View>(id).isSelected

    private fun config(meId: String) =
        call<BleDistanceBean> { net, cb -> net.post(owner, mapOf("meId" to meId), CarBleConfigReadApi(), cb) } as BleDistanceBean

    /** A user who owns both cars (each test its own), with the car list loaded as the me page does. */
    private fun ownerOfTwoCars(phone: String, car1: String, car2: String) {
        ownerOfCar(phone, car1)
        // Binds the second car directly through the API with fixed brand, series and plate values.
        call<Any> { net, cb ->
            net.post(owner, mapOf("serialNo" to car2, "brandId" to "1", "serieId" to "101", "carNumber" to "粤B54321"), AddBindCarApi(), cb)
        }
        loadCars()
    }

    private fun loadCars() {
        // Clears the manager's current selection before the car list is requested again.
        CarsInfoManager.getInstance().curHomeSelectedBean = null
        var loaded = false
        // `loaded` is set by the fourth argument's callback; the wait below blocks until the car
        // list request has run it.
        ApiRequestManager.instance().requestCarsInfo(owner, object : OnHttpListener<Any> {
            override fun onSucceed(result: Any) {}
        }, false, { loaded = true }) {}
        idleUntil { loaded }
    }

    /** From the settings row through the password page to the project settings menu. */
    private fun projectMenu(): ProjectSettingMidActivity {
        open(SettingActivity::class.java, null).findViewById<View>(R.id.sb_set_project_set).performClick()
        val verify = open(ProjectSetting1Activity::class.java, next())
        val password = verify.findViewById<EditText>(R.id.et_verify_code)
        password.setText("123456")
        // The wrong password gives the server's error toast and starts no screen.
        assertEquals("密码错误", toastAfter { click(verify, R.id.btn_commit) })
        assertNull(next())
        password.setText("888888")
        click(verify, R.id.btn_commit)
        // `peekNextStartedActivity` leaves the intent in the queue, so `open` can still take it
        // with `next()`.
        idleUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        return open(ProjectSettingMidActivity::class.java, next())
    }

    @Test
    fun projectSettingsReadTheCarsConfigAndSaveTheChosenOne() {
        val (car1, car2) = listOf("860000000000003", "860000000000004")
        ownerOfTwoCars("13900000061", car1, car2)
        click(projectMenu(), R.id.sb_set_project_set)
        val page = open(ProjectSetting2Activity::class.java, next())
        // the first car's config as the server holds it: unlock/lock once, trunk once, no window control
        idleUntil { selected(page, R.id.btn_door_open_once) }
        assertTrue(selected(page, R.id.btn_door_once) && selected(page, R.id.btn_trunk_once))
        assertFalse(selected(page, R.id.btn_window_up_long_press) || selected(page, R.id.btn_window_up_none))
        // Saving with no window-up option chosen stops at this toast.
        assertEquals("请选择车窗(升起)方式", toastAfter { click(page, R.id.btn_project_set_save) })

        click(page, R.id.btn_door_open_three, R.id.btn_door_long_press, R.id.btn_window_up_long_press,
            R.id.btn_window_down_none, R.id.btn_trunk_long_press)
        // Choosing another unlock option clears the previous one.
        assertFalse(selected(page, R.id.btn_door_open_once))
        toastAfter { click(page, R.id.btn_project_set_save) }
        val saved = config(car1)
        // The expected codes follow the clicks: unlock three times gives 3, each long-press choice
        // gives 9 and the "none" window-down choice gives -1.
        assertEquals(listOf(3, 9, 9, -1, 9),
            listOf(saved.unlockMode, saved.lockMode, saved.upWindow, saved.downWindow, saved.openTrunkMode))
        // The second car keeps its earlier value, so the save wrote only the car shown on the
        // page.
        assertEquals(1, config(car2).unlockMode)
    }

    @Test
    fun bleDistanceShowsAndSavesTheDistanceOfTheCarPickedInTheList() {
        val (car1, car2) = listOf("860000000000005", "860000000000006")
        ownerOfTwoCars("13900000062", car1, car2)
        // Gets a verify code with the password, then uses it to set the second car's distance to 3
        // on the server.
        val verify = call<GcszVerfiyApi.Bean> { net, cb -> net.post(owner, mapOf("password" to "888888"), GcszVerfiyApi(), cb) } as GcszVerfiyApi.Bean
        call<Any> { net, cb ->
            net.post(owner, mapOf("verifyCode" to verify.verifyCode, "meId" to car2, "data" to mapOf("bleDistance" to 3)), CarBleConfigApi(), cb)
        }
        click(projectMenu(), R.id.sb_set_ble_distance)
        val page = open(SettingBleDistanceAct::class.java, next())
        // The page opens on the first car, whose distance shows as the near option.
        idleUntil { selected(page, R.id.btn_open_near) }

        // Picking the second car in the spinner reloads the page with that car's value, 3, shown
        // as the far option.
        page.findViewById<Spinner>(R.id.cars_spinner).setSelection(1)
        idleUntil { selected(page, R.id.btn_open_far) }
        assertFalse(selected(page, R.id.btn_open_near))
        click(page, R.id.btn_open_very_far)
        toastAfter { click(page, R.id.btn_ble_distance_save) }
        // The very-far option is stored as 4 on the picked car only; the first car keeps 1.
        assertEquals(4, config(car2).bleDistance)
        assertEquals(1, config(car1).bleDistance)
    }

    @Test
    fun pagesWithoutAValidVerifyCodeClose() {
        login("13900000063")
        val app = RuntimeEnvironment.getApplication()
        // With no code extra in the intent, both pages finish as soon as they are set up.
        assertTrue(open(ProjectSettingMidActivity::class.java, Intent(app, ProjectSettingMidActivity::class.java)).isFinishing)
        assertTrue(open(ProjectSetting2Activity::class.java, Intent(app, ProjectSetting2Activity::class.java)).isFinishing)
        // a code the server never gave: the first read fails and the page closes with the server's reason
        ownerOfCar("13900000063", "860000000000002")
        val bogus = Intent(app, SettingBleDistanceAct::class.java).putExtra("bundle_key_code", "bogus")
        val page = Robolectric.buildActivity(SettingBleDistanceAct::class.java, bogus)
        // The toast shows while the page is being set up, because its first config read fails with
        // the server's message.
        assertEquals("验证码无效, 请重新验证", toastAfter { page.setup() })
        idleUntil { page.get().isFinishing }
    }

    @Test
    fun projectSettingsNeedABoundCar() {
        login("13900000064")
        // The user has no car, so the loaded car list is empty.
        loadCars()
        val settings = open(SettingActivity::class.java, null)
        assertEquals("请绑定车辆后再进行操作", toastAfter { click(settings, R.id.sb_set_project_set) })
        // The toast comes instead of opening the password page.
        assertNull(next())
    }
}
