/*
 * Collects a car's brand, model, frame number (VIN) and plate for the device code passed in the
 * intent, then posts them as a bind request. The device code is read in interceptPageData, and
 * loadCurrentView wires up the plate boxes, shows the second page and loads brands. Picking a
 * brand loads that brand's models, and the chosen ids are kept in the curSelect fields for
 * requestBindCar. The plate is typed one character per box through KeyboardUtil's custom keyboard.
 * MyOnTouchListener and MyTextWatcher move the highlight, the focus and the keyboard's target
 * between boxes. When the bind request succeeds, the same parameter map is passed on to
 * AddCarPairActivity.
 */
package com.fennelin.onestart.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner

import com.hjq.http.listener.HttpCallback
import com.hjq.widget.view.StepView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.BindCarVerifyApi
import com.fennelin.onestart.http.api.QueryBrandApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.KeyboardUtil

import okhttp3.Call

class AddCarFromCarActivity : AppActivity() {
    private val stepView: StepView? by lazy { findViewById(R.id.step_view) }
    private val etImei: EditText? by lazy { findViewById(R.id.et_device_imei) }//设备码输入框
    private val etCarVin: EditText? by lazy { findViewById(R.id.et_car_vin) }//车架号输入框
    private val stateViewOne: View? by lazy { findViewById(R.id.view_add_one) }//第一个页面的集合
    private val stateViewTwo: View? by lazy { findViewById(R.id.view_add_two) }//第二个页面的集合
    private val btnNext: View? by lazy { findViewById(R.id.btn_next) }
    private val btnConfirm: View? by lazy { findViewById(R.id.btn_confirm) }//下一步按钮
    private val brandSpinner: Spinner? by lazy { findViewById(R.id.brand_spinner) }
    private val modelSpinner: Spinner? by lazy { findViewById(R.id.model_spinner) }
    /**
     * Kept index-aligned with the brand spinner's names, because the selection listener looks up
     * the id by spinner position.
     */
    private val currentBrandData = ArrayList<QueryBrandApi.Bean>()//当前的品牌列表
    /**
     * Index-aligned with the model spinner in the same way; both lists are replaced before their
     * adapters are refreshed.
     */
    private val currentModelData = ArrayList<QueryBrandApi.Bean>()//当前的型号列表
    private var brandTypeAdapter: ArrayAdapter<String>? = null
    private var modelTypeAdapter: ArrayAdapter<String>? = null
    /**
     * Filled from intentPageImei in loadCurrentView; requestBindCar refuses to send while it is
     * empty.
     */
    private var curInputImei = ""//当前输入的设备码
    /**
     * Holds the id as text, and empty means nothing is selected yet; requestBindCar blocks on
     * empty.
     */
    private var curSelectBrand = ""//品牌id
    /**
     * Reset to empty on every brand change, so confirm is refused until a model from the new brand
     * is known.
     */
    private var curSelectModel = ""//型号id
    private var curCarType = 1
    /**
     * Read from the "bundle_key_imei" extra in interceptPageData.
     */
    private var intentPageImei: String? = ""
    private val etProvince: EditText? by lazy { findViewById(R.id.etProvince) }
    private val et1: EditText? by lazy { findViewById(R.id.et1) }
    private val et2: EditText? by lazy { findViewById(R.id.et2) }
    private val et3: EditText? by lazy { findViewById(R.id.et3) }
    private val et4: EditText? by lazy { findViewById(R.id.et4) }
    private val et5: EditText? by lazy { findViewById(R.id.et5) }
    private val et6: EditText? by lazy { findViewById(R.id.et6) }
    private val et7: EditText? by lazy { findViewById(R.id.et7) }
    /**
     * Empty until initKeyBoard fills it with the eight plate boxes in order: province, then et1 to
     * et7. Each box's position in this list is the index its touch listener highlights.
     */
    var etList: List<EditText> = ArrayList()
    /**
     * Created in initView; initKeyBoard and onKeyDown use it, so it must be set before either
     * runs.
     */
    private lateinit var keyboardUtil: KeyboardUtil
    override fun getLayoutId(): Int {
        return R.layout.activity_add_car
    }

    override fun initView() {
        keyboardUtil = KeyboardUtil(this)
        // onClick below acts only on btn_confirm, so clicks on btn_scan and btn_next do nothing in
        // this class.
        setOnClickListener(R.id.btn_scan, R.id.btn_next, R.id.btn_confirm)
        val list: MutableList<String> = mutableListOf(
            "添加设备码",
            "车辆绑定",
            "绑定蓝牙"
        )
        stepView!!.setSteps(list)
    }

    override fun initData() {
        loadCurrentView()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_confirm -> {
                requestBindCar()
            }
        }
    }

    /**
     * A missing or empty device code closes the activity and returns true instead of the
     * superclass result.
     */
    override fun interceptPageData(): Boolean {
        intentPageImei = getString("bundle_key_imei")
        if (intentPageImei.isNullOrEmpty()) {
            finish()
            return true
        }
        return super.interceptPageData()
    }


    /**
     * 加载当前等级
     */
    private fun loadCurrentView() {
        // toString is needed because the field is declared nullable.
        curInputImei = intentPageImei.toString()
        // Called once, moving the step indicator on from the first step, since the device code
        // comes with the intent.
        stepView?.nextStep()
        initKeyBoard()
        // Page one is hidden and page two is shown, so the VIN, spinners and plate boxes are what
        // the user sees.
        stateViewOne?.visibility = View.GONE
        stateViewTwo?.visibility = View.VISIBLE
        // Only brands are requested here; models are requested later from the brand spinner's
        // selection listener.
        requestBrandData()
    }

    /**
     * 请求品牌数据
     */
    private fun requestBrandData() {
        val params: MutableMap<String, Any> = HashMap()
        // The same QueryBrandApi is used for models, with idType 2 and pid set to a brand id; this
        // brand query sends pid 0 instead.
        params["carType"] = 1
        params["idType"] = 1
        params["pid"] = 0
        NetWorkManager.instance()
            .post(
                this,
                params,
                QueryBrandApi(),
                object : HttpCallback<HttpData<CommonList<QueryBrandApi.Bean>>>(this) {
                    override fun onStart(call: Call) {
                        showDialog()
                    }

                    override fun onEnd(call: Call) {
                        hideDialog()
                    }

                    override fun onSucceed(data: HttpData<CommonList<QueryBrandApi.Bean>>) {
                        // Throws if the response has no data. A null list is skipped, so the
                        // spinner keeps whatever it showed before.
                        val responseData: CommonList<QueryBrandApi.Bean> = data.getData()!!
                        val list = responseData.list
                        if (null != list) {
                            loadBrandList(list)
                        }
                    }

                    override fun onFail(e: Exception) {
                        super.onFail(e)
                    }
                })
    }

    /**
     * 请求型号数据
     */
    private fun requestModelData(pid: Int?) {
        // The map's values may be null because pid comes in as a nullable Int and is sent as
        // given.
        val params = HashMap<String, Any?>()
        params["idType"] = 2
        params["pid"] = pid
        NetWorkManager
            .instance()
            .post(
                this,
                params,
                QueryBrandApi(),
                object : HttpCallback<HttpData<CommonList<QueryBrandApi.Bean>>>(this) {
                    override fun onStart(call: Call) {
                        showDialog()
                    }

                    override fun onEnd(call: Call) {
                        hideDialog()
                    }

                    override fun onSucceed(data: HttpData<CommonList<QueryBrandApi.Bean>>) {
                        // Same handling as the brand response: throws on missing data, and a null
                        // list leaves the model spinner unchanged.
                        val responseData: CommonList<QueryBrandApi.Bean> = data.getData()!!
                        val responseDataList = responseData.list
                        if (null != responseDataList) {
                            loadModelList(responseDataList)
                        }
                    }

                    override fun onFail(e: Exception) {
                        super.onFail(e)
                    }
                })
    }


    /**
     * 加载品牌类型列表
     */
    fun loadBrandList(typeData: List<QueryBrandApi.Bean>) {
        // The backing list is replaced before the names are built, so the name at position n
        // belongs to currentBrandData[n].
        currentBrandData.clear()
        currentBrandData.addAll(typeData)
        val typeNames: List<String> = formatTypeList(typeData)
        // On the first call the adapter and listener are created; later calls reuse the adapter
        // and swap its contents.
        if (brandTypeAdapter == null) {
            brandTypeAdapter = ArrayAdapter<String>(this, R.layout.custom_spinner_item, typeNames)
            brandTypeAdapter?.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
            brandSpinner?.adapter = brandTypeAdapter
            brandSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedView: View?,
                    position: Int,
                    id: Long
                ) {
                    // Example: picking position 2 whose bean has id 15 sets curSelectBrand to
                    // "15", clears the model and requests models with pid 15.
                    val oneId = currentBrandData[position].id
                    curSelectBrand = oneId.toString()
                    AppLogUtil.e("当前选中品牌类型===$curSelectBrand")
                    curSelectModel = "" //先清空当前选中的型号
                    // A Spinner also reports its first selection after it is populated, so the
                    // first brand's models load without any tap.
                    requestModelData(oneId)
                }

                override fun onNothingSelected(parentView: AdapterView<*>) {
                    // The spinner is kept visible when the selection is lost.
                    parentView.visibility = View.VISIBLE
                }
            }
        } else {
            brandTypeAdapter?.clear()
            brandTypeAdapter?.addAll(typeNames)
            brandTypeAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 加载型号类型列表
     */
    fun loadModelList(typeData: List<QueryBrandApi.Bean>) {
        currentModelData.clear()
        currentModelData.addAll(typeData)
        val modelNames: List<String> = formatTypeList(typeData)
        // First load: the listener alone sets curSelectModel when the spinner reports a selection.
        if (modelTypeAdapter == null) {
            modelTypeAdapter =
                ArrayAdapter<String>(
                    this,
                    R.layout.custom_spinner_item,
                    modelNames
                )
            modelTypeAdapter!!.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
            modelSpinner?.adapter = modelTypeAdapter
            modelSpinner?.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedView: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position indexes currentModelData, which is in the same order as the
                    // names from formatTypeList.
                    val twoId = currentModelData[position].id
                    curSelectModel = twoId.toString()
                    AppLogUtil.e("当前选中型号111===$curSelectModel")

                }

                override fun onNothingSelected(parentView: AdapterView<*>) {
                    parentView.visibility = View.VISIBLE
                }
            }
        } else {
            // Later loads: the contents are refilled and position 0 is selected, with animation.
            modelTypeAdapter?.clear()
            modelTypeAdapter?.addAll(modelNames)
            modelTypeAdapter?.notifyDataSetChanged()
            modelSpinner?.setSelection(0, true)
            // curSelectModel is set directly rather than through the listener, because selecting
            // an unchanged position may not call it. An empty list leaves the model empty, so
            // confirm then asks for a model.
            curSelectModel = if (currentModelData.isNullOrEmpty()) ""
            else {
                // Right after setSelection(0) this is 0 for a non-empty list, so the first model's
                // id is taken.
                val index: Int = modelSpinner!!.selectedItemPosition
                currentModelData[index].id.toString()
            }
            AppLogUtil.e("当前选中型号222===$curSelectModel")
        }
    }

    /**
     * Returns one name per bean in input order and throws if any name is null; the spinner lookups
     * rely on this order.
     */
    private fun formatTypeList(typeList: List<QueryBrandApi.Bean>): List<String> {
        val stringList: MutableList<String> = ArrayList()
        for (bean: QueryBrandApi.Bean in typeList) {
            stringList.add(bean.name!!)
        }
        return stringList
    }

    /**
     * 获取输入的车牌
     */
    private fun getInputCarNum(): String {
        // The plate is built by joining the boxes in etList order. Every failure shows a toast and
        // returns "", which requestBindCar treats as a stop.
        if (etList.isEmpty()) {
            toast("车牌照异常")
            return ""
        }
        val count = etList.size
        // At least eight boxes are required, since the first seven are mandatory and the eighth is
        // optional.
        if (count < 8) {
            toast("车牌照异常count")
            return ""
        }
        val sb: StringBuilder = StringBuilder()
        val lastIndex = count - 1
        // With eight boxes this checks indices 0 to 6; any blank one stops with the "complete the
        // plate" toast.
        for (index in 0 until lastIndex) {
            val inputCarNum = etList[index].text.toString().trim()
            if (inputCarNum.isEmpty()) {
                toast("请填写完整的车牌照")
                return ""
            }
            sb.append(inputCarNum)
        }
        // The last box may be blank. Example: X, B, 1, 2, 3, 4, 5 with a blank eighth box gives
        // "XB12345", and a 6 in the eighth box gives "XB123456".
        val newerSubStr = etList[lastIndex].text.toString().trim()
        if (newerSubStr.isNotEmpty()) {
            sb.append(newerSubStr)
        }
        return sb.toString()
    }

    /**
     * Checks run in this order: device code, brand, model, VIN, plate. The first failure shows a
     * toast and sends nothing.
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
        val inputVin: String = etCarVin?.text.toString().trim()
        if (inputVin.isEmpty()) {
            toast("请输入车架号后6位")
            return
        }
        // The trimmed VIN must be at least six characters; there is no upper limit here.
        if (inputVin.length < 6) {
            toast("车架号长度不能小于6位")
            return
        }
        val carNum = getInputCarNum()
        if (carNum.isEmpty()) {
            return
        }
        // 封装请求参数
        val params: HashMap<String, Any> = HashMap()
        // Brand and model ids are sent as the strings kept in curSelectBrand and curSelectModel.
        params["serialNo"] = curInputImei
        params["brandId"] = curSelectBrand
        params["serieId"] = curSelectModel
        params["vin"] = inputVin
        params["carNumber"] = carNum

        NetWorkManager.instance()
            .post(
                this,
                params,
                BindCarVerifyApi(),
                object : HttpCallback<HttpData<BindCarVerifyApi.Bean?>>(this) {
                    override fun onStart(call: Call) {
                        showDialog()
                    }

                    override fun onEnd(call: Call) {
                        hideDialog()
                    }

                    override fun onSucceed(data: HttpData<BindCarVerifyApi.Bean?>) {
                        val intent = Intent(this@AddCarFromCarActivity, AddCarPairActivity::class.java)
                        val bundle: Bundle = Bundle()
                        // The request map itself goes to AddCarPairActivity as a Serializable
                        // under "bundle_key_map". This activity is not finished and stays on the
                        // back stack.
                        bundle.putSerializable("bundle_key_map", params)
                        intent.putExtras(bundle)
                        startActivity(intent)

                    }

                    override fun onFail(e: Exception) {
                        super.onFail(e)
                    }
                }
            )
    }
    private fun initKeyBoard(){
        // The order here sets each box's index for changeEditTextBg and for getInputCarNum.
        etList = arrayOf(
            etProvince!!,
            et1!!,
            et2!!,
            et3!!,
            et4!!,
            et5!!,
            et6!!,
            et7!!
        ).toList()

        // The province box passes false to changeKeyboard; every other box passes true.
        etProvince!!.setOnTouchListener(
            MyOnTouchListener(
                this, 0, false, etList, keyboardUtil
            )
        )
        et1!!.setOnTouchListener(
            MyOnTouchListener(
                this, 1, true, etList, keyboardUtil
            )
        )
        et2!!.setOnTouchListener(
            MyOnTouchListener(
                this, 2, true, etList, keyboardUtil
            )
        )
        et3!!.setOnTouchListener(
            MyOnTouchListener(
                this, 3, true, etList, keyboardUtil
            )
        )
        et4!!.setOnTouchListener(
            MyOnTouchListener(
                this, 4, true, etList, keyboardUtil
            )
        )
        et5!!.setOnTouchListener(
            MyOnTouchListener(
                this, 5, true, etList, keyboardUtil
            )
        )
        et6!!.setOnTouchListener(
            MyOnTouchListener(
                this, 6, true, etList, keyboardUtil
            )
        )
        et7!!.setOnTouchListener(
            MyOnTouchListener(
                this, 7, true, etList, keyboardUtil
            )
        )
        // The watchers chain province → et1 → … → et5 → et6. et6 and et7 get none, so typing in
        // them does not move focus.
        etProvince!!.addTextChangedListener(
            MyTextWatcher(
                etProvince!!, et1!!, true, keyboardUtil
            )
        )
        et1!!.addTextChangedListener(MyTextWatcher(et1!!, et2!!, true, keyboardUtil))
        et2!!.addTextChangedListener(MyTextWatcher(et2!!, et3!!, true, keyboardUtil))
        et3!!.addTextChangedListener(MyTextWatcher(et3!!, et4!!, true, keyboardUtil))
        et4!!.addTextChangedListener(MyTextWatcher(et4!!, et5!!, true, keyboardUtil))
        et5!!.addTextChangedListener(MyTextWatcher(et5!!, et6!!, true, keyboardUtil))
    }

    /**
     * Back first closes the custom keyboard if it is showing and consumes the key; only otherwise
     * does it finish, and then super.onKeyDown still runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardUtil.isShow) {
                keyboardUtil.hideKeyboard()
                return true
            } else {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * On a touch, it highlights the touched box, shows the custom keyboard, hides the system input
     * method and points KeyboardUtil at the box with the caret at its end. Android calls onTouch
     * for every motion event, so these steps repeat during a gesture.
     */
    class MyOnTouchListener(
        private val appActivity: AppActivity,
        private val index: Int,
        private val isNumber: Boolean,
        private val etList: List<EditText>,
        private val keyboardUtil: KeyboardUtil
    ) : View.OnTouchListener {
        override fun onTouch(
            v: View?,
            event: MotionEvent?
        ): Boolean {
           changeEditTextBg(index, etList)
            keyboardUtil.showKeyboard()
            appActivity.hideKeyboard(appActivity.currentFocus)
            val curEt = v as EditText
            keyboardUtil.hideSoftInputMethod(curEt)
            keyboardUtil.changeKeyboard(isNumber)
            keyboardUtil.setEditText(curEt)
            curEt.setSelection(curEt.text.length)
            // Returning false lets the EditText handle the touch itself as well, so it still gains
            // focus.
            return false
        }

        /**
         * It needs at least eight entries in etList. Only the box at index is given
         * shape_et_select; an index outside 0 to 7 highlights none. The eighth box's unselected
         * look is shape_et_new_energy, not the shared key background.
         */
        private fun changeEditTextBg(
            index: Int,
            etList: List<EditText>
        ) {
            AppLogUtil.i("changeEditTextBg index==" + index)
            etList[0].setBackgroundResource(
               if (index == 0) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg
            )
            etList[1].setBackgroundResource(
               if (index == 1) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg
            )
            etList[2].setBackgroundResource(
               if (index == 2) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg
            )
            etList[3].setBackgroundResource(
               if (index == 3) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg
            )
            etList[4].setBackgroundResource(
               if (index == 4) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg
            )
            etList[5].setBackgroundResource(
               if (index == 5) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg
            )
            etList[6].setBackgroundResource(
               if (index == 6) R.drawable.shape_et_select else R.drawable.shape_car_id_key_bg
            )
            etList[7].setBackgroundResource(
               if (index == 7) R.drawable.shape_et_select else R.drawable.shape_et_new_energy
            )
        }
    }

    /**
     * Advances to the next plate box once the current one holds non-blank text, moving the
     * highlight and the custom keyboard's target with it. Clearing a box does not move focus back.
     */
    class MyTextWatcher(
        private val curEditText: EditText,
        private val nextEditText: EditText,
        private val isNumber: Boolean,
        private val keyboardUtil: KeyboardUtil
    ) : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable?) {
            s?:return
            AppLogUtil.i("afterTextChanged it==$s")
            // Whitespace-only or deleted text does not advance, so backspacing stays in the
            // current box.
            if (s.trim().isNotEmpty()) {
                nextEditText.requestFocus()
                nextEditText.setSelection(nextEditText.getText().length)
                curEditText.setBackgroundResource(R.drawable.shape_car_id_key_bg)
                nextEditText.setBackgroundResource(R.drawable.shape_et_select)
                // The next box gets the keyboard mode this watcher was built with. Every watcher
                // in initKeyBoard passes true, so each box after the province uses the same mode.
                keyboardUtil.changeKeyboard(isNumber)
                keyboardUtil.setEditText(nextEditText)
            }
        }
    }
}
