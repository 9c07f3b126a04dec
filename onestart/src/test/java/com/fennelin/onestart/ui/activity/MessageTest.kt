/*
 * Checks the message list against the server's unread count as one message is opened and then all
 * are marked read. `ownerOfCar` gives the user two unread messages: the welcome at position 1 and
 * the bound-car message at position 0. `unread()` asks the server each time, so it reflects what
 * the server marked, not what the screen shows. The `dot` extension reads an item's unread marker,
 * waiting first because holders exist only once the list is laid out. The detail screen is built
 * by hand from the intent the click queued, then destroyed before the list's title button marks
 * everything read.
 */
package com.fennelin.onestart.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.http.api.UserInfoApi
import com.fennelin.onestart.http.response.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The message list, reading one message, and marking all of them read. */
@RunWith(RobolectricTestRunner::class)
class MessageTest : ServerTest() {

    /**
     * Each call is a fresh user info request, so the count can be compared before and after each
     * screen action.
     */
    private fun unread() = (call<UserInfo> { net, cb -> net.get(owner, UserInfoApi(), cb) } as UserInfo).unread

    private fun RecyclerView.dot(position: Int): Int {
        // A holder exists only after the adapter has data and the list is laid out, so this waits
        // for it instead of failing at once.
        idleUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.view_item_msg_unread).visibility
    }

    @Test
    fun listOpensAMessageMarksItReadAndThenAllRead() {
        // the server's welcome message, then the bound-car message on top
        ownerOfCar("13900000131", "860000000000004")
        // Two unread messages on the server before any screen is opened.
        assertEquals(2, unread())
        val controller = Robolectric.buildActivity(MessageActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil { list.adapter?.itemCount == 2 }
        assertEquals(View.VISIBLE, list.dot(0))
        assertEquals("欢迎使用", list.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<TextView>(R.id.tv_item_msg_content).text.toString())

        // Opens the older welcome message; the click only queues an intent, so the detail screen
        // is built from it below.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MessageDetailActivity::class.java.name, next.component!!.className)
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java, next).setup()
        assertEquals("欢迎使用", detail.get().findViewById<TextView>(R.id.tv_msg_content).text.toString())
        assertEquals("类型:系统消息", detail.get().findViewById<TextView>(R.id.tv_msg_name).text.toString())
        // Opening the detail marks the message read; the list's dot for it turns `INVISIBLE` while
        // the newer message stays unread.
        idleUntil { list.dot(1) == View.INVISIBLE }
        assertEquals(View.VISIBLE, list.dot(0))
        assertEquals(1, unread())
        // Tears down the detail screen before the list screen acts again.
        detail.pause().stop().destroy()

        // the title's right button asks, then marks every message read
        activity.onRightClick(activity.titleBar!!)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        idleUntil { list.dot(0) == View.INVISIBLE }
        // The server count drops from 1 to 0 once the confirm dialog's button is tapped.
        assertEquals(0, unread())
        controller.pause().stop().destroy()
    }
}
