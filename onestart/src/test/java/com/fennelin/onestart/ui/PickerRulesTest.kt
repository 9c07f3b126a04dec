/*
 * Drives two pickers under Robolectric. The auth-bind keypad builds a code from taps, enables
 * submit once it has enough digits, and sends the code as JSON in a captured request. The calendar
 * dialog reports its chosen range through its listener when confirmed. After each step the main
 * looper runs, so posted clicks and callbacks land before the assertions.
 */
package com.fennelin.onestart.ui

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.ui.activity.AuthBindActivity
import com.fennelin.onestart.widget.CalendarDialog
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Calendar

/** The auth-code keypad's key types and the calendar dialog's range in milliseconds. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class PickerRulesTest : ServerTest() {

    /**
     * Runs due main-looper tasks while moving the clock 100 ms ahead, so work posted by a tap,
     * including short delays, completes.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun keypadCountsDigitsOnlyAndDeleteRemovesTheLast() {
        // Capturing starts before the screen is built, so the submit request is recorded.
        val sent = capture()
        val controller = Robolectric.buildActivity(AuthBindActivity::class.java).setup()
        val activity = controller.get()
        val keys = activity.findViewById<RecyclerView>(R.id.rv_auth_bind_list)
        val submit = activity.findViewById<View>(R.id.btnAuthBind)
        fun tap(vararg positions: Int) = positions.forEach {
            keys.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
            idle()
        }

        // 11 is delete, 9 is done: neither counts as a digit
        tap(11, 0, 9, 1, 2, 3, 4)
        // Trace: delete on an empty code does nothing, position 0 adds 1, done adds nothing, and
        // positions 1 to 4 add 2 to 5, giving 12345; five digits leave submit disabled.
        assertFalse(submit.isEnabled)
        tap(11, 10, 5)
        // Delete drops the 5, position 10 adds 0 and position 5 adds 6, giving 123406; six digits
        // enable submit.
        assertTrue(submit.isEnabled)

        submit.performClick()
        val end = System.currentTimeMillis() + 30000
        // Polls for up to 30 s of wall time, since the request may be sent only after several
        // looper rounds.
        while (sent.isEmpty() && System.currentTimeMillis() < end) { idle() }
        // The request body is written into an okio Buffer and read as UTF-8 JSON; its authCode
        // must hold the digits in tap order.
        val body = Buffer().also { sent.single().body!!.writeTo(it) }.readUtf8()
        assertEquals("123406", com.google.gson.JsonParser.parseString(body).asJsonObject["authCode"].asString)
        // no reply may reach the next test's looper
        controller.pause().stop().destroy()
    }

    @Test
    fun calendarGivesTheRangeInMillisecondsWhicheverWayItWasSet() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val start = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // The end is (2*24*60+30) = 2910 minutes, or 174,600,000 ms, after a 09:30 start tomorrow,
        // which puts it at 10:00 three days from today.
        val end = start + (2 * 24 * 60 + 30) * 60_000L
        var picked: Pair<Long, Long>? = null
        // The dates are given end first, yet the listener must report start before end.
        val dialog = CalendarDialog().setRangeDateOnFuture(2)
            .setSelectedDate(end, start)
            .setOnRangeDatePickListener { from, to -> picked = from to to }
        dialog.show(activity.supportFragmentManager)
        idle()

        dialog.requireView().findViewById<View>(R.id.dialog_btn_confirm).performClick()
        // The range must come back as the exact milliseconds, including the 09:30 time, not whole
        // days.
        assertEquals(start to end, picked)
    }
}
