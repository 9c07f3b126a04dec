package com.fennelin.onestart

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.fennelin.onestart.http.api.AddBindCarApi
import com.fennelin.onestart.http.api.GetCodeApi
import com.fennelin.onestart.http.api.RegisterApi
import com.fennelin.onestart.http.api.UserInfoApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.UserInfo
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.CarsModeManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.UserInfoManager
import com.hjq.http.EasyConfig
import com.hjq.http.listener.HttpCallback
import okhttp3.Request
import onestart.server.StandInServer
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf

/** Tests that run the app against the stand-in server on loopback, pointed at it by onestart.host as the start does. */
abstract class ServerTest {

    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StandInServer.start()
            System.setProperty("onestart.host", server.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty("onestart.host")
            server.stop()
        }
    }

    /** Each test is a new process: the car managers hold nothing in memory from the last one. */
    @Before
    fun freshProcess() {
        CarsInfoManager.getInstance().apply {
            carsList.clear()
            curHomeSelectedBean = null
            curHomeCarAddress = ""
        }
        CarsModeManager.getInstance().carModeData = null
    }

    protected val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }

    /** Runs the main looper until done, thirty seconds at most (a loaded machine is slow). */
    protected fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    /** Runs one request through the app's NetWorkManager and answers its data, or the failure when it fails. */
    protected inline fun <reified T> call(crossinline send: (NetWorkManager, HttpCallback<HttpData<T>>) -> Unit): Any? {
        var outcome: Any? = null
        var ended = false
        send(NetWorkManager.instance(), object : HttpCallback<HttpData<T>>(null) {
            override fun onSucceed(data: HttpData<T>) { outcome = data.data }
            override fun onFail(e: Exception) { outcome = e }
            override fun onEnd(call: okhttp3.Call) { ended = true }
        })
        idleUntil { ended }
        return outcome
    }

    /** The requests the app sends from now on, as its OkHttp client sends them. */
    protected fun capture(): MutableList<Request> {
        val sent = java.util.concurrent.CopyOnWriteArrayList<Request>()
        val old = EasyConfig.getInstance()
        val config = EasyConfig.with(old.client.newBuilder().addInterceptor { sent.add(it.request()); it.proceed(it.request()) }.build())
        config.setServer(old.server).setHandler(old.handler).into()
        old.headers.forEach { (key, value) -> config.addHeader(key, value) }
        return sent
    }

    /** Logs in by phone and the SMS code the server sent, as the login screen does, and stores the user. */
    protected fun login(phone: String) {
        call<Any> { net, cb -> net.post(owner, mapOf("scene" to "login", "telephone" to phone), GetCodeApi(), cb) }
        val login = call<RegisterApi.Bean> { net, cb ->
            net.post(owner, mapOf("telephone" to phone, "smsCode" to server.lastSmsCode(phone)), RegisterApi(), cb)
        } as RegisterApi.Bean
        UserInfoManager.onGetToken(login)
        UserInfoManager.onUserLogin(call<UserInfo> { net, cb -> net.get(owner, UserInfoApi(), cb) } as UserInfo, phone)
    }

    /** Logs in and binds the car with this IMEI (the stand-in server's seeded devices). */
    protected fun ownerOfCar(phone: String, imei: String) {
        login(phone)
        call<Any> { net, cb ->
            net.post(owner, mapOf("serialNo" to imei, "brandId" to "1", "serieId" to "101", "carNumber" to "粤B12345"), AddBindCarApi(), cb)
        }
    }
}
