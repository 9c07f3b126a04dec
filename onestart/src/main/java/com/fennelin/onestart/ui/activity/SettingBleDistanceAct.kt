/*
 * Lets the user pick one of their cars in a spinner, reads that car's Bluetooth distance setting
 * from the server, shows it as one of four selectable buttons and saves a new choice. The page
 * closes unless it was opened with a code, and that code is sent as verifyCode in every request.
 * The car list is loaded first, and selecting the default car starts the first read. The selected
 * position and meid are only committed after a successful read; failed reads put the spinner back
 * on the last good car. A button click sets curDistanceStatus, and the save button posts it for
 * the committed car.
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
import java.util.HashMap

/**
 * 蓝牙距离配置界面
 */
class SettingBleDistanceAct : AppActivity() {

    private val btnOpenNear by lazy { findViewById<ShapeButton?>(R.id.btn_open_near) }
    private val btnOpenIn by lazy { findViewById<ShapeButton?>(R.id.btn_open_in) }
    private val btnOpenFar by lazy { findViewById<ShapeButton?>(R.id.btn_open_far) }
    private val btnOpenVeryFar by lazy { findViewById<ShapeButton?>(R.id.btn_open_very_far) }
    private val btnSave by lazy { findViewById<ShapeButton?>(R.id.btn_ble_distance_save) }

    /**
     * Holds 0 for none or 1 to 4 for the four buttons, so it is always one more than the button
     * index: a server value of 3 selects index 2, the far button.
     */
    private var curDistanceStatus = 0 // 蓝牙当前距离配置

    /**
     * Position of the last car whose read succeeded, used to put the spinner back after a failed
     * read.
     */
    private var curSpinnerPosition = 0

    private val mSpinner by lazy { findViewById<Spinner?>(R.id.cars_spinner) }
    private var spinnerAdapter: ArrayAdapter<String>? = null
    /**
     * Kept index-aligned with currentSpinnerData, so a spinner position picks the matching
     * CarBean.
     */
    private val realSpinnerData = arrayListOf<CarBean>()
    private val currentSpinnerData = arrayListOf<String>()
    /**
     * Stays empty until the first successful read, which is how the listener and the failure
     * handler tell the first load from later changes.
     */
    private var selectedSpinnerMeId = ""
    /**
     * Order near, in, far, very far fixes button index 0 to 3.
     */
    private val openButtonList = arrayListOf<ShapeButton>()
    private var intentPageCode: String? = ""

    override fun getLayoutId(): Int = R.layout.activity_set_ble_distance

    /**
     * Without a code the page finishes and returns true instead of the superclass result.
     */
    override fun interceptPageData(): Boolean {
        intentPageCode = getString("bundle_key_code")
        if (intentPageCode.isNullOrEmpty()) {
            finish()
            return true
        }
        return super.interceptPageData()
    }

    override fun initView() {
        // The add order defines the index mapping used by selectedGroupOpen; a missing view throws
        // here.
        openButtonList.add(btnOpenNear!!)
        openButtonList.add(btnOpenIn!!)
        openButtonList.add(btnOpenFar!!)
        openButtonList.add(btnOpenVeryFar!!)
        // 列出不同的点击事件
        setOnClickListener(btnOpenNear, btnOpenIn, btnOpenFar, btnOpenVeryFar, btnSave)
    }

    override fun initData() {
        // A null or empty list leaves the spinner empty, so no read is made and save has no meId.
        ApiRequestManager.instance().readMyCarsInfo(this, this) { carList: MutableList<CarBean>? ->
            if (!carList.isNullOrEmpty()) {
                loadSpinnerList(carList)
            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            // Sends either the value read from the server or the last clicked button's value.
            R.id.btn_ble_distance_save -> requestSetDistance(curDistanceStatus)
            R.id.btn_open_near -> selectedGroupOpen(0, needRequest = true)
            R.id.btn_open_in -> selectedGroupOpen(1, needRequest = true)
            R.id.btn_open_far -> selectedGroupOpen(2, needRequest = true)
            R.id.btn_open_very_far -> selectedGroupOpen(3, needRequest = true)
        }
    }

    /**
     * Clicks pass needRequest true so the status is updated; the read path passes false because it
     * has already set curDistanceStatus.
     */
    private fun selectedGroupOpen(index: Int = 0, needRequest: Boolean = false) {
        // Also reached when the server returns 0, since 0 - 1 is -1, leaving no button selected.
        if (index < 0 || index > 3) {
            AppLogUtil.e("开锁状态显示, 下标不对")
            openButtonList.forEach { btn ->
                btn.isSelected = false
            }
        } else {
            // The list is empty after onPageRelease, so nothing is updated then.
            if (openButtonList.isEmpty()) {
                return
            }
            openButtonList.forEachIndexed { curIndex, btn ->
                btn.isSelected = (index == curIndex)
            }
            if (needRequest) {
                curDistanceStatus = index + 1
            }
        } // update button selected ui end
    }

    private fun loadSpinnerList(typeData: MutableList<CarBean>) {
        realSpinnerData.clear()
        realSpinnerData.addAll(typeData)
        currentSpinnerData.clear()
        typeData.forEach { curBean ->
            currentSpinnerData.add("${curBean.plateNumShed}")
        }
        // The first load builds the adapter, listener and default selection; later loads reuse the
        // adapter and listener and make no setSelection call.
        spinnerAdapter.let {
            val curSpinnerAdapter = it
            if (curSpinnerAdapter == null) {
                val spinnerAdapter = ArrayAdapter(
                    this,
                    R.layout.custom_spinner_item, currentSpinnerData
                )
                this.spinnerAdapter = spinnerAdapter
                spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
                mSpinner?.adapter = spinnerAdapter
                mSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        val targetMeId = realSpinnerData[position].meid
                        AppLogUtil.i("requestReadDistance=====curSpinnerPosition==${curSpinnerPosition}, position==$position")
                        // Skips a read when the same car is picked again after a successful read.
                        // Example: car 1 is committed, the user picks car 2, and that read fails;
                        // the spinner is set back to 1, which fires this callback with position 1,
                        // and no new read is made.
                        if (curSpinnerPosition != position || selectedSpinnerMeId.isEmpty()) {
                            requestReadDistance(position, "$targetMeId")
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {
                        parent.visibility = View.VISIBLE
                    }
                } // spinner item selected listener
                // 加载当前选中车辆
                mSpinner?.setSelection(getDefaultSelectedPosition(typeData), true)
            } else {
                curSpinnerAdapter.clear()
                spinnerAdapter!!.addAll(currentSpinnerData)
                spinnerAdapter!!.notifyDataSetChanged()
            } // update spinner data end
        } // spinner adapter init end
    }

    /**
     * Matches by meid against the car chosen elsewhere, returning 0 when none is chosen or no car
     * matches.
     */
    private fun getDefaultSelectedPosition(typeData: MutableList<CarBean>): Int {
        val curHomeSelectedBean = CarsInfoManager.instance.curHomeSelectedBean
        return if (curHomeSelectedBean == null) {
            0
        } else {
            typeData.forEachIndexed { index, curCarBean ->
                if (curHomeSelectedBean.meid == curCarBean.meid) {
                    return index
                }
            } // 循环结束
            0
        }
    }

    // 代码触发, 切换spinner item 会触发spinner-item-selected回调; 改变的结果会继续调用一次读取距离请求;
    fun setSpinnerPosition(position: Int) {
        // Called by the read failure paths to revert to curSpinnerPosition.
        mSpinner?.setSelection(position)
    }

    // 是否已选中蓝牙距离
    private fun isChooseDistance(): Boolean {
        openButtonList.forEach { curButton ->
            if (curButton.isSelected) {
                return true
            }
        }
        return false
    }

    // 请求设置蓝牙距离配置
    private fun requestSetDistance(distanceState: Int) {
        // Checks button selection, not curDistanceStatus, so a status read as 0 with nothing
        // selected blocks saving.
        if (!isChooseDistance()) {
            toastStyle("请选择蓝牙距离类型")
            return
        }
        // The body carries verifyCode and meId at the top level and the distance nested under
        // data.bleDistance.
        val parameter: MutableMap<String, Any?> = HashMap()
        parameter["verifyCode"] = intentPageCode
        // Uses the last successfully read car, which is the spinner's car once any failed change
        // has been reverted.
        parameter["meId"] = selectedSpinnerMeId
        AppLogUtil.i("设置:::distanceState==$distanceState")
        val map: MutableMap<String?, Any?> = HashMap()
        map["bleDistance"] = distanceState
        parameter["data"] = map
        NetWorkManager.instance().post(this, parameter, CarBleConfigApi(),
            object : HttpCallback<HttpData<BleDistanceBean?>>(this) {
                override fun onStart(call: Call) {
                    showDialog("设置中...")
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<BleDistanceBean?>) {
                    try {
                        if (isDestroyed) return
                        val message = data.message
                        // 显示设置结果
                        if (message.isNullOrEmpty()) {
                            toastStyle("保存成功")
                        } else {
                            toastStyle(message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            })
    }

    /**
     * 请求读取蓝牙距离配置
     */
    private fun requestReadDistance(spinnerPosition: Int, meid: String) {
        AppLogUtil.i("requestReadDistance=====执行请求了(1)================")
        val parameter: MutableMap<String, Any?> = HashMap()
        parameter["verifyCode"] = intentPageCode
        parameter["meId"] = meid
        NetWorkManager.instance().post(this, parameter, CarBleConfigReadApi(),
            object : HttpCallback<HttpData<BleDistanceBean?>>(this) {
                override fun onStart(call: Call) {
                    showDialog("读取配置...")
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<BleDistanceBean?>) {
                    try {
                        // A response without data reverts the spinner and leaves the committed
                        // position, meid and status unchanged.
                        if (data.data == null) {
                            // 返回数据为空时特殊处理
                            setSpinnerPosition(curSpinnerPosition) // 恢复点击之前状态
                            return
                        }
                        if (isDestroyed) return
                        // Position and meid are committed only here, after a read with data.
                        curSpinnerPosition = spinnerPosition
                        selectedSpinnerMeId = meid
                        val curBean = data.data
                        curDistanceStatus = if (curBean == null) {
                            0
                        } else {
                            curBean.bleDistance
                        }
                        AppLogUtil.i("蓝牙距离读取:::unlockDistance==$curDistanceStatus")

                        // Passes needRequest as false, so it only updates the button highlight.
                        runOnUiThread { selectedGroupOpen(curDistanceStatus - 1) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        setSpinnerPosition(curSpinnerPosition) // 恢复点击之前状态
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    AppLogUtil.i("requestReadDistance=====执行请求失败了================")
                    runOnUiThread {
                        // An empty meid means no read has ever succeeded, so the page shows the
                        // error and closes; otherwise it reverts to the last good car.
                        if (selectedSpinnerMeId.isEmpty()) {
                            val message = e?.message
                            if (message.isNullOrEmpty()) {
                                toast(R.string.common_network_error)
                            } else {
                                toast(message)
                            }
                            finish()
                        } else {
                            setSpinnerPosition(curSpinnerPosition) // 恢复点击之前状态
                        }
                    }
                }
            })
    }

    override fun onPageRelease() {
        super.onPageRelease()
        // After this, selectedGroupOpen does nothing for a valid index and isChooseDistance
        // returns false.
        openButtonList.clear()
    }
}
