/*
 * Hosts a two-page home screen: a bottom navigation list and a ViewPager holding a control
 * fragment and a user-info fragment, kept in step through switchFragment99 and
 * onNavigationItemSelected. initData builds the pages, applies the requested start page through
 * onNewIntent, and subscribes to app-wide car events. The car-removal event only sets a flag, and
 * onResume later consumes it to refresh the car list through the user fragment. Bluetooth
 * permission success is passed to the control fragment. Back presses return to page 0 first, and a
 * second quick press on page 0 ends the process.
 */
package com.fennelin.onestart.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.jpush.android.api.JPushInterface

import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.base.bean.event.AddCarFinishEvent
import com.hjq.base.bean.event.HomeCarSwitchEvent
import com.hjq.base.bean.event.RemoveCarFinishEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.app.AppApplication
import com.fennelin.onestart.app.AppFragment
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.http.api.SystemConfigApi
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.manager.ActivityManager
import com.fennelin.onestart.manager.ApiRequestManager
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.PushManager
import com.fennelin.onestart.other.DoubleClickHelper
import com.fennelin.onestart.ui.adapter.NavigationAdapter
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.fennelin.onestart.ui.fragment.ControlFragment
import com.fennelin.onestart.ui.fragment.HomeFragment
import com.fennelin.onestart.ui.fragment.UserInfoFragment
import com.fennelin.onestart.utils.AppLogUtil

import com.fennelin.onestart.R

import com.fennelin.onestart.config.SystemConfigManager
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.SystemConfigBean

import java.io.IOException
import java.util.Locale

import kotlinx.coroutines.Dispatchers

import okhttp3.Call

/**
 *    desc   : 首页界面：控制页和我的界面
 */
class HomeActivity : AppActivity(), NavigationAdapter.OnNavigationListener {

    companion object {
        /**
         * JvmOverloads lets Java callers omit fragmentClass, which defaults to HomeFragment; the
         * class travels as the serializable extra "fragmentClass", which onNewIntent maps to a
         * page index, and an index of -1 is ignored by switchFragment99.
         */
        @JvmOverloads
        fun start(context: Context, fragmentClass: Class<out AppFragment<*>?> = HomeFragment::class.java) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("fragmentClass", fragmentClass)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Stays null until initData runs, so an onNewIntent call before then leaves the page
     * unchanged.
     */
    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null
    private var navigationAdapter: NavigationAdapter? = null

    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_home_pager) }
    private val navigationView: RecyclerView? by lazy { findViewById(R.id.rv_home_navigation) }

    /** 当前选中的车辆ID */
    private var curSelectedCarMeId:String = ""

    // 是否要刷新选中车辆数据
    private var isRefreshSelectedCar = false

    /**
     * Both are created in initData and kept so permission results and car-list refreshes can be
     * routed to them directly; they are null before that.
     */
    private var controlFragment:ControlFragment? = null
    private var userFragment:UserInfoFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.home_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogUtil.i("----HomeActivity----onCreate()")
    }

    /**
     * Tab order must match the page order added in initData (control, then me), because a tab
     * position is used directly as the ViewPager index.
     */
    override fun initView() {

        val tabAdapter = NavigationAdapter(this)
        tabAdapter.addItem(NavigationAdapter.MenuItem(
            tabAdapter.getString(R.string.home_nav_control), ContextCompat.getDrawable(this, R.drawable.home_message_selector)
        ))
        tabAdapter.addItem(NavigationAdapter.MenuItem(
            tabAdapter.getString(R.string.home_nav_me), ContextCompat.getDrawable(this, R.drawable.home_me_selector)
        ))
        tabAdapter.setOnNavigationListener(this)
        navigationView?.adapter = tabAdapter
        navigationAdapter = tabAdapter
    }

    override fun initData() {
        userFragment = UserInfoFragment.newInstance()
        controlFragment = ControlFragment.newInstance()

        val pageAdapter = FragmentPagerAdapter<AppFragment<*>>(this)
        // Adding order fixes the page indexes: control is 0 and user info is 1, and onBackPressed
        // treats 0 as the home page.
        pageAdapter.addFragment(controlFragment!!)
        pageAdapter.addFragment(userFragment!!)
        viewPager?.adapter = pageAdapter
        pagerAdapter = pageAdapter

        viewPager?.offscreenPageLimit = 3
        // Called by hand so the launching intent's page is applied; it must come after
        // pagerAdapter is assigned, since onNewIntent does nothing while that is null.
        onNewIntent(intent)

        //当前选中车辆信息
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
            .observeEvent<HomeCarSwitchEvent>(this, HomeCarSwitchEvent::class.java.name, Lifecycle.State.CREATED, Dispatchers.Main.immediate, false) {
                AppLogUtil.i("-----HomeActivity 收到首页车辆切换通知-----------")
                curSelectedCarMeId = it.meId
            }

        //添加车辆成功，是否需要获取当前选中车辆信息？是否需要刷新车辆列表
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
            .observeEvent<AddCarFinishEvent>(this, AddCarFinishEvent::class.java.name, Lifecycle.State.CREATED, Dispatchers.Main.immediate, false) {
                AppLogUtil.i("-----HomeActivity 收到添加车辆成功通知-----------${!CarsInfoManager.getInstance().hasSelectedCar()}")
                // The add-car Bluetooth state is cleared first, then the manager is pointed at the
                // selected car's MAC, or at an empty MAC when no car is selected.
                BleConnectManager.getInstance().resetAddCarBleState()

                CarsInfoManager.getInstance().curHomeSelectedBean?.let {
                    BleConnectManager.getInstance().setCurrentCarMac(it.bleMac)
                } ?: let {
                    BleConnectManager.getInstance().setCurrentCarMac("")//重置蓝牙连接数据
                }

                // The car list is re-fetched only when no car is selected yet; if a car is already
                // selected, adding another leaves the selection alone.
                if (!CarsInfoManager.getInstance().hasSelectedCar() && userFragment!=null){
                    userFragment?.requestCarsInfo()
                }
            }

        // 移除车辆成功
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
            .observeEvent<RemoveCarFinishEvent>(this, RemoveCarFinishEvent::class.java.name, Lifecycle.State.CREATED, Dispatchers.Main.immediate, false) {
                AppLogUtil.i("-----HomeActivity 收到移除车辆成功通知-----------")
                // 移除了当前选中的车辆
                val curHomeSelectedBean: CarBean? = CarsInfoManager.getInstance().curHomeSelectedBean
                // Removing a car other than the selected one is ignored; removing the selected one
                // does not refresh here but sets the flag, so the refresh runs on the next
                // onResume.
                if (curHomeSelectedBean != null && curHomeSelectedBean.meid == it.meId){
                    isRefreshSelectedCar = true
                }
            }

        // Startup requests: system configuration, app version check, notification permission
        // prompt, and resuming push.
        requestSystemConfig()
        ApiRequestManager.instance().requestAppVersion(this, this, {})

        requestPermission(this)
        PushManager.instance().resumePush()
    }

    fun requestBluetoothPermission(){
        BleConnectManager.getInstance().initSDK(this)
    }

    /**
     * Passes the result on to the control fragment; if initData has not run yet, the fragment is
     * null and nothing is forwarded.
     */
    override fun onRequestBlePermissionsSuccess() {
        super.onRequestBlePermissionsSuccess()

        controlFragment?.onRequestBlePermissionsSuccess()
    }

    override fun onResume() {
        super.onResume()
        AppLogUtil.i("执行HomeActivity----onResume(), isRefreshSelectedCar=$isRefreshSelectedCar")
        // The flag is cleared before the request, so two removals of the selected car before a
        // resume still produce only one refresh.
        if (isRefreshSelectedCar){
            isRefreshSelectedCar = false
            AppLogUtil.i("-----HomeActivity 刷新当前选中车辆信息-----------")
            userFragment?.requestCarsInfo()
        }
    }

    /**
     * 申请通知权限
     */
    private fun requestPermission(activity:Activity) {
        // 如果当前没有权限，就跳转到系统设置界面
        if (JPushInterface.isNotificationEnabled(activity) == 0){
            // Cancel adds no action of its own, so while notifications stay off the prompt appears
            // each time initData runs.
            MessageDialog.Builder(this)
                .setTitle("通知权限未打开，是否前去打开?")
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // 跳转到系统的通知设置界面
                        JPushInterface.goToAppNotificationSettings(activity)
                    }

                    override fun onCancel(dialog: BaseDialog?) {

                    }
                }).show()
        }
    }

    private fun requestSystemConfig(){
        NetWorkManager.instance().get(this, SystemConfigApi(), object :
            HttpCallback<HttpData<SystemConfigBean>>(this){
            override fun onSucceed(result: HttpData<SystemConfigBean>) {
                // A response without data returns early, and SystemConfigManager is not called.
                val data = result.data?:return
                /** 保存app设置配置 */
                SystemConfigManager.onSettingInfo(data)
            }

            // Failure is only logged; no retry is made.
            override fun onFail(e: java.lang.Exception?) {
                AppLogUtil.e("请求失败==$e")
            }

            override fun onEnd(call: Call) {

            }

            override fun onStart(call: Call) {

            }
        })

    }

    /**
     * Reverse-geocodes one coordinate with the Chinese locale, asking for at most one match.
     * Results go to callback: true with the joined address lines, false with "address null" when
     * nothing matched, or false with the exception text on IOException. getFromLocation blocks, so
     * the callback runs on the caller's thread before this method returns.
     */
    fun getAddress(
        latitude: Double,
        longitude: Double,
        callback:(isSuccess:Boolean,address:String) -> Unit
    ){
        val sb = StringBuilder()
        val geocoder = Geocoder(AppApplication.instance(), Locale.CHINA)
        try {
            val addresses = geocoder.getFromLocation(latitude, longitude, 1)

            val address: Address? = if (addresses != null && addresses.size > 0) {
                addresses[0]//我们应该得到的是最顶上的那条，即精确的结果
            } else {
                null
            }
            if (address != null) {
                //Xx省Xx市Xx区Xx道Xx号
                for (i in 0..address.maxAddressLineIndex) {
                    sb.append(address.getAddressLine(i))
                }
                AppLogUtil.i("address.toString() : $address")
                callback.invoke(true, sb.toString())
            } else {
                callback.invoke(false, "address null")
            }
        } catch (e: IOException) {
            e.printStackTrace()
            callback.invoke(false, e.toString())
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The "fragmentClass" extra is mapped to a page index through pagerAdapter; an unknown
        // class yields an index that switchFragment99 drops.
        pagerAdapter?.let {
            switchFragment99(it.getFragmentIndex(getSerializable("fragmentClass")))
        }
    }

    /**
     * Saves the visible page so onRestoreInstanceState can return to it after the activity is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewPager?.let {
            outState.putInt("fragmentIndex", it.currentItem)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent, so the control page is chosen in that case.
        switchFragment99(savedInstanceState.getInt("fragmentIndex"))
    }

    fun switchFragment99(fragmentIndex:Int){
        // Returns early so an unmatched fragment class leaves the current page and tab as they
        // are.
        if (fragmentIndex == -1) {// -1 的判断不能少
            return
        }
        // Sets the pager and the tab highlight together so both show the same page; any index
        // outside 0 to 3 changes nothing.
        if (fragmentIndex == 0 || fragmentIndex == 1 || fragmentIndex == 2 || fragmentIndex == 3){
            viewPager?.currentItem = fragmentIndex
            navigationAdapter?.setSelectedPosition(fragmentIndex)
        }
    }

    override fun onNavigationItemSelected(position: Int): Boolean {
        // Positions 0 to 3 move the pager and return true to accept the tap; any other position
        // returns false and leaves the page unchanged.
        if (position == 0 || position == 1 || position == 2 || position == 3){
            viewPager?.currentItem = position
            return true
        }
        return false
    }

    /**
     * Keeps the base status-bar setup and only sets the navigation bar color to white.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
                .navigationBarColor(R.color.white)
    }

    override fun onBackPressed() {
        // From any page other than 0, back returns to page 0 instead of leaving; on page 0 the
        // first press only shows a hint, and a second quick press, as judged by DoubleClickHelper,
        // exits.
        if (viewPager?.currentItem != 0) {
            // 如果不是回到首页Fragment就执行回退操作
            switchFragment99(0)
            return
        }

        if (!DoubleClickHelper.isOnDoubleClick()) {
            toast(R.string.home_exit_hint)
            return
        }
        // 移动到上一个任务栈，避免侧滑引起的不良反应
        moveTaskToBack(false)
        // The 300 ms delay gives moveTaskToBack time to take effect before every activity is
        // finished and the process is ended.
        postDelayed({
            // 进行内存优化，销毁掉所有的界面
            ActivityManager.getInstance().finishAllActivities()
            // 销毁进程（注意：调用此 API 可能导致当前 Activity onDestroy 方法无法正常执行）
            System.exit(0)
        }, 300)
    }

    /**
     * Clears both adapters and the navigation listener so the views and the adapter no longer
     * point back at this activity once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppLogUtil.i("HomeActivity被销毁了")
        if (viewPager != null) { viewPager!!.adapter = null }
        if (navigationView != null) { navigationView!!.adapter = null }
        if (navigationAdapter != null) { navigationAdapter!!.setOnNavigationListener(null) }
    }
}
