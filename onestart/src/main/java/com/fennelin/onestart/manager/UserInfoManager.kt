/*
 * Keeps the signed-in user's session in MMKV-backed properties and drives login, profile edits,
 * car-list refresh and logout across the other managers. onGetToken stores the token and installs
 * the Authorization header, then onUserLogin stores the user record. hasLogin is true only when
 * TOKEN, APP_TOKEN and userInfo are all present. onUserLogout tears down the session once,
 * clearing credentials, car state, the header and the HTTP cache.
 */
package com.fennelin.onestart.manager

import android.text.TextUtils
import com.hjq.http.EasyConfig
import com.tencent.mmkv.MMKV
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.http.api.RegisterApi
import com.fennelin.onestart.http.model.HttpCacheManager
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.UserInfo
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.int
import com.fennelin.onestart.utils.mmkv
import com.fennelin.onestart.utils.string
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * APP 全局获取用户信息入口
 */
object UserInfoManager {

    var TOKEN by mmkv.string()
    var APP_TOKEN by mmkv.string()
    var USER_ID by mmkv.string()

    /**
     * Kept in memory only. It stops onUserLogout from running twice and is reset by onUserLogin
     * and onUserChanged.
     */
    var logout = false

    //以属性名为 key 在 mmkv 中读写 Parcelable 的用户信息
    var userInfo: UserInfo? by mmkv.let<MMKV, ReadWriteProperty<Any, UserInfo?>> { store ->
        object : ReadWriteProperty<Any, UserInfo?> {
            override fun getValue(thisRef: Any, property: KProperty<*>): UserInfo? {
                // The key is the property name "userInfo". A fresh object is decoded on every
                // read, and null comes back when nothing is stored.
                return store.decodeParcelable(property.name, UserInfo::class.java, null)
            }

            override fun setValue(thisRef: Any, property: KProperty<*>, value: UserInfo?) {
                store.encode(property.name, value)
            }
        }
    }

    /**
     * The explicit JVM name keeps this function from clashing with the property's generated
     * getUserInfo accessor.
     */
    @JvmName("readUserInfo")
    fun getUserInfo() = userInfo

    fun hasLogin(): Boolean {
        return !TextUtils.isEmpty(TOKEN)
                && !TextUtils.isEmpty(APP_TOKEN)
                && userInfo != null
    }


    fun onGetToken(bean: RegisterApi.Bean) {
        // A null token is stored as an empty string, so hasLogin then reports false.
        val token = bean.token ?: ""
        TOKEN = token
        APP_TOKEN = "Bearer $token"
        // The header is set on the global request config so every later request carries it.
        EasyConfig.getInstance().addHeader("Authorization", APP_TOKEN)
        USER_ID = bean.userId.toString()
    }


    fun onUserLogin(user: UserInfo, phone: String) {
        this.userInfo = user
        if (phone.isNotEmpty()) {
            // An empty phone leaves the previously saved number in place.
            USER_PHONE = phone
        }

        logout = false
        AppLogUtil.i("登录成功onUserLogin---==$USER_ID")
        PushManager.instance().resumePush()
    }

    fun onUserChanged(name: String = "", gender: Int = 0) {
        // A read only yields a decoded copy, so edits must be assigned back to persist. Name ""
        // and gender 0 mean the field stays unchanged.
        if (userInfo == null) return
        val userInfo = this.userInfo
        if (name.isNotEmpty()) userInfo!!.name = name
        if (gender != 0) userInfo!!.sex = gender
        this.userInfo = userInfo

        logout = false
    }

    fun onRefreshCarInfo(resultList: List<CarBean>?, fromNet: Boolean = false) {
        /*
          更新下缓存中的车辆数据
         */
        CarsInfoManager.getInstance().refreshCacheCarsData(resultList)
        // A null or empty list sets CAR_NUM to 0, wipes the home car state and skips car
        // selection.
        if (resultList.isNullOrEmpty()) {
            //车辆列表已清空
            CAR_NUM = 0
            releaseHomeCarInfo()
            return
        }
        AppLogUtil.i("刷新用户车辆信息::size=${resultList.size} fromNet=$fromNet")
        CAR_NUM = resultList.size
        CarsInfoManager.getInstance().carsList.apply {
            clear()
            addAll(resultList)
        }
        // Only network results re-initialise pairing, mode and auto-state data.
        if (fromNet) {
            CarsPairStateManager.getInstance().init(resultList)
            CarsModeManager.getInstance().initModeStatusData(resultList)
            //更新车辆的自动状态数据
            BleAutoStateManager.getInstance().refreshData(resultList)
        }
        CarsInfoManager.getInstance().onInitSelectedCar(resultList, fromNet)
    }

    fun onUserLogout(reason: String = "") {
        AppLogUtil.e("用户退出了, logout==$logout, 原因==$reason")
        if (logout) return
        logout = true
        //推送停止
        PushManager.instance().stopPush()
        releaseUserInfo()
        //移除基础请求头的token值
        EasyConfig.getInstance().removeHeader("Authorization")
        // The in-memory HTTP cache is cleared first, then every stored entry.
        HttpCacheManager.getMmkv().clearMemoryCache()
        HttpCacheManager.getMmkv().clearAll()
    }

    private fun releaseUserInfo() {
        userInfo = null
        APP_TOKEN = ""
        TOKEN = ""
        USER_ID = ""
        //通知蓝牙连接管理用户已退出
        BleConnectManager.getInstance().onUserLogout()

        releaseHomeCarInfo()
        CarStatusManager.getInstance().clearData()
    }

    private fun releaseHomeCarInfo() {
        //清除当前车辆的蓝牙地址
        BleConnectManager.getInstance().setCurrentCarMac("")
        CarsInfoManager.getInstance().carsList.clear()
        CarsPairStateManager.getInstance().clear()
        CarsInfoManager.getInstance().curHomeSelectedBean = null
        CarsInfoManager.getInstance().curHomeCarAddress = ""
        CarsModeManager.getInstance().carModeData = null
        CarsInfoManager.getInstance().clearCacheCarsData()
    }


    /**
     * releaseUserInfo does not clear this, so the number survives logout.
     */
    var USER_PHONE by mmkv.string()


    /**
     * Only onRefreshCarInfo updates this count. Logout leaves it as it was.
     */
    var CAR_NUM by mmkv.int()



}
