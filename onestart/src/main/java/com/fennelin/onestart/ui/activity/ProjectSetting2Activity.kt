/*
 * Lets the user choose, for each car, how unlocking, locking, window raising, window lowering and
 * trunk opening are triggered, then saves those choices. The car list from initData fills the
 * spinner, and each selection reads that car's stored settings and highlights one button in each
 * of five groups. A click highlights a button and stores its converted value in a cur* field. Save
 * checks that every group has a highlight, then posts the five values with the page code and the
 * car id. A successful save makes page release post a window refresh event.
 */
package com.fennelin.onestart.ui.activity

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.hjq.base.bean.event.NotifyCarWindowRefresh
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.CarBleConfigApi
import com.fennelin.onestart.http.api.CarBleConfigReadApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.BleDistanceBean
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.manager.ApiRequestManager
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.utils.AppLogUtil
import okhttp3.Call
import java.util.ArrayList
import java.util.HashMap

class ProjectSetting2Activity : AppActivity() {

    /**
     * Filled from "bundle_key_code" and sent as verifyCode with every save; when it is null or
     * empty the page finishes at once.
     */
    private var intentPageCode: String? = ""

    /**
     * Returning true after finish() reports the page as intercepted; otherwise the base class
     * decides.
     */
    override fun interceptPageData(): Boolean {
        intentPageCode = getString("bundle_key_code")
        if (intentPageCode.isNullOrEmpty()) {
            finish()
            return true
        }
        return super.interceptPageData()
    }

    /**
     * Views are looked up on first use. initView force-unwraps each one, so a layout without one
     * of these ids throws there.
     */
    private val btnOpenDoorOnce: ShapeButton? by lazy { findViewById(R.id.btn_door_open_once) }
    private val btnOpenDoorTwice: ShapeButton? by lazy { findViewById(R.id.btn_door_open_twice) }
    private val btnOpenDoorThree: ShapeButton? by lazy { findViewById(R.id.btn_door_open_three) }

    private val btnDoorLongPress: ShapeButton? by lazy { findViewById(R.id.btn_door_long_press) }
    private val btnDoorOnce: ShapeButton? by lazy { findViewById(R.id.btn_door_once) }
    private val btnDoorTwice: ShapeButton? by lazy { findViewById(R.id.btn_door_twice) }
    private val btnDoorThree: ShapeButton? by lazy { findViewById(R.id.btn_door_three) }

    private val btnWindowUpLongPress: ShapeButton? by lazy { findViewById(R.id.btn_window_up_long_press) }
    private val btnWindowUpNone: ShapeButton? by lazy { findViewById(R.id.btn_window_up_none) }

    private val btnWindowDownLongPress: ShapeButton? by lazy { findViewById(R.id.btn_window_down_long_press) }
    private val btnWindowDownNone: ShapeButton? by lazy { findViewById(R.id.btn_window_down_none) }

    private val btnTrunkOnce: ShapeButton? by lazy { findViewById(R.id.btn_trunk_once) }
    private val btnTrunkTwice: ShapeButton? by lazy { findViewById(R.id.btn_trunk_twice) }
    private val btnTrunkThree: ShapeButton? by lazy { findViewById(R.id.btn_trunk_three) }
    private val btnTrunkLongPress: ShapeButton? by lazy { findViewById(R.id.btn_trunk_long_press) }

    private val btnSave: ShapeButton? by lazy { findViewById(R.id.btn_project_set_save) }

    //车辆Spinner选择框
    private val mSpinner: Spinner? by lazy { findViewById(R.id.cars_spinner) }
    /**
     * Created on the first non-empty car list and reused for later loads.
     */
    private var spinnerAdapter: ArrayAdapter<String>? = null
    /**
     * Kept in the same order as currentSpinnerData, so a spinner position indexes straight into
     * this list to get the car's meid.
     */
    private val realSpinnerData = ArrayList<CarBean>()//从服务端拿回真实数据
    private val currentSpinnerData = ArrayList<String>() //当前界面UI spinner 上展示的数据
    /**
     * Set only after a configuration read succeeds. While it is empty, no car has loaded yet: the
     * first selection always reads, and a failed read closes the page.
     */
    var selectedSpinnerMeId = ""//当前选中的Spinner里的元素数据
    /**
     * Position of the car whose settings are on screen; failed reads put the spinner back here.
     */
    var curSpinnerPosition = 0//当前选中的Spinner位置

    //设置界面的参数value值
    var curUnLockStatus = 0
    /**
     * Like curUnLockStatus, these hold server values, not button positions. Clicks fill them
     * through indexToValue, a successful read fills them from the reply, and requestSetDistance
     * sends them unchanged.
     */
    var curCloseLockStatus = 0
    var curWindowUpStatus = 0
    var curWindowDownStatus = 0
    var curTrunkStatus = 0

    //是否需要通知开关车窗画面进行刷新
    var isNotifyRefreshCarWindowStatus = false

    /**
     * The order of each add sets the button index used by onClick and indexToValue, so reordering
     * changes which value a button saves. The trunk list puts long press first, while the lock
     * list puts it last.
     */
    override fun initView() {

        //三个开门方式
        doorOpenBtnList.add(btnOpenDoorOnce!!)
        doorOpenBtnList.add(btnOpenDoorTwice!!)
        doorOpenBtnList.add(btnOpenDoorThree!!)

        //四个关车门方式
        doorButtonList.add(btnDoorOnce!!)
        doorButtonList.add(btnDoorTwice!!)
        doorButtonList.add(btnDoorThree!!)
        doorButtonList.add(btnDoorLongPress!!)

        //车窗方式的控制“升起”方式
        windowUpBtnList.add(btnWindowUpLongPress!!)
        windowUpBtnList.add(btnWindowUpNone!!)

        //车窗方式的控制“降下”方式
        windowDownBtnList.add(btnWindowDownLongPress!!)
        windowDownBtnList.add(btnWindowDownNone!!)

        //四个后备箱开启方式
        trunkButtonList.add(btnTrunkLongPress!!)
        trunkButtonList.add(btnTrunkOnce!!)
        trunkButtonList.add(btnTrunkTwice!!)
        trunkButtonList.add(btnTrunkThree!!)


        //需要添加监听的按钮
        setOnClickListener(
            btnOpenDoorOnce, btnOpenDoorTwice, btnOpenDoorThree,
            btnDoorLongPress, btnDoorOnce, btnDoorTwice, btnDoorThree,
            btnWindowUpLongPress, btnWindowUpNone, btnWindowDownLongPress, btnWindowDownNone,
            btnTrunkLongPress, btnTrunkOnce, btnTrunkTwice, btnTrunkThree,
            btnSave
        )
    }

    override fun initData() {
        // Only a non-empty car list fills the spinner; a null or empty list leaves it untouched
        // and no settings are read.
        ApiRequestManager.instance().readMyCarsInfo(this, this) { typeData: List<CarBean>? ->
            if (!typeData.isNullOrEmpty()) {
                loadSpinnerList(typeData)
            }
        }
    }

    /**
     * Each option button passes its group tag, its group list and its position in that list.
     * needRequest true makes commonSelectedGroup also store the converted value. Save only
     * validates and posts.
     */
    override fun onClick(view: View) {
        super.onClick(view)

        if (view == btnOpenDoorOnce) {
            commonSelectedGroup(tag_unlockMode, doorOpenBtnList, 0, true)
        } else if (view == btnOpenDoorTwice) {
            commonSelectedGroup(tag_unlockMode, doorOpenBtnList, 1, true)
        } else if (view == btnOpenDoorThree) {
            commonSelectedGroup(tag_unlockMode, doorOpenBtnList, 2, true)
        } else if (view == btnDoorOnce) {
            commonSelectedGroup(tag_closeLockMode, doorButtonList, 0, true)
        } else if (view == btnDoorTwice) {
            commonSelectedGroup(tag_closeLockMode, doorButtonList, 1, true)
        } else if (view == btnDoorThree) {
            commonSelectedGroup(tag_closeLockMode, doorButtonList, 2, true)
        } else if (view == btnDoorLongPress) {
            commonSelectedGroup(tag_closeLockMode, doorButtonList, 3, true)
        } else if (view == btnWindowUpLongPress) {
            commonSelectedGroup(tag_upWindow, windowUpBtnList, 0, true)
        } else if (view == btnWindowUpNone) {
            commonSelectedGroup(tag_upWindow, windowUpBtnList, 1, true)
        } else if (view == btnWindowDownLongPress) {
            commonSelectedGroup(tag_downWindow, windowDownBtnList, 0, true)
        } else if (view == btnWindowDownNone) {
            commonSelectedGroup(tag_downWindow, windowDownBtnList, 1, true)
        } else if (view == btnTrunkLongPress) {
            commonSelectedGroup(tag_openTrunkMode, trunkButtonList, 0, true)
        } else if (view == btnTrunkOnce) {
            commonSelectedGroup(tag_openTrunkMode, trunkButtonList, 1, true)
        } else if (view == btnTrunkTwice) {
            commonSelectedGroup(tag_openTrunkMode, trunkButtonList, 2, true)
        } else if (view == btnTrunkThree) {
            commonSelectedGroup(tag_openTrunkMode, trunkButtonList, 3, true)
        } else if (view == btnSave) {
            requestSetDistance()
        }
    }

    //====================UI 选中状态 Start======================================
    val doorOpenBtnList = ArrayList<ShapeButton>()

    /**
     * Each list is one group where at most one button is selected at a time. That selected flag is
     * what the isChoose checks read.
     */
    val doorButtonList = ArrayList<ShapeButton>()

    val windowUpBtnList = ArrayList<ShapeButton>()

    val windowDownBtnList = ArrayList<ShapeButton>()

    val trunkButtonList = ArrayList<ShapeButton>()

    /**
     * 索引转为参数值
     */
    private fun indexToValue(tag: Int, index: Int): Int {
        // Maps a button position to the value sent to the server. For example, trunk position 0
        // (long press) gives 9 and position 1 gives 1, while window position 1 gives -1. Unknown
        // tags or positions give 0.
        if (tag == tag_unlockMode) {
            return when (index) {
                0 -> 1
                1 -> 2
                2 -> 3
                // The unlock group has three buttons, so a click never reaches position 3 here.
                3 -> 9
                else -> 0
            }
        } else if (tag == tag_closeLockMode) {   //position:0,1,2,3 ==> value:1,2,3,9
            return when (index) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 9
                else -> 0
            }
        } else if (tag == tag_upWindow) {
            return when (index) {
                0 -> 9
                1 -> -1
                else -> 0
            }
        } else if (tag == tag_downWindow) {
            return when (index) {
                0 -> 9
                1 -> -1
                else -> 0
            }
        } else if (tag == tag_openTrunkMode) {
            return when (index) {
                0 -> 9
                1 -> 1
                2 -> 2
                3 -> 3
                else -> 0
            }
        }
        return 0
    }

    /**
     * 参数值转为索引
     */
    fun valueToIndex(tag: Int, value: Int): Int {
        // Inverse of indexToValue for each tag. Example: lock value 9 gives 3, the long-press
        // button. Any unlisted value, including the 0 a missing field defaults to, returns -1,
        // which commonSelectedGroup treats as out of range and uses to clear the group.
        if (tag == tag_unlockMode) {
            if (value == 1) return 0
            if (value == 2) return 1
            if (value == 3) return 2
            if (value == 9) return 3
        } else if (tag == tag_closeLockMode) {   //position:0,1,2,3 ==> value:1,2,3,9
            if (value == 1) return 0
            if (value == 2) return 1
            if (value == 3) return 2
            if (value == 9) return 3
        } else if (tag == tag_upWindow) {
            if (value == -1) return 1
            if (value == 9) return 0
        } else if (tag == tag_downWindow) {
            if (value == -1) return 1
            if (value == 9) return 0
        } else if (tag == tag_openTrunkMode) {
            if (value == 1) return 1
            if (value == 2) return 2
            if (value == 3) return 3
            if (value == 9) return 0
        }
        return -1 //无对应索引
    }

    /**
     * Group identifiers passed between onClick, commonSelectedGroup, indexToValue and
     * valueToIndex. They are only compared with each other here.
     */
    val tag_unlockMode = 1  //开锁方式
    val tag_closeLockMode = 2//关锁方式
    val tag_downWindow = 3 //我的“控制下降”
    val tag_upWindow = 4 //我的“控制升起”
    val tag_openTrunkMode = 5//后备箱开启方式

    /**
     * The range check runs before the empty check, so a bad index clears every highlight in the
     * group. In the two-button window groups, positions 2 and 3 pass the check but match no
     * button, so nothing is highlighted.
     */
    private fun commonSelectedGroup(tag: Int, btnList: ArrayList<ShapeButton>, index: Int = 0, needRequest: Boolean = false) {
        if (index < 0 || index > 3) { //下标不对，先全不高亮，再返回
            AppLogUtil.e("commonSelectedGroup----下标不对")
            for (btn in btnList) {
                btn.isSelected = false
            }
            return
        }
        if (btnList.isEmpty()) {
            return
        }
        // Selects the button at index and clears all the others, keeping one highlight per group.
        var i = 0
        for (btn in btnList) {
            btn.isSelected = index == i
            i++
        }
        // Only clicks pass true. After a read, the cur* fields already hold the server values and
        // are left untouched.
        if (needRequest) {
            if (tag == tag_unlockMode) {
                curUnLockStatus = indexToValue(tag, index)
            } else if (tag == tag_closeLockMode) {
                curCloseLockStatus = indexToValue(tag, index)
            } else if (tag == tag_upWindow) {
                curWindowUpStatus = indexToValue(tag, index)
            } else if (tag == tag_downWindow) {
                curWindowDownStatus = indexToValue(tag, index)
            } else if (tag == tag_openTrunkMode) {
                curTrunkStatus = indexToValue(tag, index)
            }
        }
    }

    //================UI 选中状态 End===========================================

    /**
     * 填充Spinner数据
     */
    private fun loadSpinnerList(typeData: List<CarBean>) {
        // Both lists are rebuilt from the same input in the same order so their positions line up.
        realSpinnerData.run {
            clear()
            addAll(typeData)
        }
        currentSpinnerData.run {
            clear()
            for (bean in typeData) {
                // Calling toString() on a null plate value gives the text "null" instead of
                // throwing.
                add(bean.plateNumShed.toString())
            }
        }
        // The listener and default selection are installed only on the first load; later loads
        // only refresh the adapter's contents.
        if (spinnerAdapter == null) {
            spinnerAdapter = ArrayAdapter(
                this,
                R.layout.custom_spinner_item,
                currentSpinnerData
            )
            spinnerAdapter!!.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
            mSpinner?.adapter = spinnerAdapter

            mSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val selectMeid = realSpinnerData[position].meid
                    AppLogUtil.i("requestReadDistance=====curSpinnerPosition==$curSpinnerPosition, position==$position")
                    // A read is skipped only when the same position is reselected after a car has
                    // loaded. So rolling the spinner back to curSpinnerPosition after a failure
                    // fires this listener without starting another read.
                    if (curSpinnerPosition != position || selectedSpinnerMeId.isEmpty()) {
                        requestReadDistance(position, selectMeid.toString())
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    // Keeps the spinner visible when its selection becomes empty.
                    parent.visibility = View.VISIBLE
                }
            }
            // While selectedSpinnerMeId is still empty, the selection callback this triggers reads
            // the settings even when the default position is 0.
            mSpinner?.setSelection(getDefaultSelectedPosition(typeData), true)
        } else {
            spinnerAdapter!!.clear()
            spinnerAdapter!!.addAll(currentSpinnerData)
            spinnerAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Returns the index of the car whose meid matches the car selected on the home page, or 0 when
     * there is no such car or no match. Example: if the home car is the third entry, the result is
     * 2.
     */
    private fun getDefaultSelectedPosition(typeData: List<CarBean>): Int {
        //默认选中首页当前选中的车辆
        val bindingCarInfoBean = CarsInfoManager.getInstance().curHomeSelectedBean ?: return 0
        var i = 0
        for (bean in typeData) {
            if (bindingCarInfoBean.meid == bean.meid) {
                return i
            }
            i++
        }
        return 0
    }

    /**
     * Used to roll the spinner back after a failed read.
     */
    fun setSpinnerPosition(position: Int) {
        mSpinner?.setSelection(position)
    }

    /**
     * Each isChoose check is true when any button in its group is highlighted; Save needs all five
     * to pass.
     */
    private fun isChooseUnLock(): Boolean { //三个开门方式的任意一个不选中吗？有选中就ok
        for (btn in doorOpenBtnList) {
            if (btn.isSelected) return true
        }
        return false
    }

    private fun isChooseCloseLock(): Boolean {//选中四个关门方式的一个吗？
        for (btn in doorButtonList) {
            if (btn.isSelected) return true
        }
        return false
    }

    private fun isChooseWindowUp(): Boolean {
        for (btn in windowUpBtnList) {
            if (btn.isSelected) return true
        }
        return false
    }

    private fun isChooseWindowDown(): Boolean {
        for (btn in windowDownBtnList) {
            if (btn.isSelected) return true
        }
        return false
    }

    private fun isChooseTrunk(): Boolean {
        for (btn in trunkButtonList) {
            if (btn.isSelected) return true
        }
        return false
    }

    /**
     * 设置提交 ================Start===============
     */
    private fun requestSetDistance() {
        // Groups are checked in screen order, and only the first group without a choice is
        // reported.
        if (!isChooseUnLock()) {
            toastStyle("请选择车门(开锁)方式")
            return
        }
        if (!isChooseCloseLock()) {
            toastStyle("请选择车门(关锁)方式")
            return
        }
        if (!isChooseWindowUp()) {
            toastStyle("请选择车窗(升起)方式")
            return
        }
        if (!isChooseWindowDown()) {
            toastStyle("请选择车窗(降下)方式")
            return
        }
        if (!isChooseTrunk()) {
            toastStyle("请选择后备箱开启方式")
            return
        }
        // verifyCode and meId sit at the top level, with the five mode values nested under data.
        // meId is the last car whose read succeeded, which can differ from the spinner's item
        // while a read is still pending.
        val paramsMap: MutableMap<String, Any?> = HashMap()
        paramsMap["verifyCode"] = intentPageCode
        paramsMap["meId"] = selectedSpinnerMeId
        AppLogUtil.i("设置:::closeLockState==$curCloseLockStatus,trunkState==$curTrunkStatus")
        val dataMap: MutableMap<String, Any> = HashMap()
        dataMap["unlockMode"] = curUnLockStatus
        dataMap["lockMode"] = curCloseLockStatus
        dataMap["upWindow"] = curWindowUpStatus
        dataMap["downWindow"] = curWindowDownStatus
        dataMap["openTrunkMode"] = curTrunkStatus
        paramsMap["data"] = dataMap

        NetWorkManager.instance().post(this, paramsMap, CarBleConfigApi(), object : HttpCallback<HttpData<BleDistanceBean>>(this) {
            override fun onStart(call: Call) {
                showDialog("设置中...")
            }

            override fun onEnd(call: Call) {
                hideDialog()
            }

            override fun onSucceed(data: HttpData<BleDistanceBean>) {
                try {
                    // A destroyed page gets no toast, and the release flag is not set either.
                    if (this@ProjectSetting2Activity.isDestroyed) return
                    val message = data.message
                    if (message.isNullOrEmpty()) {
                        this@ProjectSetting2Activity.toastStyle("保存成功")
                    } else {
                        this@ProjectSetting2Activity.toastStyle(message)
                    }
                    // Set on any successful reply, whatever its message.
                    isNotifyRefreshCarWindowStatus = true //到这一步需要通知开关车窗界面进行刷新
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Failure handling is left to the base callback.
            override fun onFail(e: Exception?) {
                super.onFail(e)
            }

        })
    }

    /**
     * 设置提交 ================End===========
     */
    private fun requestReadDistance(spinnerPosition: Int, meid: String) { //读取配置
        AppLogUtil.i("requestReadDistance=====执行请求了(2)================")
        val paramsMap: MutableMap<String, Any?> = HashMap()
        // Only the car id is sent; the reply carries the five mode values.
        paramsMap["meId"] = meid
        NetWorkManager.instance().post(this, paramsMap, CarBleConfigReadApi(), object : HttpCallback<HttpData<BleDistanceBean>>(this) {
            override fun onStart(call: Call) {
                showDialog("读取配置...")
            }

            override fun onEnd(call: Call) {
                hideDialog()
            }

            override fun onSucceed(data: HttpData<BleDistanceBean>) {
                try {
                    // A reply with no data counts as a failure. If no car has loaded yet the page
                    // closes; otherwise the spinner goes back to the last loaded car and the
                    // current settings stay as they are.
                    if (data.data == null) {
                        if (selectedSpinnerMeId.isEmpty()) {
                            finish()
                            return
                        }
                        setSpinnerPosition(curSpinnerPosition)
                        return
                    }
                    // Position and car id are committed only past this point. A failure therefore
                    // leaves them naming the last car actually shown.
                    if (this@ProjectSetting2Activity.isDestroyed)
                        return
                    curSpinnerPosition = spinnerPosition
                    selectedSpinnerMeId = meid
                    // A missing field becomes 0, which valueToIndex maps to -1. That clears the
                    // group's highlight, so Save asks the user to choose again for that group.
                    curUnLockStatus = data.data?.unlockMode ?: 0
                    curCloseLockStatus = data.data?.lockMode ?: 0
                    curWindowUpStatus = data.data?.upWindow ?: 0
                    curWindowDownStatus = data.data?.downWindow ?: 0
                    curTrunkStatus = data.data?.openTrunkMode ?: 0
                    AppLogUtil.i("配置读取成功:::curCloseLockStatus==$curCloseLockStatus,curTrunkStatus==$curTrunkStatus")

                    // Highlighting runs on the UI thread with needRequest false, so the values
                    // just read are not rewritten.
                    runOnUiThread { //刷新UI高亮选中
                        commonSelectedGroup(tag_unlockMode, doorOpenBtnList, valueToIndex(tag_unlockMode, curUnLockStatus), false) //开锁方式
                        commonSelectedGroup(tag_closeLockMode, doorButtonList, valueToIndex(tag_closeLockMode, curCloseLockStatus), false)//关锁方式
                        commonSelectedGroup(tag_upWindow, windowUpBtnList, valueToIndex(tag_upWindow, curWindowUpStatus), false)//车窗上升
                        commonSelectedGroup(tag_downWindow, windowDownBtnList, valueToIndex(tag_downWindow, curWindowDownStatus), false)//车窗下降
                        commonSelectedGroup(tag_openTrunkMode, trunkButtonList, valueToIndex(tag_openTrunkMode, curTrunkStatus), false) //后备箱
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    setSpinnerPosition(curSpinnerPosition) //如果读取配置请求出错，把Spinner选中的项重置回去
                }
            }

            // If no car has loaded yet, the page has nothing to show, so it shows the error and
            // closes. Otherwise it only rolls the spinner back and keeps the previous car's
            // values.
            override fun onFail(e: Exception?) {
                super.onFail(e)
                AppLogUtil.i("requestReadDistance=====执行请求失败了================")
                runOnUiThread {
                    if (selectedSpinnerMeId.isEmpty()) { //第一次打开本界面失败
                        if (e?.message.isNullOrEmpty()) {
                            toast(R.string.common_network_error)
                        } else {
                            toast(e?.message) //失败信息
                        }
                        finish()
                    } else { //选择spinner设置远程参数操作失败
                        setSpinnerPosition(curSpinnerPosition)
                    }
                }
            }
        })
    }

    /**
     * 释放内部引用
     */
    override fun onPageRelease() { //需要时通知开关车窗画面进行刷新
        // Posts NotifyCarWindowRefresh under its class name with no delay, and only after a save
        // succeeded on this page.
        if (isNotifyRefreshCarWindowStatus) {
            ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java).postEvent(
                NotifyCarWindowRefresh::class.java.name,
                NotifyCarWindowRefresh(),
                0L
            )
        }
        super.onPageRelease()
        // Only the lock and trunk groups are emptied here.
        doorButtonList.clear()
        trunkButtonList.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_project_setting2
    }
}
