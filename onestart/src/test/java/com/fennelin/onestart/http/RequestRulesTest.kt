/*
 * Checks the app's request pipeline against a StandInServer: POST signing, a request that cannot
 * be signed, error-code replies and cached GET answers. Each test records outgoing OkHttp requests
 * with capture(), sends one call through NetWorkManager with a callback that fills a Result, and
 * runs the main looper until onEnd fires. The signature check rebuilds the signed text from the
 * captured request and verifies it with the public half of a key pair made for each test instance.
 */
package com.fennelin.onestart.http

import android.util.Base64
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.http.api.GetCodeApi
import com.fennelin.onestart.http.api.SystemConfigApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.SystemConfigBean
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.ServerTimeManager
import com.fennelin.onestart.utils.RSAUtils
import com.hjq.http.EasyConfig
import com.hjq.http.listener.HttpCallback
import okio.Buffer
import onestart.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature

/** Requests through the app's NetWorkManager and EasyConfig (set up by AppApplication) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RequestRulesTest : ServerTest() {

    /**
     * A new 1024-bit RSA pair for each test instance; its private half goes to RSAUtils as the
     * Base64 of its PKCS#8 encoding.
     */
    private val keys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()

    /** Outcome of one request: the reply or the failure, once the main looper has delivered it. */
    class Result<T> {
        var data: HttpData<T>? = null
        var error: Exception? = null
        // Set by onEnd, which the tests take as the point where the reply or failure has already
        // been stored.
        var ended = false
    }

    private inline fun <reified T> callback(result: Result<T>) = object : HttpCallback<HttpData<T>>(null) {
        override fun onSucceed(data: HttpData<T>) { result.data = data }
        override fun onFail(e: Exception) { result.error = e }
        override fun onEnd(call: okhttp3.Call) { result.ended = true }
    }

    /**
     * Through idleUntil, this fails the test if the call has not ended within thirty seconds.
     */
    private fun await(result: Result<*>) = idleUntil { result.ended }

    @Test
    fun postIsSignedOverPathJsonMethodAndTime() {
        RSAUtils.priKeyClient = Base64.encodeToString(keys.private.encoded, Base64.NO_WRAP)
        val sent = capture()
        val result = Result<Any>()
        NetWorkManager.instance().post(owner, hashMapOf("scene" to "login", "telephone" to "13800000001"), GetCodeApi(), callback(result))
        await(result)

        assertNull(result.error)
        assertTrue(result.data!!.isRequestSuccess)
        val request = sent.single()
        // The server URL is joined directly to the API path, so that URL ends with a slash.
        assertEquals(server.url() + "http/v1/api/send-sms", request.url.toString())
        val body = Buffer().also { request.body!!.writeTo(it) }.readUtf8()
        assertEquals("13800000001", com.google.gson.JsonParser.parseString(body).asJsonObject["telephone"].asString)
        assertEquals("rsa", request.header("Content-Sign-Method"))
        // The signed text is the path, the raw JSON body, the sign method and the timestamp header
        // joined without separators, e.g. "/http/v1/api/send-sms" + body + "rsa" + timestamp.
        val signed = "/http/v1/api/send-sms" + body + "rsa" + request.header("Content-Timestamp")
        val verifier = Signature.getInstance("SHA256WithRSA").apply { initVerify(keys.public); update(signed.toByteArray()) }
        // Content-Sign holds an unwrapped Base64 SHA256withRSA signature over that text.
        assertTrue(verifier.verify(Base64.decode(request.header("Content-Sign"), Base64.NO_WRAP)))
        // the server's clock arrives with every reply
        assertTrue(ServerTimeManager.getServerTime() > 0)
    }

    @Test
    fun unsignableRequestStillGoesOutAndErrorCodeIsAFailure() {
        // A key string the signing step cannot use.
        RSAUtils.priKeyClient = "YOUR_CLIENT_PRIVATE_KEY"
        val sent = capture()
        val result = Result<Any>()
        NetWorkManager.instance().post(owner, hashMapOf("scene" to "nonsense", "telephone" to "13800000001"), GetCodeApi(), callback(result))
        await(result)

        // The request still goes out, only without the Content-Sign header.
        assertNull(sent.single().header("Content-Sign"))
        assertNull(result.data)
        // The server refuses the unknown scene with an error code, which reaches onFail with a
        // message naming the scene.
        assertTrue(result.error!!.message!!.contains("nonsense"))
    }

    @Test
    fun cachedApiAnswersFromLastGoodReplyWhenServerIsGone() {
        // A server of its own, so stopping it later leaves the class-wide server running for the
        // other tests.
        val gone = StandInServer.start()
        // Points EasyConfig's base URL at that server; the first call fetches the config reply,
        // which is stored.
        EasyConfig.getInstance().setServer(gone.url())
        val first = Result<SystemConfigBean>()
        NetWorkManager.instance().get(owner, SystemConfigApi(), callback(first))
        await(first)
        val helpUrl = first.data!!.data!!.helpCenterUrl
        assertNotNull(helpUrl)

        // With this server stopped the second call cannot reach it, yet it succeeds with the same
        // help centre URL, so the answer comes from the stored reply.
        gone.stop()
        val second = Result<SystemConfigBean>()
        NetWorkManager.instance().get(owner, SystemConfigApi(), callback(second))
        await(second)
        assertNull(second.error)
        assertEquals(helpUrl, second.data!!.data!!.helpCenterUrl)
    }
}
