/*
 * Builds the intent WeChat sends back by writing an OpenSDK response into a bundle and sending it
 * through MMessageActV2 to this app, then launches WXEntryActivity with it. For each response type
 * and error code, the latest toast and isFinishing show what the entry did.
 */
package com.fennelin.onestart.wxapi

import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The WeChat entry: WeChat's answer to a share arrives as an intent, the screen tells the result and closes. */
@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {

    /**
     * A getter, so the current application is read on every use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The intent WeChat sends back with this response, made by the SDK's own sender. */
    private fun answer(resp: BaseResp, code: Int): Intent {
        // errCode is set before toBundle so that it is written into the bundle.
        resp.errCode = code
        val bundle = Bundle().also { resp.toBundle(it) }
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // send starts an activity in targetPkgName. Robolectric records the start instead of
        // running it, and nextStartedActivity hands the intent back.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            this.bundle = bundle
        })
        return shadowOf(app).nextStartedActivity
    }

    /**
     * The entry activity handles the intent during setup, so the toast and finish state can be
     * checked right after.
     */
    private fun entry(intent: Intent) = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()

    @Test
    fun shareSucceededIsToldAndTheEntryCloses() {
        val activity = entry(answer(SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelAndFailureAreToldAndCloseButOtherResponsesStay() {
        val cancelled = entry(answer(SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL))
        assertEquals("用户取消分享", ShadowToast.getTextOfLatestToast())
        assertTrue(cancelled.isFinishing)

        val failed = entry(answer(SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_SENT_FAILED))
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())
        assertTrue(failed.isFinishing)

        // The reset makes the toast count below cover only the login response.
        ShadowToast.reset()
        // A SendAuth response, unlike a share response, shows no toast and leaves the entry open.
        val login = entry(answer(SendAuth.Resp(), BaseResp.ErrCode.ERR_OK))
        assertEquals(0, ShadowToast.shownToastCount())
        assertFalse(login.isFinishing)
    }
}
