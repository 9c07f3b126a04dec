/*
 * Runs the "me" page, the car detail, the all-cars tabs and the unbind dialog against a user who
 * owns one car. `ownerOfCar` sets up that user, and the screens are then opened from the intents
 * that clicks queue. `row` waits for a list item to be bound before handing it out. `serverCars`
 * asks the server for the bound cars directly, so each result is checked both on screen and on the
 * server. The unbind test waits for a new SMS code after the login one, tries a wrong code and
 * then the right one. It finishes by checking the server list, `CarsInfoManager`'s cached list and
 * the reloaded adapter.
 */
package com.fennelin.onestart.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.http.api.CarsInfoApi
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CarsList
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.ui.fragment.CarAllFragment
import com.fennelin.onestart.widget.UnbindCarDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The me page, the car list, the car detail and unbinding a car with its SMS code. */
@RunWith(RobolectricTestRunner::class)
class MineCarsTest : ServerTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Waits until the item at `position` has a bound holder, then returns its view for clicks or
     * lookups.
     */
    private fun RecyclerView.row(position: Int): View {
        idleUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun serverCars() =
        (call<CarsList<CarBean>> { net, cb -> net.get(owner, CarsInfoApi(), cb) } as CarsList<CarBean>).carGroup.orEmpty()

    @Test
    fun mePageShowsTheUserAndTheirCarsAndOpensTheCarDetail() {
        val phone = "13900000121"
        ownerOfCar(phone, "860000000000002")
        val mine = Robolectric.buildActivity(MineInfoActivity::class.java).setup().get()
        // The count text is filled in after the car list loads, so it marks when the page has its
        // data.
        idleUntil { mine.findViewById<TextView>(R.id.tv_car_num).text == "(1辆)" }
        assertEquals(phone, mine.findViewById<TextView>(R.id.tv_user_phone).text.toString())
        // the server's welcome and bound-car messages are unread
        assertEquals("2", mine.findViewById<TextView>(R.id.tv_badge_msg).text.toString())
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.tv_badge_msg).visibility)

        // Tapping the first car queues a detail intent, which carries the car's serial number in
        // its "imei" extra.
        mine.findViewById<RecyclerView>(R.id.rv_car_list).row(0).performClick()
        val detailIntent = shadowOf(app).nextStartedActivity
        assertEquals("860000000000002", detailIntent.getStringExtra("imei"))
        val detail = Robolectric.buildActivity(CarDetailActivity::class.java, detailIntent).setup().get()
        val header = detail.findViewById<RecyclerView>(R.id.rv_car_detail_list)
        // The header is a list item that may not be bound yet, hence the safe call inside the
        // wait.
        idleUntil { header.findViewById<TextView>(R.id.tv_car_num)?.text == "粤B12345" }
        assertEquals("大众朗逸", header.findViewById<TextView>(R.id.tv_car_name).text.toString())

        mine.findViewById<View>(R.id.btn_car_all).performClick()
        val allIntent = shadowOf(app).nextStartedActivity
        assertEquals(CarAllActivity::class.java.name, allIntent.component!!.className)
        // each tab's title counts its own list: loading the second tab leaves the first one's count
        val all = Robolectric.buildActivity(CarAllActivity::class.java, allIntent).setup().get()
        val mineTab = all.findViewById<TextView>(R.id.tv_car_all_tab_mine)
        idleUntil { mineTab.text == "已绑车辆(1)" }
        all.findViewById<TextView>(R.id.tv_car_all_tab_all).run {
            performClick()
            // Opening the second tab makes it load its own list and set its own count.
            idleUntil { text == "全部车辆(1)" }
        }
        assertEquals("已绑车辆(1)", mineTab.text.toString())
    }

    @Test
    fun unbindTakesTheSmsCodeTheServerSentAndAWrongOneKeepsTheCar() {
        ownerOfCar("13900000122", "860000000000003")
        // recreated, as after a rotation: the pager shows the restored fragments
        val activity = Robolectric.buildActivity(CarAllActivity::class.java).setup().recreate().get()
        // the bound-cars tab
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<CarAllFragment>().first()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv_car_all_list)
        list.row(0).findViewById<View>(R.id.btn_cell_unbind).performClick()
        // The dialog is added to the fragment's child manager after the click, so the test waits
        // for it there.
        idleUntil { fragment.childFragmentManager.fragments.any { it is UnbindCarDialog } }
        val dialog = fragment.childFragmentManager.fragments.single { it is UnbindCarDialog } as DialogFragment
        val view = dialog.requireView()
        assertEquals("13900000122", view.findViewById<TextView>(R.id.tv_safe_phone).text.toString())

        // The login left a code for this phone; waiting until the last code differs from it
        // detects that the unbind code was sent.
        val loginCode = server.lastSmsCode("13900000122")
        view.findViewById<View>(R.id.cv_safe_countdown).performClick()
        idleUntil { server.lastSmsCode("13900000122") != loginCode }
        val code = server.lastSmsCode("13900000122")!!
        // Clears earlier toasts, so the wait below only matches the message from this confirm.
        ShadowToast.reset()
        // Types "111111" if the real code is "000000" and "000000" otherwise, so the typed code is
        // always wrong.
        view.findViewById<EditText>(R.id.et_safe_code).setText(if (code == "000000") "111111" else "000000")
        view.findViewById<View>(R.id.tv_ui_confirm).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        assertEquals(1, serverCars().size)
        // A wrong code keeps the dialog on screen and the car bound on the server.
        assertTrue(dialog.isAdded)

        view.findViewById<EditText>(R.id.et_safe_code).setText(code)
        view.findViewById<View>(R.id.tv_ui_confirm).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "解除绑定成功" }
        assertEquals(0, serverCars().size)
        // Unbinding also empties the manager's cached car list, not only the server's.
        assertTrue(CarsInfoManager.getInstance().carsList.isEmpty())
        // the list reloads empty
        idleUntil { list.adapter!!.itemCount == 0 }
    }
}
