/*
 * Checks that login, the car list, the selected car and pairing state survive a simulated restart.
 * The restart reruns AppApplication.onCreate and builds new manager objects that must reload from
 * the persistent store. Logout clears the login and the HTTP cache but keeps the last phone
 * number, and the user info request fails afterwards. Car state is seeded through
 * UserInfoManager.onRefreshCarInfo and read back through new CarsInfoManager and
 * CarsPairStateManager instances.
 */
package com.fennelin.onestart.manager

import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.app.AppApplication
import com.fennelin.onestart.http.api.GetCodeApi
import com.fennelin.onestart.http.api.RegisterApi
import com.fennelin.onestart.http.api.UserInfoApi
import com.fennelin.onestart.http.model.HttpCacheManager
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.UserInfo
import com.hjq.http.EasyConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the managers keep in the store outlives the process: a restart is AppApplication.onCreate again and new manager objects. */
@RunWith(RobolectricTestRunner::class)
class ManagerStateTest : ServerTest() {

    /**
     * Reruns onCreate on the same application object, rebuilding app-wide set-up such as
     * EasyConfig from what is stored.
     */
    private fun restart() = (RuntimeEnvironment.getApplication() as AppApplication).onCreate()

    @Test
    fun loginTokenIsSentAfterRestartAndDroppedAtLogout() {
        val phone = "13900000002"
        call<Any> { net, cb -> net.post(owner, mapOf("scene" to "login", "telephone" to phone), GetCodeApi(), cb) }
        val login = call<RegisterApi.Bean> { net, cb ->
            net.post(owner, mapOf("telephone" to phone, "smsCode" to server.lastSmsCode(phone)), RegisterApi(), cb)
        } as RegisterApi.Bean
        UserInfoManager.onGetToken(login)

        restart()
        // After the restart, the token from login is sent as a Bearer Authorization header.
        assertEquals("Bearer " + login.token, EasyConfig.getInstance().headers["Authorization"])
        val user = call<UserInfo> { net, cb -> net.get(owner, UserInfoApi(), cb) }
        assertTrue(user is UserInfo)
        UserInfoManager.onUserLogin(user as UserInfo, phone)
        // An entry put in the HTTP cache, so the test can show that logout empties it.
        HttpCacheManager.getMmkv().encode("cached", "reply")

        restart()
        assertTrue(UserInfoManager.hasLogin())
        assertEquals(phone, UserInfoManager.USER_PHONE)

        UserInfoManager.onUserLogout("test")
        assertFalse(UserInfoManager.hasLogin())
        assertNull(HttpCacheManager.getMmkv().decodeString("cached"))
        // The phone number is kept through logout.
        assertEquals(phone, UserInfoManager.USER_PHONE)
        // With the token gone, the user info request now ends in failure.
        assertTrue(call<UserInfo> { net, cb -> net.get(owner, UserInfoApi(), cb) } is Exception)
    }

    @Test
    fun carListSelectionAndPairStateOutliveTheManagers() {
        val cars = listOf(CarBean(meid = "m1", plateNumShed = "A1", blePairState = 1), CarBean(meid = "m2", plateNumShed = "A2"))
        UserInfoManager.onRefreshCarInfo(cars, true)
        CarsInfoManager.getInstance().onCarSelected(1)
        // The pair state is saved only after the main looper runs, so the test waits for m1's
        // entry before restarting.
        idleUntil { CarsPairStateManager.getInstance().getPairState("m1") != null }

        restart()
        val infoAgain = CarsInfoManager()
        assertEquals(listOf("m1", "m2"), infoAgain.getCarsFromCache().map { it.meid })
        // onCarSelected(1) picked the second car by index, and that choice is reloaded.
        assertEquals("m2", infoAgain.curSelectedCarMeId)
        assertEquals(2, UserInfoManager.CAR_NUM)
        val pairAgain = CarsPairStateManager()
        assertEquals(true, pairAgain.getPairState("m1"))
        // m2 was built without blePairState and reads back false, not null.
        assertEquals(false, pairAgain.getPairState("m2"))

        // a fresh manager picks the saved car, not the first one
        infoAgain.onInitSelectedCar(infoAgain.getCarsFromCache())
        assertEquals("m2", infoAgain.curHomeSelectedBean!!.meid)
    }

    @Test
    fun unbindingBeforeTheListLoadsKeepsTheOtherCachedCars() {
        UserInfoManager.onRefreshCarInfo(listOf(CarBean(meid = "m1"), CarBean(meid = "m2")), true)
        val fresh = CarsInfoManager()
        // This manager has loaded no list into memory, yet unbinding m1 must still leave m2 in the
        // cache.
        fresh.unBindCar("m1")
        assertEquals(listOf("m2"), fresh.getCarsFromCache().map { it.meid })
    }
}
