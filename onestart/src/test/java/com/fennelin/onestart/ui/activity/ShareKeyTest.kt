/*
 * Drives the key-sharing screens under Robolectric against the server that ServerTest provides,
 * and checks each screen result against what the server then stores. The helpers read a share or
 * the owner's car straight through call, launch activities with extras or follow the one a screen
 * just started, and work dialogs and number wheels the way a user would. Steps rely on idling the
 * main looper, because dialogs are added as fragments and server answers arrive asynchronously.
 * idleUntil waits for a condition before the test moves on. Each test uses its own phone number
 * and IMEI.
 */
package com.fennelin.onestart.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.http.api.AuthCancelApi
import com.fennelin.onestart.http.api.AuthRecordDetailApi
import com.fennelin.onestart.http.api.CarAuthApi
import com.fennelin.onestart.http.api.CarsInfoApi
import com.fennelin.onestart.http.api.UpdateUserApi
import com.fennelin.onestart.http.response.AuthDetailBean
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CarsList
import com.fennelin.onestart.widget.CalendarDialog
import com.fennelin.onestart.widget.KeepTimeDialog
import com.fennelin.onestart.widget.StatusLayout
import com.fennelin.onestart.widget.WechatQrDialog
import com.github.gzuliyujiang.wheelpicker.widget.NumberWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.NumberWheelView
import com.hjq.http.EasyConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** Sharing a key: authorise a period, the share detail and its WeChat / QR share, renew, cancel, the auth lists. */
@RunWith(RobolectricTestRunner::class)
class ShareKeyTest : ServerTest() {

    /**
     * Reads the share record for an order number as the owner, so the assertions check what the
     * server stored rather than what the screen shows.
     */
    private fun detail(orderNo: String) =
        call<AuthDetailBean> { net, cb -> net.post(owner, mapOf("orderNo" to orderNo), AuthRecordDetailApi(), cb) } as AuthDetailBean

    /**
     * Fetches the owner's car list and picks the car whose meid equals the IMEI. first throws if
     * no car matches, and !! fails if carGroup is null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun myCar(imei: String) =
        (call<CarsList<CarBean>> { net, cb -> net.get(owner, CarsInfoApi(), cb) } as CarsList<CarBean>).carGroup!!.first { it.meid == imei }

    /**
     * setup() runs create, start and resume, so the views exist when this returns.
     */
    private fun <T : Activity> launch(cls: Class<T>, extras: Bundle) =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras)).setup()

    /** The activity the given one started last, launched. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>) =
        Robolectric.buildActivity(cls, shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }).setup()

    /**
     * Taps confirm on the dialog shown most recently. It fails if no dialog has been shown or that
     * dialog has no tv_ui_confirm.
     */
    private fun confirmLatestDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()

    /** Turns a number wheel as a finger does: the value moves and the wheel reports it. */
    private fun spin(layout: NumberWheelLayout, number: Int) {
        // The wheel is assumed to be the layout's first child, so any other layout structure makes
        // the cast fail.
        val wheel = layout.getChildAt(0) as NumberWheelView
        // The value before the move is kept so the listener gets the same old and new pair a swipe
        // would give.
        val old = wheel.value
        wheel.setCurrentNumber(number)
        // The listener is reached by reflection through the private field mOnValueChangeListener
        // and fired by hand after the move, so the dialog sees the change.
        ReflectionHelpers.getField<NumberPicker.OnValueChangeListener>(wheel, "mOnValueChangeListener").onValueChange(wheel, old, wheel.value)
    }

    /**
     * single() throws when there is no matching fragment or more than one, so the looper must be
     * idled first to let the dialog fragment commit.
     */
    private inline fun <reified T> FragmentActivity.dialogOf(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    private fun recycler(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id)

    @Test
    fun authoriseThenShareRenewAndCancelThroughTheDetail() {
        ownerOfCar("13900000031", "860000000000001")
        // CarAuthActivity gets the car from extras: its meid, car number, brand and series name.
        // The meid matches the car made just above.
        val auth = launch(CarAuthActivity::class.java, Bundle().apply {
            putString("meid", "860000000000001"); putString("carNumber", "粤B12345")
            putString("brandName", "大众"); putString("serieName", "朗逸")
        }).get()
        // a range from tomorrow to the day after, at the wheels' hour
        auth.findViewById<View>(R.id.btn_auth_time).performClick()
        // Idling lets the calendar dialog fragment attach before dialogOf looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val calendar = auth.dialogOf<CalendarDialog>()
        // day starts at now plus one day and is kept in from; day then moves one more day to
        // become the end. onRangeSelected is called directly instead of tapping dates.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        val from = day.time
        day.add(Calendar.DAY_OF_MONTH, 1)
        calendar.onRangeSelected(from, day.time)
        calendar.dialog!!.findViewById<View>(R.id.dialog_btn_confirm).performClick()
        // Two consecutive dates give a length of one day in tv_time_long.
        assertEquals("1天", auth.findViewById<TextView>(R.id.tv_time_long).text.toString())

        auth.findViewById<View>(R.id.btn_confirm_auth).performClick()
        // Confirming sends the authorisation, and the screen finishes once it has started the
        // detail screen.
        idleUntil { auth.isFinishing }
        // next also asserts that the started activity is WechatAuthDetailAct.
        val detailAct = next(auth, WechatAuthDetailAct::class.java).get()
        // pageBean is filled from the server asynchronously, so the test waits for it.
        idleUntil { detailAct.pageBean != null }
        val orderNo = detailAct.pageBean!!.orderNo!!
        var share = detail(orderNo)
        // The detail screen shows the share's authCode in tv_order_num.
        assertEquals(share.authCode, detailAct.findViewById<TextView>(R.id.tv_order_num).text.toString())
        // the picked start (whole hour of tomorrow) reaches the server in seconds, one day long
        val start = Calendar.getInstance().apply { time = from; set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // The start is from with minutes, seconds and milliseconds zeroed, divided by 1000 because
        // the server stores seconds. For example, tomorrow at 14:37:12 gives a start of 14:00:00.
        assertEquals(start.timeInMillis / 1000, share.authStartTime)
        // 86400 seconds is exactly one day from start to end.
        assertEquals(86400L, share.authEndTime!! - share.authStartTime!!)

        // QR share shows the code; WeChat share says WeChat is missing (no app here)
        detailAct.findViewById<View>(R.id.btn_wechat_scan).performClick()
        // Idle so the QR dialog fragment is attached before dialogOf runs.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // A non-null dialog means the fragment built its window.
        assertNotNull(detailAct.dialogOf<WechatQrDialog>().dialog)
        detailAct.findViewById<View>(R.id.btn_wechat_share).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "您还没有安装微信" }

        // renew by one day and two hours: the end moves by exactly that many seconds
        detailAct.findViewById<View>(R.id.btn_keep_time).performClick()
        // Idle so KeepTimeDialog is attached before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val keep = detailAct.dialogOf<KeepTimeDialog>()
        // The day wheel goes to 1 and the hour wheel to 2. The !! fails if either wheel id is
        // missing from the dialog.
        spin(keep.dialog!!.findViewById(R.id.time_wheel_day)!!, 1)
        spin(keep.dialog!!.findViewById(R.id.time_wheel_hour)!!, 2)
        keep.dialog!!.findViewById<View>(R.id.dialog_btn_confirm).performClick()
        // The end read before renewal is the baseline, and the test waits until the stored end
        // differs from it.
        idleUntil { detail(orderNo).authEndTime != share.authEndTime }
        // One day and two hours is 86400 + 7200 = 93600 seconds added to the old end.
        assertEquals(share.authEndTime!! + 86400 + 7200, detail(orderNo).authEndTime)
        // The screen's pageBean must catch up to the same new end.
        idleUntil { detailAct.pageBean?.authEndTime == share.authEndTime!! + 86400 + 7200 }

        // the renewal list shows the one renewal
        detailAct.findViewById<View>(R.id.keep_time_des).performClick()
        val renewals = next(detailAct, RenewTimeListActivity::class.java).get()
        // The renewal list is filled asynchronously, so the test waits for exactly one row.
        idleUntil { recycler(renewals, R.id.rv_car_all_list).adapter!!.itemCount == 1 }

        detailAct.findViewById<View>(R.id.btn_cancel_auth).performClick()
        // Cancelling asks for confirmation in a dialog first.
        confirmLatestDialog()
        idleUntil { detailAct.isFinishing }
        share = detail(orderNo)
        // After revoking, the record can still be read, with revokeTime set.
        assertNotNull(share.revokeTime)
    }

    @Test
    fun thePhoneFieldShowsWhoseNumberItIs() {
        // The user being looked up logs in first and sets a name and sex through UpdateUserApi.
        // The owner then logs in and looks that user up.
        login("13900000034")
        call<Any> { net, cb -> net.post(owner, mapOf("name" to "李四", "sex" to 2), UpdateUserApi(), cb) }
        login("13900000033")
        val auth = launch(CarAuthActivity::class.java, Bundle().apply { putString("meid", "860000000000003"); putString("carNumber", "粤B12345") }).get()
        val phone = auth.findViewById<EditText>(R.id.et_phone)
        // the lookup goes out once the eleventh digit has stood for 1.5 s
        phone.setText("13900000034")
        // idleFor moves the looper clock 1.5 s forward so the delayed lookup fires.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        idleUntil { auth.findViewById<TextView>(R.id.tv_user_info).text.toString() == "李四,女" }
        // An unknown number goes through the same delayed lookup and ends in a toast instead of
        // the label.
        phone.setText("13900000099")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        idleUntil { ShadowToast.getTextOfLatestToast() == "用户不存在" }
    }

    @Test
    fun cancelInTheDetailRefreshesTheCarsActiveAndPastAuthLists() {
        ownerOfCar("13900000032", "860000000000002")
        // Times are in seconds, like authStartTime and authEndTime above. The share runs for 3600
        // s from now, so it is in force.
        val now = System.currentTimeMillis() / 1000
        // The share is made through the API, not the screen.
        call<CarAuthApi.Bean> { net, cb ->
            net.post(owner, mapOf("meid" to "860000000000002", "authStartTime" to now, "authEndTime" to now + 3600), CarAuthApi(), cb)
        }
        // CarDetailActivity takes the car bean as a Parcelable under bundle_bean_key, plus the
        // imei.
        val carDetail = launch(CarDetailActivity::class.java, Bundle().apply {
            putParcelable("bundle_bean_key", myCar("860000000000002")); putString("imei", "860000000000002")
        }).get()
        val active = recycler(carDetail, R.id.rv_car_detail_list)
        // the header, then the one share in force
        idleUntil { active.adapter!!.itemCount == 2 }
        // The past-share list for the same IMEI is opened while the share is still in force.
        val past = launch(CarAuthListActivity::class.java, Bundle().apply { putString("bundle_key_imei", "860000000000002") }).get()
        // The past list is expected to stay empty, so instead of waiting for a condition the test
        // lets 300 ms of real time pass before it asserts zero rows.
        val end = System.currentTimeMillis() + 300
        idleUntil { System.currentTimeMillis() > end }
        assertEquals(0, recycler(past, R.id.rv_car_detail_list).adapter!!.itemCount)

        // Scrolling and idling bind position 1. findViewHolderForAdapterPosition returns null for
        // a position with no bound holder.
        active.scrollToPosition(1)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Tapping the share row opens its detail screen.
        active.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detailAct = next(carDetail, WechatAuthDetailAct::class.java).get()
        detailAct.findViewById<View>(R.id.btn_cancel_auth).performClick()
        confirmLatestDialog()
        idleUntil { detailAct.isFinishing }
        // RefreshAuthListEvent reloads both lists: the share leaves the active list and joins the past one
        idleUntil { active.adapter!!.itemCount == 1 && recycler(past, R.id.rv_car_detail_list).adapter!!.itemCount == 1 }
        // With only the header left, view_car_detail_empty is visible.
        assertTrue(carDetail.findViewById<View>(R.id.view_car_detail_empty).visibility == View.VISIBLE)
    }

    @Test
    fun thePastAuthListLoadsOnRetryAfterItsFirstPageFailed() {
        ownerOfCar("13900000035", "860000000000004")
        val now = System.currentTimeMillis() / 1000
        // A one-hour share is made and revoked at once, so it can only show up in the past list.
        val share = call<CarAuthApi.Bean> { net, cb ->
            net.post(owner, mapOf("meid" to "860000000000004", "authStartTime" to now, "authEndTime" to now + 3600), CarAuthApi(), cb)
        } as CarAuthApi.Bean
        call<Any> { net, cb -> net.post(owner, mapOf("orderNo" to share.orderNo), AuthCancelApi(), cb) }
        // a login the server does not know: the first page fails and the error view offers a retry
        EasyConfig.getInstance().addHeader("Authorization", "Bearer expired")
        // The list opens while the bad Authorization header is set, so its first page request
        // fails.
        val past = launch(CarAuthListActivity::class.java, Bundle().apply { putString("bundle_key_imei", "860000000000004") }).get()
        val status = past.findViewById<StatusLayout>(R.id.hl_car_detail_hint)
        // the hint view shown last, over the list
        val hint = status.getChildAt(status.childCount - 1) as ViewGroup
        // The hint's second child is taken as its message TextView, and the test waits for the
        // retry text.
        idleUntil { (hint.getChildAt(1) as TextView).text.toString() == "请求出错，点击重试" }

        // Logging in again comes before the retry, so the retried request must succeed.
        login("13900000035")
        // Clicking the hint view starts the retry.
        hint.performClick()
        // The one revoked share appears.
        idleUntil { recycler(past, R.id.rv_car_detail_list).adapter!!.itemCount == 1 }
    }
}
