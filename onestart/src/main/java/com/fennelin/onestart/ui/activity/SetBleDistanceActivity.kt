/*
 * Lets the user pick one of their cars in a spinner and set its unlock and lock Bluetooth distance
 * to one of three levels, each shown as a group of three buttons. initData loads the car list, and
 * loadSpinnerList fills the spinner and selects a default car. Selecting a car triggers
 * requestReadDistance, which stores the car's meid and position and highlights one button per
 * group. A button click updates the current status and posts requestSetDistance. A successful set
 * records the values as confirmed, and a failed set rolls the statuses and highlights back to
 * them. Statuses run 1 to 3, while button indices run 0 to 2.
 */
package com.fennelin.onestart.ui.activity

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.CarDistanceApi
import com.fennelin.onestart.http.api.CarDistanceReadApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.BleDistanceBean
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.manager.ApiRequestManager
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.utils.AppLogUtil
import okhttp3.Call
import java.util.HashMap

/**
 * 设置近中远
 */
class SetBleDistanceActivity : AppActivity() {

    /**
     * 开锁状态
     */
    var curOpenStatus: Int = 0

    /**
     * 关锁状态
     */
    var curCloseStatus: Int = 0

    /**
     * 服务器已保存的开锁、关锁状态
     */
    private var confirmedOpenStatus: Int = 0
    /**
     * The confirmed pair changes only after a successful set or read. A failed set copies it back
     * into curOpenStatus and curCloseStatus.
     */
    private var confirmedCloseStatus: Int = 0

    /**
     * 开锁状态
     */
    private val btnOpenNear: ShapeButton? by lazy { findViewById(R.id.btn_open_near) }
    private val btnOpenIn: ShapeButton? by lazy { findViewById(R.id.btn_open_in) }
    private val btnOpenFar: ShapeButton? by lazy { findViewById(R.id.btn_open_far) }

    /**
     * 关锁状态
     */
    private val btnCloseNear: ShapeButton? by lazy { findViewById(R.id.btn_close_near) }
    private val btnCloseIn: ShapeButton? by lazy { findViewById(R.id.btn_close_in) }
    private val btnCloseFar: ShapeButton? by lazy { findViewById(R.id.btn_close_far) }

    /**
     * 选择车辆的下拉框
     */
    private val mSpinner by lazy { findViewById<Spinner>(R.id.cars_spinner) }

    /**
     * Spinner所用数据源
     */
    private val realSpinnerData = ArrayList<CarBean>()

    /**
     * Spinner所用数据源
     */
    private val currentSpinnerData = ArrayList<String>()

    /**
     * The adapter is created on the first load only. Later loads reuse it, so the selection
     * listener and default selection are installed just once.
     */
    private var spinnerAdapter: ArrayAdapter<String>? = null

    /**
     * 当前spinner选中的下标
     */
    var curSpinnerPosition = 0

    /**
     * This holds the meid of the car whose settings are on screen and stays empty until the first
     * successful read. While empty, a read is forced even if the position is unchanged, and a read
     * failure closes the screen.
     */
    var selectedSpinnerMeId = ""

    /**
     * List order defines the mapping: index 0, 1, 2 corresponds to status 1, 2, 3 sent to and read
     * from the server.
     */
    private val openButtonList = ArrayList<ShapeButton>()

    private val closeButtonList = ArrayList<ShapeButton>()

    override fun getLayoutId(): Int {
        return R.layout.activity_set_ble_distance
    }

    override fun initView() {

        // 添加开锁按键
        openButtonList.add(btnOpenNear!!)
        openButtonList.add(btnOpenIn!!)
        openButtonList.add(btnOpenFar!!)

        // This uses the same index order as openButtonList, so both groups share the 0–2 to 1–3
        // mapping.
        closeButtonList.add(btnCloseNear!!)
        closeButtonList.add(btnCloseIn!!)
        closeButtonList.add(btnCloseFar!!)

        // All six buttons are routed to onClick.
        setOnClickListener(
            btnOpenNear, btnOpenIn, btnOpenFar,
            btnCloseNear, btnCloseIn, btnCloseFar
        )
    }

    override fun initData() {

        // 初始化车辆数据
        ApiRequestManager.instance().readMyCarsInfo(this, this) {
            // A null or empty list builds no spinner and triggers no read, so the screen shows no
            // car.
            if (!it.isNullOrEmpty()) {
                loadSpinnerList(it)
            }
        }

    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {

            // The index is 0-based. For example, the far button passes 2 and selectedGroupOpen
            // stores status 3.
            R.id.btn_open_near -> selectedGroupOpen(index = 0, needRequest = true)
            R.id.btn_open_in -> selectedGroupOpen(index = 1, needRequest = true)
            R.id.btn_open_far -> selectedGroupOpen(index = 2, needRequest = true)

            R.id.btn_close_near -> selectedGroupClose(index = 0, needRequest = true)
            R.id.btn_close_in -> selectedGroupClose(index = 1, needRequest = true)
            R.id.btn_close_far -> selectedGroupClose(index = 2, needRequest = true)

        }
    }

    /**
     * This selects exactly one button in the group. An index outside 0..2, such as -1 from a
     * status of 0, clears the whole group instead. Only clicks pass needRequest = true, so reads
     * and rollbacks redraw without posting.
     */
    private fun selectedGroupOpen(index: Int = 0, needRequest: Boolean = false) {
        if (index in 0..2) {
            if (openButtonList.isEmpty()) {
                return
            }
            for (i in openButtonList.indices) {
                openButtonList[i].isSelected = (i == index)
            }

            if (needRequest) {
                curOpenStatus = index + 1
                // Both statuses are always sent together, so the close status goes along
                // unchanged. Before any read it is still 0.
                requestSetDistance(curOpenStatus, curCloseStatus)
            }
        } else {
            AppLogUtil.e("开锁状态显示, 下标不对")
            openButtonList.forEach { it.isSelected = false }
        }
    }

    /**
     * This mirrors selectedGroupOpen for the lock group, including clearing all buttons for an
     * out-of-range index.
     */
    private fun selectedGroupClose(index: Int = 0, needRequest: Boolean = false) {
        if (index in 0..2) {
            for (i in closeButtonList.indices) {
                closeButtonList[i].isSelected = (i == index)
            }
            if (needRequest) {
                curCloseStatus = index + 1
                requestSetDistance(curOpenStatus, curCloseStatus)
            }
        } else {
            AppLogUtil.e("关锁状态显示, 下标不对")
            closeButtonList.forEach { it.isSelected = false }
        }
    }

    /*****************************************  Spinner设置   ************************************************/

    /**
     * 初始化Spinner
     */
    private fun loadSpinnerList(typeData: List<CarBean>) {
        // 加载数据源
        realSpinnerData.clear()
        // realSpinnerData and currentSpinnerData are parallel lists. Spinner position i maps to
        // realSpinnerData[i] for its meid.
        realSpinnerData.addAll(typeData)
        currentSpinnerData.clear()
        typeData.forEach {
            // The label is built with a string template, so a null plateNumShed shows as the text
            // "null".
            currentSpinnerData.add("${it.plateNumShed}")
        }

        if (spinnerAdapter == null) {
            spinnerAdapter = ArrayAdapter(this, R.layout.custom_spinner_item, currentSpinnerData)
            spinnerAdapter!!.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
            mSpinner?.adapter = spinnerAdapter

            // 对spinner需要进行监听
            mSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // 切换车辆, 读取该车辆的蓝牙距离配置
                    val meid = realSpinnerData[position].meid
                    AppLogUtil.i("requestReadDistance=====curSpinnerPosition==${curSpinnerPosition}, position==$position")
                    // Reselecting the position whose settings are already shown does not re-read.
                    // This also stops a rollback through setSpinnerPosition from issuing another
                    // request. On the first selection the meid is still empty, so the read happens
                    // even at position 0.
                    if (curSpinnerPosition != position || selectedSpinnerMeId.isEmpty()) {
                        requestReadDistance(position, meid.toString())
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    // The spinner is kept visible when the selection is cleared.
                    parent.visibility = View.VISIBLE
                }

            }

            // 设置默认选中的车辆
            mSpinner?.setSelection(getDefaultSelectedPosition(typeData), true)

        } else {
            // 更新Spinner内容
            spinnerAdapter?.clear()
            // On reload only the labels change. The current selection and the stored meid are
            // kept.
            spinnerAdapter?.addAll(currentSpinnerData)
            spinnerAdapter?.notifyDataSetChanged()
        }

    }


    /**
     * 获取选择车辆默认下标
     */
    private fun getDefaultSelectedPosition(typeData: List<CarBean>): Int {
        // 默认选中上一个车辆设置的
        val curHomeSelectedBean = CarsInfoManager.getInstance().curHomeSelectedBean ?: return 0
        // This returns the first car whose meid matches the home screen's selected car. It returns
        // 0 when no car is selected there or none matches.
        val mMeID = curHomeSelectedBean.meid
        typeData.forEachIndexed { index, carBean ->
            if (mMeID == carBean.meid) {
                return index
            }
        }
        return 0
    }

    /**
     * 设置选择 Spinner 车辆下标
     *
     * @param position Int
     */
    fun setSpinnerPosition(position: Int) {
        // Failure paths call this to move the spinner back to the last car whose settings were
        // read.
        mSpinner?.setSelection(position)
    }

    /**
     * 设置距离, 切换状态后会自动触发该方法, 触发后需要更新到服务器
     *
     * @param unLockState Int
     * @param closeLockState Int
     */
    private fun requestSetDistance(unLockState: Int, closeLockState: Int) {
        // The meId comes from the last successful read, so a set always targets the car whose
        // settings are displayed.
        val map = HashMap<String, Any?>()
        map["meId"] = selectedSpinnerMeId
        AppLogUtil.i("设置:::unlockDistance==$unLockState,lockDistance==$closeLockState")
        map["unlockDistance"] = unLockState
        map["lockDistance"] = closeLockState
        NetWorkManager.instance().post(
            this,
            map,
            CarDistanceApi(),
            object : HttpCallback<HttpData<BleDistanceBean?>>(this@SetBleDistanceActivity) {
                override fun onStart(call: Call) {
                    showDialog("设置中...")
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<BleDistanceBean?>) {
                    // The buttons already show the new state after a click, so success only
                    // records it as confirmed.
                    confirmedOpenStatus = unLockState
                    confirmedCloseStatus = closeLockState

                    try {
                        if (isDestroyed) {
                            return
                        }

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    // Example of a rollback: the confirmed open status is 2 and the user taps far,
                    // so curOpenStatus becomes 3. On failure it returns to 2, and index 1 is
                    // highlighted again.
                    curOpenStatus = confirmedOpenStatus
                    curCloseStatus = confirmedCloseStatus
                    // The view updates are posted to the UI thread before the buttons are touched.
                    runOnUiThread {
                        selectedGroupOpen(curOpenStatus - 1, false)
                        selectedGroupClose(curCloseStatus - 1, false)
                    }
                }

            })
    }

    /**
     * 读取车辆蓝牙距离
     *
     * @param spinnerPosition Int
     * @param meid String
     */
    private fun requestReadDistance(spinnerPosition: Int, meid: String) {
        AppLogUtil.i("requestReadDistance=====执行请求了================")
        val map = HashMap<String, Any?>()
        map["meId"] = meid
        NetWorkManager.instance().post(
            this,
            map,
            CarDistanceReadApi(),
            object : HttpCallback<HttpData<BleDistanceBean?>>(this@SetBleDistanceActivity) {
                override fun onStart(call: Call) {
                    showDialog("读取配置...")
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<BleDistanceBean?>) {

                    try {
                        // With no payload, the spinner returns to the previously shown car and the
                        // statuses stay as they were.
                        if (data.data == null) {
                            // 恢复之前选中的车辆
                            setSpinnerPosition(curSpinnerPosition)
                            return
                        }
                        if (isDestroyed) {
                            return
                        }
                        // The position and meid are stored only after a read returns data, so the
                        // failure paths can always fall back to the last car whose settings are on
                        // screen.
                        // A null field here throws, and the catch below restores the previously
                        // confirmed car.
                        val unlockDistance = data.data?.unlockDistance!!
                        val lockDistance = data.data?.lockDistance!!
                        curSpinnerPosition = spinnerPosition
                        selectedSpinnerMeId = meid

                        // Server values are used as 1-based statuses. For example, 1 highlights
                        // index 0, and any value outside 1..3 clears that group and logs an error.
                        curOpenStatus = unlockDistance
                        curCloseStatus = lockDistance
                        confirmedOpenStatus = unlockDistance
                        confirmedCloseStatus = lockDistance
                        AppLogUtil.i("蓝牙距离读取:::unlockDistance==$curOpenStatus,lockDistance==$curCloseStatus")

                        runOnUiThread {
                            selectedGroupOpen(curOpenStatus - 1, false)
                            selectedGroupClose(curCloseStatus - 1, false)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        setSpinnerPosition(curSpinnerPosition)
                    }

                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    AppLogUtil.i("requestReadDistance=====执行请求失败了================")
                    runOnUiThread {
                        // 尚未读取过配置则提示并退出, 否则恢复之前选中的车辆
                        if (selectedSpinnerMeId.isEmpty()) {
                            if (e?.message.isNullOrEmpty()) {
                                toast(R.string.common_network_error)
                            } else {
                                // This branch runs only for a non-empty message, so the toast
                                // shows the exception's own text.
                                toast(e?.message)
                            }
                            finish()
                        } else {
                            setSpinnerPosition(curSpinnerPosition)
                        }
                    }


                }

            })
    }


    /**
     * After the lists are cleared, selectedGroupOpen returns early and the close loop does
     * nothing, so late callbacks change no buttons.
     */
    override fun onPageRelease() {
        super.onPageRelease()
        openButtonList.clear()
        closeButtonList.clear()
    }

}
