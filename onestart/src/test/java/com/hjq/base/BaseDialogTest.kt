/*
 * Exercises BaseDialog.Builder. Options set before show are applied to the window the builder
 * creates, and listeners fire in the order create, show, cancel, dismiss. The dialog is made once
 * and reused when shown again. The second test covers a dialog that cannot be cancelled, making a
 * new dialog from the same builder, and show() after the activity has finished.
 */
package com.hjq.base

import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.hjq.base.action.AnimAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseDialogTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun builderWiresViewsListenersAndWindow() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        // Holds the dialog and view passed to the click listener so they can be compared
        // afterwards.
        var clicked: Pair<BaseDialog?, TextView>? = null

        // the raw builder form RegisterActivity uses
        val builder = BaseDialog.Builder<BaseDialog.Builder<*>>(activity)
            .setCancelable(true)
            .setCanceledOnTouchOutside(false)
            .setContentView(android.R.layout.simple_list_item_1)
            .setAnimStyle(AnimAction.ANIM_SCALE)
            .setBackgroundDimEnabled(true)
            .setBackgroundDimAmount(0.3f)
            .setOnClickListener(android.R.id.text1, object : BaseDialog.OnClickListener<TextView> {
                override fun onClick(dialog: BaseDialog?, view: TextView) {
                    clicked = dialog to view
                }
            })
            .setOnCreateListener(object : BaseDialog.OnCreateListener {
                override fun onCreate(dialog: BaseDialog?) {
                    calls.add("create")
                    dialog?.contentView?.findViewById<TextView>(android.R.id.text1)?.text = "made"
                }
            })
            .addOnShowListener(object : BaseDialog.OnShowListener {
                override fun onShow(dialog: BaseDialog?) {
                    calls.add("show")
                }
            })
            .addOnCancelListener(object : BaseDialog.OnCancelListener {
                override fun onCancel(dialog: BaseDialog?) {
                    calls.add("cancel")
                }
            })
            .addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) {
                    calls.add("dismiss")
                }
            })
        // The builder has no dialog until show or create is first called.
        assertNull(builder.dialog)
        assertSame(activity, builder.activity)

        builder.show()
        idle()
        val dialog = builder.dialog!!
        assertTrue(builder.isShowing)
        // Idling after show lets onCreate run and then onShow.
        assertEquals(listOf("create", "show"), calls)
        val text = builder.findViewById<TextView>(android.R.id.text1)
        // The root of simple_list_item_1 is the TextView itself, so the view found by id is the
        // content view.
        assertSame(text, dialog.contentView)
        assertEquals("made", text.text.toString())

        val attrs = dialog.window!!.attributes
        // windowAnimations carries the style that was set. Gravity is CENTER because none was set.
        assertEquals(AnimAction.ANIM_SCALE, attrs.windowAnimations)
        assertEquals(Gravity.CENTER, attrs.gravity)
        assertEquals(0.3f, attrs.dimAmount, 0.001f)
        // Dimming was enabled, so FLAG_DIM_BEHIND is on.
        assertTrue(attrs.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0)

        text.performClick()
        assertSame(dialog, clicked!!.first)
        assertSame(text, clicked!!.second)

        // cancel fires the cancel listener and then the dismiss listener.
        dialog.cancel()
        idle()
        assertFalse(builder.isShowing)
        assertEquals(listOf("create", "show", "cancel", "dismiss"), calls)

        // shown again: the same dialog, create is not called twice
        builder.show()
        idle()
        assertSame(dialog, builder.dialog)
        assertEquals(listOf("create", "show", "cancel", "dismiss", "show"), calls)
        builder.dismiss()
        idle()
        assertEquals("dismiss", calls.last())
    }

    @Test
    fun notCancelableAndFinishedActivity() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val builder = BaseDialog.Builder<BaseDialog.Builder<*>>(controller.get())
            .setContentView(android.R.layout.simple_list_item_1)
            .setBackgroundDimEnabled(false)
            .setCancelable(false)
        // create builds the dialog without showing it.
        val dialog = builder.create()
        // no animation asked: the default for a centred dialog is the scale style
        assertEquals(AnimAction.ANIM_SCALE, dialog.window!!.attributes.windowAnimations)
        // Dimming was disabled, so FLAG_DIM_BEHIND stays off.
        assertTrue(dialog.window!!.attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND == 0)
        builder.show()
        idle()
        // Back press does not close a dialog that cannot be cancelled.
        dialog.onBackPressed()
        idle()
        assertTrue(builder.isShowing)
        builder.dismiss()

        // made again from the same builder: the content view moves to the new dialog
        val again = builder.create()
        // The same content view object is used by the new dialog.
        assertSame(builder.contentView, again.contentView)
        builder.dismiss()

        // Once the activity is finishing, show() leaves the dialog hidden.
        controller.get().finish()
        builder.show()
        idle()
        assertFalse(builder.isShowing)
    }
}
