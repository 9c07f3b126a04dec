package com.fennelin.onestart.manager

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.fennelin.onestart.app.AppApplication
import com.fennelin.onestart.http.api.GetCodeApi
import com.fennelin.onestart.http.api.RegisterApi
import com.fennelin.onestart.http.api.UserInfoApi
import com.fennelin.onestart.http.model.HttpCacheManager
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.UserInfo
import com.hjq.http.EasyConfig
import com.hjq.http.listener.HttpCallback
import onestart.server.StandInServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the managers keep in the store outlives the process: a restart is AppApplication.onCreate again and new manager objects. */
@RunWith(RobolectricTestRunner::class)
class ManagerStateTest {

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

    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    /** Runs one request and answers its data, or the failure when it fails. */
    private inline fun <reified T> call(crossinline send: (HttpCallback<HttpData<T>>) -> Unit): Any? {
        var outcome: Any? = null
        var ended = false
        send(object : HttpCallback<HttpData<T>>(null) {
            override fun onSucceed(data: HttpData<T>) { outcome = data.data }
            override fun onFail(e: Exception) { outcome = e }
            override fun onEnd(call: okhttp3.Call) { ended = true }
        })
        idleUntil { ended }
        return outcome
    }

    private fun restart() = (RuntimeEnvironment.getApplication() as AppApplication).onCreate()

    @Test
    fun loginTokenIsSentAfterRestartAndDroppedAtLogout() {
        val phone = "13900000002"
        call<Any> { NetWorkManager.instance().post(owner, mapOf("scene" to "login", "telephone" to phone), GetCodeApi(), it) }
        val login = call<RegisterApi.Bean> {
            NetWorkManager.instance().post(owner, mapOf("telephone" to phone, "smsCode" to server.lastSmsCode(phone)), RegisterApi(), it)
        } as RegisterApi.Bean
        UserInfoManager.onGetToken(login)

        restart()
        assertEquals("Bearer " + login.token, EasyConfig.getInstance().headers["Authorization"])
        val user = call<UserInfo> { NetWorkManager.instance().get(owner, UserInfoApi(), it) }
        assertTrue(user is UserInfo)
        UserInfoManager.onUserLogin(user as UserInfo, phone)
        HttpCacheManager.getMmkv().encode("cached", "reply")

        restart()
        assertTrue(UserInfoManager.hasLogin())
        assertEquals(phone, UserInfoManager.USER_PHONE)

        UserInfoManager.onUserLogout("test")
        assertFalse(UserInfoManager.hasLogin())
        assertNull(HttpCacheManager.getMmkv().decodeString("cached"))
        assertEquals(phone, UserInfoManager.USER_PHONE)
        assertTrue(call<UserInfo> { NetWorkManager.instance().get(owner, UserInfoApi(), it) } is Exception)
    }

    @Test
    fun carListSelectionAndPairStateOutliveTheManagers() {
        val cars = listOf(CarBean(meid = "m1", plateNumShed = "A1", blePairState = 1), CarBean(meid = "m2", plateNumShed = "A2"))
        UserInfoManager.onRefreshCarInfo(cars, true)
        CarsInfoManager.getInstance().onCarSelected(1)
        idleUntil { CarsPairStateManager.getInstance().getPairState("m1") != null }

        restart()
        val infoAgain = CarsInfoManager()
        assertEquals(listOf("m1", "m2"), infoAgain.getCarsFromCache().map { it.meid })
        assertEquals("m2", infoAgain.curSelectedCarMeId)
        assertEquals(2, UserInfoManager.CAR_NUM)
        val pairAgain = CarsPairStateManager()
        assertEquals(true, pairAgain.getPairState("m1"))
        assertEquals(false, pairAgain.getPairState("m2"))

        // a fresh manager picks the saved car, not the first one
        infoAgain.onInitSelectedCar(infoAgain.getCarsFromCache())
        assertEquals("m2", infoAgain.curHomeSelectedBean!!.meid)
    }
}
