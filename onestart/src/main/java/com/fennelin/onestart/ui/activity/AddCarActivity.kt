/*
 * Walks a user through adding a device and binding a vehicle. A device code, typed or scanned into
 * etImei, is checked with CheckImeiApi; an accepted code is kept in curInputImei and opens a car
 * or bike screen chosen by the returned carType. Binding uses two spinners loaded through
 * QueryBrandApi, brand first and then that brand's models, and a plate read from eight
 * one-character fields driven by a custom keyboard. AddBindCarApi is called only when the stored
 * code, both ids and a complete plate are present; on success it posts an AddCarFinishEvent on the
 * application-scoped EventBus and closes the screen. Spinner positions index into currentBrandData
 * and currentModelData, so each list must be refilled together with its adapter.
 */
package com.fennelin.onestart.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import com.hjq.base.BaseDialog
import com.hjq.base.bean.event.AddCarFinishEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.toast.Toaster
import com.hjq.widget.view.StepView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.AddBindCarApi
import com.fennelin.onestart.http.api.CheckImeiApi
import com.fennelin.onestart.http.api.QueryBrandApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.other.PermissionCallback
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.CommonUtils
import com.fennelin.onestart.utils.KeyboardUtil
import okhttp3.Call

class AddCarActivity : AppActivity() {

    private val stepView: StepView? by lazy { findViewById(R.id.step_view) }
    /**
     * Device code field; typed or scanned text here is only read when Next is tapped.
     */
    private val etImei: EditText? by lazy { findViewById(R.id.et_device_imei) }
    /**
     * Passed to CommonUtils.closeKeyboard when Next is tapped.
     */
    private val stateViewOne: View? by lazy { findViewById(R.id.view_add_one) }
    private val stateViewTwo: View? by lazy { findViewById(R.id.view_add_two) }
    private val btnNext: View? by lazy { findViewById(R.id.btn_next) }
    private val btnConfirm: View? by lazy { findViewById(R.id.btn_confirm) }


    private val brandSpinner: Spinner? by lazy { findViewById(R.id.brand_spinner) }
    private val modelSpinner: Spinner? by lazy { findViewById(R.id.model_spinner) }

    /**
     * Beans behind the brand spinner, in the same order as the adapter's names, so a spinner
     * position indexes straight into this list.
     */
    private var currentBrandData = ArrayList<QueryBrandApi.Bean>()
    /**
     * Beans behind the model spinner, kept in the same order as modelTypeAdapter's names.
     */
    private var currentModelData = ArrayList<QueryBrandApi.Bean>()

    /**
     * Built on the first list load and reused afterwards; its items are the bean names from
     * formatTypeList.
     */
    private var brandTypeAdapter: ArrayAdapter<String>? = null
    private var modelTypeAdapter: ArrayAdapter<String>? = null

    //当前输入的imei 序列号
    private var curInputImei: String = ""

    /**
     * Brand id as text, set from the brand spinner; requestBindCar refuses to bind while it is
     * empty.
     */
    private var curSelectBrand = "" //当前选中的品牌

    /**
     * Model id as text; picking a brand empties it and the new model list sets it again, so a
     * model from the previous brand is not kept.
     */
    private var curSelectModel = "" //当前选中的型号


    /**
     * Request code handed to ScanUtil.startScan; onActivityResult only reads scan results that
     * come back with this code.
     */
    private val REQUEST_CODE_SCAN_ONE: Int = 0X02
    /**
     * Province field, first of the eight plate fields and the only one set to the non-numeric
     * keyboard mode when touched.
     */
    private val etProvince: EditText? by lazy { findViewById(R.id.etProvince) }
    private val et1: EditText? by lazy { findViewById(R.id.et1) }
    private val et2: EditText? by lazy { findViewById(R.id.et2) }
    private val et3: EditText? by lazy { findViewById(R.id.et3) }
    private val et4: EditText? by lazy { findViewById(R.id.et4) }
    private val et5: EditText? by lazy { findViewById(R.id.et5) }
    private val et6: EditText? by lazy { findViewById(R.id.et6) }
    /**
     * Eighth plate field; getInputCarNum treats it as optional and changeEditTextBg gives it its
     * own idle background.
     */
    private val et7: EditText? by lazy { findViewById(R.id.et7) }
    /**
     * Custom plate keyboard created in initView; onKeyDown and the plate listeners all use it, so
     * none of them may run before initView.
     */
    private lateinit var keyboardUtil: KeyboardUtil

    /**
     * Plate fields in plate order, filled by initKeyBoard; while it is empty getInputCarNum
     * rejects the plate.
     */
    var etList: List<EditText> = mutableListOf()
    override fun getLayoutId(): Int {
        return R.layout.activity_add_car
    }

    /**
     * keyboardUtil is created here first because onKeyDown and the plate listeners read it.
     */
    override fun initView() {
        keyboardUtil = KeyboardUtil(this)
        setOnClickListener(R.id.btn_scan, R.id.btn_next, R.id.btn_confirm)

        // The three stage labels: add device code, bind vehicle, bind Bluetooth.
        val list = listOf("添加设备码", "车辆绑定", "绑定蓝牙")
        stepView!!.setSteps(list)
    }

    override fun initData() {
    }

    override fun onClick(view: View) {
        when (view.id) {

            R.id.btn_scan -> {
                this.scanQrCode()
            }

            R.id.btn_next -> {
                // The text is trimmed, so a field holding only spaces counts as empty and stops
                // here with a prompt to enter the serial.
                val imei: String = etImei?.text.toString().trim()
                if (TextUtils.isEmpty(imei)) {
                    toast("请输入设备序列号")
                    return
                }
                stateViewOne?.let { CommonUtils.closeKeyboard(this, it) }
                requestCheckImei(imei)
            }

            R.id.btn_confirm -> {
                requestBindCar()
            }

            else -> {}
        }
    }

    /**
     * The scanner opens at once only when storage read and camera are both granted; if either is
     * missing the explanation dialog comes first.
     */
    private fun scanQrCode() {
        if (XXPermissions.isGranted(this, Permission.READ_EXTERNAL_STORAGE, Permission.CAMERA)) {
            startScan()
        } else {
            requestPermission()
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only Confirm asks the system for
     * storage and camera, and Cancel just shows a toast.
     */
    private fun requestPermission() {
        MessageDialog.Builder(this).setMessage(R.string.common_scan_permission_title)
            .setConfirm(R.string.common_web_location_permission_allow)
            .setCancel(R.string.common_web_location_permission_reject)
            .setCancelable(false).setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    XXPermissions.with(this@AddCarActivity).permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.CAMERA)
                        .request(
                            object : PermissionCallback() {
                                override fun onGranted(permissions: List<String>, all: Boolean) {
                                    // all is true only when every requested permission was
                                    // granted; a partial grant leaves the scanner closed and asks
                                    // for the rest.
                                    if (all) {
                                        startScan()
                                    } else {
                                        Toaster.show("权限未全部同意, 请授予相关权限")
                                    }
                                }
                            })
                }

                override fun onCancel(dialog: BaseDialog?) {
                    Toaster.show("权限申请取消")
                }
            }).show()
    }

    /**
     * Opens the HMS scan screen limited to QR, Data Matrix, EAN-13 and EAN-8 codes; the result
     * returns to onActivityResult under REQUEST_CODE_SCAN_ONE.
     */
    fun startScan() {
        ScanUtil.startScan(
            this, REQUEST_CODE_SCAN_ONE, HmsScanAnalyzerOptions.Creator().setHmsScanTypes(
                HmsScan.QRCODE_SCAN_TYPE,
                HmsScan.DATAMATRIX_SCAN_TYPE,
                HmsScan.EAN13_SCAN_TYPE,
                HmsScan.EAN8_SCAN_TYPE
            ).create()
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled scan returns without touching the field, and results with no intent or
        // another request code are ignored too.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (data == null || requestCode != REQUEST_CODE_SCAN_ONE) {
            return
        }
        // The scanned raw value only fills the field; nothing is sent until Next is tapped, which
        // trims and checks it like typed input.
        val hmsScan: HmsScan? = data.getParcelableExtra(ScanUtil.RESULT)
        hmsScan?.let {
            etImei?.setText(it.originalValue)
        }
    }


    /**
     * 验证设备数据是否可以绑定
     */
    private fun requestCheckImei(imei: String) {
        // The code goes as imei; onStart shows the loading dialog and onEnd hides it.
        val params = hashMapOf<String, Any?>("imei" to imei)
        NetWorkManager.instance().post(this, params, CheckImeiApi(), object :
            HttpCallback<HttpData<CheckImeiApi.Bean>>(this) {

            override fun onStart(call: Call) {
                showDialog()
            }

            override fun onEnd(call: Call) {
                hideDialog()
            }

            override fun onSucceed(result: HttpData<CheckImeiApi.Bean>) {
                // A reply with no data body counts as a failed request.
                if (result.data == null) {
                    toast("请求失败")
                    return
                }
                // state 1 means the device can be bound; 0 and 2 get their own messages
                // (unavailable, already bound) and any other value a generic verification failure.
                when (result.data!!.state) {
                    1 -> {
                        // The code is kept only once the server accepts it, so requestBindCar
                        // later sends this checked value even if the text field is edited
                        // afterwards.
                        curInputImei = imei

                        // carType picks the next screen: 1 opens the car flow and 2 the
                        // electric-bike flow, both given the code under bundle_key_imei; any other
                        // value stays here without a message.
                        when (result.data!!.carType!!) {
                            1 -> {
                                //绑定汽车
                                val bundle = Bundle()
                                bundle.putString("bundle_key_imei", imei)
                                startActivityNoAnim(AddCarFromCarActivity::class.java, bundle)
                            }
                            2 -> {
                                //绑定电瓶车
                                val bundle = Bundle()
                                bundle.putString("bundle_key_imei", imei)
                                startActivityNoAnim(AddCarFromBikeActivity::class.java, bundle)
                            }

                            else -> {

                            }

                        }


                    }

                    0 -> {
                        toast("设备状态不可用")
                    }

                    2 -> {
                        toast("设备状态已绑定")
                    }
                    else -> {
                        toast("验证失败")
                    }
                }

            }

            override fun onFail(e: Exception) {
                super.onFail(e)
            }
        })
    }


    /**
     * 获取车品牌
     */
    private fun requestBrandData() {
        // idType 1 with pid 0 asks QueryBrandApi for the brand list; a returned list replaces the
        // brand spinner items through loadBrandList, and a reply without a list changes nothing.
        val params = hashMapOf<String, Any?>("idType" to 1, "pid" to 0)
        NetWorkManager.instance().post(
            this, params, QueryBrandApi(), object :
                HttpCallback<HttpData<CommonList<QueryBrandApi.Bean>>>(this) {

                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(result: HttpData<CommonList<QueryBrandApi.Bean>>) {
                    val list = result.data!!.list
                    list?.apply {
                        this@AddCarActivity.loadBrandList(this)
                    }

                }

                override fun onFail(e: Exception) {
                    super.onFail(e)
                }
            })
    }


    /**
     * 获取车型序
     */
    private fun requestModelData(pid: Int?) {
        // Same endpoint as the brand query, but idType 2 with the chosen brand id as pid, so the
        // reply is that brand's model list and goes to loadModelList.
        val params = hashMapOf<String, Any?>("idType" to 2, "pid" to pid)
        NetWorkManager.instance().post(
            this, params, QueryBrandApi(), object :
                HttpCallback<HttpData<CommonList<QueryBrandApi.Bean>>>(this) {

                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(result: HttpData<CommonList<QueryBrandApi.Bean>>) {
                    val list = result.data!!.list
                    list?.apply {
                        this@AddCarActivity.loadModelList(this)
                    }

                }

                override fun onFail(e: Exception) {
                    super.onFail(e)
                }
            })
    }


    /**
     * 品牌spinner
     */
    fun loadBrandList(typeData: List<QueryBrandApi.Bean>) {
        // The bean list is replaced before the adapter so both hold the same count and order;
        // clear then addAll copies the caller's elements instead of keeping its list.
        currentBrandData.clear()
        currentBrandData.addAll(typeData)

        val formatTypeList = this.formatTypeList(typeData)
        // The adapter and listener are built only once; later loads just swap the adapter's items,
        // and the listener keeps reading currentBrandData by position.
        if (null == this.brandTypeAdapter) {
            this.brandTypeAdapter = ArrayAdapter(this, R.layout.custom_spinner_item, formatTypeList)
            this.brandTypeAdapter?.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
            brandSpinner?.adapter = this.brandTypeAdapter
            brandSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    val bean: QueryBrandApi.Bean = currentBrandData[position]
                    curSelectBrand = bean.id.toString()
                    AppLogUtil.e("当前选中品牌类型===$curSelectBrand")
                    // Choosing a brand empties the model id and fetches that brand's models, so
                    // Confirm is refused until the new model list supplies a model.
                    curSelectModel = ""
                    requestModelData(bean.id)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    parent.visibility = View.VISIBLE
                }
            }
        } else {
            this.brandTypeAdapter!!.clear()
            this.brandTypeAdapter!!.addAll(formatTypeList)
            this.brandTypeAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * 型号spinner
     */
    fun loadModelList(typeData: List<QueryBrandApi.Bean>) {
        currentModelData.clear()
        currentModelData.addAll(typeData)

        val formatTypeList = this.formatTypeList(typeData)
        // Same once-only build as the brand spinner, with the listener reading currentModelData by
        // position.
        if (null == this.modelTypeAdapter) {
            this.modelTypeAdapter = ArrayAdapter(this, R.layout.custom_spinner_item, formatTypeList)
            this.modelTypeAdapter?.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
            modelSpinner?.adapter = this.modelTypeAdapter
            modelSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    // For example, choosing the third row reads currentModelData[2] and stores its
                    // id as text.
                    val bean: QueryBrandApi.Bean = currentModelData[position]
                    curSelectModel = bean.id.toString()
                    AppLogUtil.e("当前选中型号111===$curSelectModel")
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    parent.visibility = View.VISIBLE
                }
            }
        } else {
            // On reloads the first row is selected explicitly and the model id is read back from
            // the spinner, so the id a brand change just emptied again holds the new list's first
            // model without waiting for the listener.
            this.modelTypeAdapter!!.clear()
            this.modelTypeAdapter!!.addAll(formatTypeList)
            this.modelTypeAdapter!!.notifyDataSetChanged()
            modelSpinner?.setSelection(0, true)
            val selectedItemPosition: Int = modelSpinner?.selectedItemPosition!!
            // getOrNull yields an empty id when the new list is empty or the position is not a
            // valid index, which blocks binding until a model exists.
            curSelectModel = currentModelData.getOrNull(selectedItemPosition)?.let { it.id.toString() } ?: ""
            AppLogUtil.e("当前选中型号222===$curSelectModel")
        }
    }

    /**
     * Maps each bean to its name in the same order, so a row index equals the bean index; a null
     * name throws on the !!.
     */
    private fun formatTypeList(typeList: List<QueryBrandApi.Bean>): List<String> {
        val strList = ArrayList<String>()
        typeList.iterator().forEach { item ->
            strList.add(item.name!!)
        }
        return strList
    }


    /**
     * Returns an empty string after a toast whenever the plate cannot be built, and requestBindCar
     * treats an empty result as a stop.
     */
    private fun getInputCarNum(): String {
        //车牌输入的EditText 集合
        if (etList.isEmpty()) {
            toast("车牌照异常")
            return ""
        }

        val count: Int = etList.size
        // The plate row has eight fields, so any shorter list is rejected before any field is
        // read.
        if (count < 8) {
            toast("车牌照异常count")
            return ""
        }

        val stringBuilder = StringBuilder()
        // Every field but the last must hold text; with eight fields that is indexes 0 to 6, and
        // the first blank one stops with a prompt to complete the plate.
        for (index in 0 until (count - 1)) {
            val str: String = etList[index].text.toString().trim()
            if (str.isEmpty()) {
                toast("请填写完整的车牌照")
                return ""
            }
            stringBuilder.append(str)
        }

        // The last field is optional: with fields 0 to 6 holding A, 1, 2, 3, 4, 5, 6 and the last
        // empty the result is A123456, and a 7 in the last field gives A1234567.
        val lastStr: String = etList[count - 1].text.toString().trim()
        if (lastStr.isNotEmpty()) {
            stringBuilder.append(lastStr)
        }

        val strCarNum: String = stringBuilder.toString()
        return strCarNum
    }

    /**
     * Checks run in order code, brand, model, plate, and the first one missing shows its toast and
     * returns before any request.
     */
    private fun requestBindCar() {
        if (curInputImei.isEmpty()) {
            toast("设备码为空")
            return
        }
        if (curSelectBrand.isEmpty()) {
            toast("请填写品牌")
            return
        }
        if (curSelectModel.isEmpty()) {
            toast("请填写型号")
            return
        }
        val carNum: String = getInputCarNum()
        if (carNum.isEmpty()) {
            return
        }



        // serialNo is the code accepted by requestCheckImei, not the current text of etImei; brand
        // and model ids go as the strings stored from the spinners.
        val params = hashMapOf<String, Any?>(
            "serialNo" to curInputImei,
            "brandId" to curSelectBrand,
            "serieId" to curSelectModel,
            "carNumber" to carNum
        )
        NetWorkManager.instance().post(
            this, params, AddBindCarApi(), object :
                HttpCallback<HttpData<AddBindCarApi.Bean>>(this) {

                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(result: HttpData<AddBindCarApi.Bean>) {
                    toast("绑定成功!")

                    // The event is posted under the event class's full name, the key any listener
                    // on the shared EventBus has to use, and the screen then closes.
                    val event = AddCarFinishEvent()
                    ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
                        .postEvent(AddCarFinishEvent::class.java.name, event, 0L)
                    finish()
                }

                override fun onFail(e: Exception) {
                    super.onFail(e)
                }
            })
    }


    /**
     * Moves input to the next plate field once the current one gets non-blank text, repainting
     * both backgrounds and pointing the custom keyboard at the next field in the mode given by
     * isNumber.
     */
    class MyTextWatcher(
        private val curEditText: EditText,
        private val nextEditText: EditText,
        private val isNumber: Boolean,
        private val keyboardUtil: KeyboardUtil
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            s?.let {
                AppLogUtil.i("afterTextChanged it==$it")
                // Blank or whitespace-only text, such as after a deletion, leaves focus where it
                // is.
                if (it.trim().isNotEmpty()) {
                    nextEditText.requestFocus()
                    nextEditText.setSelection(nextEditText.text.length)
                    curEditText.setBackgroundResource(R.drawable.shape_car_id_key_bg)
                    nextEditText.setBackgroundResource(R.drawable.shape_et_select)

                    keyboardUtil.changeKeyboard(isNumber)
                    keyboardUtil.setEditText(nextEditText)
                }
            }

        }


    }

    /**
     * Makes the touched plate field the custom keyboard's target: highlights it, shows the custom
     * keyboard, hides the system input for it and sets numeric or non-numeric mode.
     */
    class MyOnTouchListener(
        private val index: Int,
        private val isNumber: Boolean,
        private val etList: List<EditText>,
        private val keyboardUtil: KeyboardUtil
    ) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            changeEditTextBg(index, etList)
            keyboardUtil.showKeyboard()

            val currentEditText = v as EditText
            keyboardUtil.hideSoftInputMethod(currentEditText)
            keyboardUtil.changeKeyboard(isNumber)
            keyboardUtil.setEditText(currentEditText)
            currentEditText.setSelection(currentEditText.text.length)

            // Returning false leaves the touch unconsumed, so the field's own touch handling still
            // runs.
            return false
        }

        /**
         * Highlights the field at index and resets the other seven to idle backgrounds; etList
         * must hold at least eight fields or the fixed indexes throw.
         */
        private fun changeEditTextBg(index: Int, etList: List<EditText>) {
            AppLogUtil.i("changeEditTextBg index==$index")
            etList[0].setBackgroundResource(if (index == 0) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg)
            etList[1].setBackgroundResource(if (index == 1) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg)
            etList[2].setBackgroundResource(if (index == 2) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg)
            etList[3].setBackgroundResource(if (index == 3) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg)
            etList[4].setBackgroundResource(if (index == 4) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg)
            etList[5].setBackgroundResource(if (index == 5) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg)
            etList[6].setBackgroundResource(if (index == 6) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg)
            etList[7].setBackgroundResource(if (index == 7) R.drawable.shape_et_select else R.drawable.shape_et_new_energy)
        }
    }


    /**
     * Collects the eight plate fields in plate order; every field gets a touch listener, and the
     * first six get watchers that jump to the following field.
     */
    private fun initKeyBoard() {
        etList = listOf<EditText>(
            etProvince!!,
            et1!!,
            et2!!,
            et3!!,
            et4!!,
            et5!!,
            et6!!,
            et7!!,
        )

        etProvince!!.setOnTouchListener(MyOnTouchListener(0, false, etList, keyboardUtil))
        et1!!.setOnTouchListener(MyOnTouchListener(1, true, etList, keyboardUtil))
        et2!!.setOnTouchListener(MyOnTouchListener(2, true, etList, keyboardUtil))
        et3!!.setOnTouchListener(MyOnTouchListener(3, true, etList, keyboardUtil))
        et4!!.setOnTouchListener(MyOnTouchListener(4, true, etList, keyboardUtil))
        et5!!.setOnTouchListener(MyOnTouchListener(5, true, etList, keyboardUtil))
        et6!!.setOnTouchListener(MyOnTouchListener(6, true, etList, keyboardUtil))
        et7!!.setOnTouchListener(MyOnTouchListener(7, true, etList, keyboardUtil))


        // No watcher is set on et6 or et7, so typing there does not move focus; the province
        // watcher switches the keyboard to number mode for et1.
        etProvince!!.addTextChangedListener(MyTextWatcher(etProvince!!, et1!!, true, keyboardUtil))
        et1!!.addTextChangedListener(MyTextWatcher(et1!!, et2!!, true, keyboardUtil))
        et2!!.addTextChangedListener(MyTextWatcher(et2!!, et3!!, true, keyboardUtil))
        et3!!.addTextChangedListener(MyTextWatcher(et3!!, et4!!, true, keyboardUtil))
        et4!!.addTextChangedListener(MyTextWatcher(et4!!, et5!!, true, keyboardUtil))
        et5!!.addTextChangedListener(MyTextWatcher(et5!!, et6!!, true, keyboardUtil))

    }


    /**
     * Back first closes the custom keyboard when it is showing and finishes the screen only when
     * it is already hidden; in both cases the key is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (keyboardUtil.isShow) {
                keyboardUtil.hideKeyboard()
            } else {
                finish()
            }
            return true
        }

        // super still runs for every other key.
        return super.onKeyDown(keyCode, event)
    }
}
