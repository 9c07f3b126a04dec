/*
 * Exercises the widget views inside a Robolectric AppCompatActivity: the input filter of
 * RegexEditText, step selection in StepView, listener calls from SwitchButton, and the timed
 * states of CountdownView and SubmitButton. The timed checks move the paused main looper's clock
 * forward with idleFor instead of waiting in real time.
 */
package com.hjq.widget

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.hjq.widget.view.CountdownView
import com.hjq.widget.view.RegexEditText
import com.hjq.widget.view.StepView
import com.hjq.widget.view.SubmitButton
import com.hjq.widget.view.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetRulesTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Advances the main looper's clock by millis and runs every task due by then; idleFor(0) runs
     * only the tasks that are already due.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun inputAndStateRules() {
        // regexType="mobile" from XML: only a number starting with 1, at most 11 digits
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.regexType, "mobile").build()
        val phone = RegexEditText(activity, attrs)
        phone.setText("13800138000")
        assertEquals("13800138000", phone.text.toString())
        // A twelfth digit is rejected, so the text keeps its 11 digits.
        phone.text!!.append("9")
        assertEquals("13800138000", phone.text.toString())
        // setText goes through the filter too: a masked number is dropped unless the filters are cleared
        phone.setText("138****8000")
        assertEquals("", phone.text.toString())
        phone.clearFilters()
        phone.setText("138****8000")
        assertEquals("138****8000", phone.text.toString())

        // steps count from 1 and stay within the list
        val steps = StepView(activity)
        steps.setSteps(listOf("a", "b", "c"))
        // Child 1 is the second step; the view starts on step 1 (child 0).
        assertFalse(steps.getChildAt(1).isSelected)
        steps.nextStep()
        assertTrue(steps.getChildAt(1).isSelected)
        // Step 3 is the last of three (child 2), and the nextStep after it does not go past the
        // end.
        steps.selectedStep(3)
        steps.nextStep()
        assertTrue(steps.getChildAt(2).isSelected)

        val switch = SwitchButton(activity)
        val changes = mutableListOf<Boolean>()
        switch.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                changes.add(checked)
            }
        })
        switch.performClick()
        // performClick toggles the switch to true and reports it; this call asks for the state it
        // already has and gives no event, so only true and then false are recorded.
        switch.setChecked(true)
        switch.setChecked(false)
        assertEquals(listOf(true, false), changes)
    }

    @Test
    fun timedRules() {
        val root = android.widget.LinearLayout(activity)
        activity.setContentView(root)
        val countdown = CountdownView(activity)
        root.addView(countdown)
        countdown.text = "获取验证码"
        countdown.start()
        // Runs the first tick that start posted: the view is disabled and shows 60.
        idleFor(0)
        assertFalse(countdown.isEnabled)
        assertEquals("60 秒", countdown.text.toString())
        idleFor(1000)
        assertEquals("59 秒", countdown.text.toString())
        // 58 more seconds count down from 59 to 1; the next second re-enables the view and puts
        // back the text it had before start.
        repeat(58) { idleFor(1000) }
        assertEquals("1 秒", countdown.text.toString())
        assertFalse(countdown.isEnabled)
        idleFor(1000)
        assertTrue(countdown.isEnabled)
        assertEquals("获取验证码", countdown.text.toString())

        // taken off the window mid-count (a page switch) and put back: the count goes on to the end
        countdown.start()
        idleFor(1000)
        // Detaching and reattaching the view does not stop the count; 1 + 60 seconds go past the
        // 60-second count, so it reaches its end state.
        root.removeView(countdown)
        root.addView(countdown)
        repeat(60) { idleFor(1000) }
        assertTrue(countdown.isEnabled)
        assertEquals("获取验证码", countdown.text.toString())

        val submit = SubmitButton(activity)
        root.addView(submit)
        submit.text = "登录"
        submit.showProgress()
        assertFalse(submit.isEnabled)
        // The error state lasts exactly 1000 ms: after 999 ms the button is still disabled, and
        // after one more it is enabled again with the text set before showProgress.
        submit.showError(1000)
        idleFor(999)
        assertFalse(submit.isEnabled)
        idleFor(1)
        assertTrue(submit.isEnabled)
        assertEquals("登录", submit.text.toString())
        submit.showSucceed()
        // The success state has no timeout, so even 5000 ms later the button stays disabled.
        idleFor(5000)
        assertFalse(submit.isEnabled)
    }
}
