/*
 * Runs the second step of binding a vehicle to a scanned device code read from the
 * "bundle_key_imei" extra. interceptPageData finishes the page when that code is missing. After
 * load, the step view moves to step two and the brand list is fetched 200 ms later. That list
 * fills a spinner, and picking an item copies its name into the brand field. On confirm, the form
 * is validated and the typed brand name is mapped back to a loaded ID before the bind request is
 * posted. On success, an AddCarFinishEvent goes out on the application-scope EventBus,
 * AddCarActivity is finished and then this page closes.
 */
package com.fennelin.onestart.ui.activity

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import com.hjq.base.bean.event.AddCarFinishEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.hjq.widget.view.StepView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.AddBindBikeApi
import com.fennelin.onestart.http.api.QueryBrandApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.manager.ActivityManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.utils.AppLogUtil
import okhttp3.Call

/**
 *    desc   : 扫码成功后跳转到新的页面
 */
class AddCarFromBikeActivity : AppActivity() {
    /**
     * initView dereferences this with !!, so the layout must contain step_view.
     */
    private val stepView: StepView? by lazy {
        findViewById(R.id.step_view)
    }

    private val brandSpinner: Spinner? by lazy {
        findViewById(R.id.moto_brand_spinner)
    }

    private val etBrand by lazy {
        findViewById<EditText>(R.id.et_car_brand)
    }

    private val etCarCode by lazy {
        findViewById<EditText>(R.id.et_car_code)
    }
    private var brandTypeAdapter: ArrayAdapter<String>? = null
    /**
     * Holds brand beans in the same order as the adapter's names, so spinner position n maps to
     * currentBrandData[n].
     */
    private val currentBrandData = arrayListOf<QueryBrandApi.Bean>()
    /**
     * Copied from intentPageImei in loadCurrentView. requestBindCar refuses to send while it is
     * empty.
     */
    private var curInputImei = ""
    /**
     * Holds the last selected brand's id as text; for example, id 12 becomes "12".
     */
    private var curSelectBrandId = ""
    private var intentPageImei: String? = ""



    override fun getLayoutId(): Int {
        return R.layout.activity_add_car_form_bike
    }

    override fun initView() {
        setOnClickListener(R.id.btn_brand_expand, R.id.btn_confirm)
        val steps = listOf("添加设备码", "车辆绑定", "绑定蓝牙")
        // Three labels are set, and the first is highlighted until nextStep runs.
        stepView!!.setSteps(steps)
    }

    override fun initData() {
        loadCurrentView()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_brand_expand -> {
                // The expand button opens the spinner's dropdown in code.
                brandSpinner?.performClick()
            }

            R.id.btn_confirm->{
                requestBindCar()
            }
        }
    }

    override fun interceptPageData(): Boolean {

        intentPageImei = getString("bundle_key_imei")
        // A null or empty code finishes the page and returns true. Otherwise the base class
        // decides.
        if (intentPageImei.isNullOrEmpty()) {
            finish()
            return true
        }
        return super.interceptPageData()
    }

    private fun loadCurrentView() {
        // toString would turn null into "null", which is why interceptPageData rejects a null
        // code.
        curInputImei = intentPageImei.toString()
        // 步骤区间高亮第二个
        stepView?.nextStep()
        postDelayed({
            requestBrandData()
        }, 200)
   }

    private fun requestBrandData() {
        val params = HashMap<String, Any>()
        // These fixed filter values are sent with every brand query.
        params["carType"] = 2
        params["idType"] = 1
        params["pid"] = 0
        NetWorkManager.instance().post(this, params, QueryBrandApi(), object :
            HttpCallback<HttpData<CommonList<QueryBrandApi.Bean>>>(this) {
            override fun onStart(call: Call) {
               showDialog()
            }

            override fun onEnd(call: Call) {
                hideDialog()
            }

            override fun onSucceed(data: HttpData<CommonList<QueryBrandApi.Bean>>) {

                // data.data!! throws if the response carries no data. A null list leaves the
                // spinner as it was.
                data.data!!.list?.let {
                    loadBrandList(it)
                }
            }

            override fun onFail(e: Exception?) {
                super.onFail(e)
            }

        })

    }

     /**
      * The first call creates the adapter and attaches the selection listener. Later calls replace
      * the adapter's contents in place, so the listener is attached only once.
      */
     fun loadBrandList(typeData: List<QueryBrandApi.Bean>) {
        currentBrandData.clear()
        currentBrandData.addAll(typeData)
        // 提取名称列表
        val typeList = formatTypeList(typeData)
        if (brandTypeAdapter == null) {
            brandTypeAdapter = ArrayAdapter<String>(
                this, R.layout.custom_spinner_item,
                typeList
            )
            brandTypeAdapter?.also { adapter ->
                adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
                brandSpinner?.adapter = adapter
                brandSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?, view: View?, position: Int, id: Long
                    ) {
                        // 选中的对象
                        curSelectBrandId = "" + currentBrandData[position].id
                        AppLogUtil.e("当前选中品牌类型===" + curSelectBrandId)
                        // Selecting a brand overwrites any text already typed in the brand field.
                        etBrand?.setText(currentBrandData[position].name)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {

                        // Keeps the spinner shown when nothing is selected.
                        parent.visibility = View.VISIBLE
                    }
                }
            }
        } else {
            // The contents are cleared and refilled so the existing listener keeps working against
            // the new currentBrandData.
            brandTypeAdapter!!.clear()
            brandTypeAdapter!!.addAll(typeList)
            brandTypeAdapter!!.notifyDataSetChanged()
        }

    }

    /**
     * 提取名称列表
     */
    private fun formatTypeList(typeList: List<QueryBrandApi.Bean>): List<String> {
        val targetList = ArrayList<String>()
        for (item in typeList) {
            // name!! throws for a brand with no name, which aborts the whole list load.
            targetList.add(item.name!!)
        }
        return targetList
    }

    /**
     * 从字典中过滤出当前选中品牌的对应ID
     */
    private fun getTargetBrandId(name: String): String {
        // Returns "" when no brands are loaded or none matches. The typed name is still sent, but
        // without a brandId.
        if (currentBrandData.isEmpty()) {
            return ""
        }
        for (item in currentBrandData) {
            // Matching is exact and case-sensitive, and the first bean with a duplicate name wins.
            if (item.name == name) {
                return "" + item.id
            }
        }
        return ""
    }

    private fun requestBindCar() {
        // Checks run in order: device code, brand, plate present, plate length. The first failure
        // shows a toast and stops.
        if (curInputImei.isEmpty()) {
            toast("设备码为空")
            return
        }
        // Surrounding whitespace is trimmed before the empty check.
        var brandName = etBrand?.text?.trim().toString()
        if (brandName.isEmpty()) {
            toast("请填写品牌")
            return
        }

        // 查询品牌ID
        val brandId = getTargetBrandId(brandName)
        val carNumber = etCarCode?.text?.trim().toString()
        if (carNumber.isEmpty()) {
            toast("请输入车牌照")
            return
        }

        // Length is counted after trimming, so a 7-character plate is rejected and an 8-character
        // one passes.
        if (carNumber.length < 8) {
            toast("车牌照不能少于8位")
            return
        }
        val params = HashMap<String, Any>()
        params["serialNo"] = curInputImei
        // brandId is sent only when the typed name matched a loaded brand. brandName is always
        // sent.
        if (brandId.isNotEmpty()) {
            params["brandId"] = brandId
        }
        params["brandName"] = brandName
        params["carNumber"] = carNumber


        NetWorkManager.instance().post(this, params, AddBindBikeApi(), object :
                HttpCallback<HttpData<Any>>(this) {
                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<Any>) {
                    toast("绑定成功!")
                    //通知扫一扫页面关闭
                    val addCarFinishEvent = AddCarFinishEvent()
                    // The event is keyed by AddCarFinishEvent's fully qualified class name.
                    ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
                        .postEvent(AddCarFinishEvent::class.java.name, addCarFinishEvent, 0L)
                    // 关闭添加车辆页面和自身页面
                    ActivityManager.getInstance().finishActivity(AddCarActivity::class.java)
                    // AddCarActivity is finished first, and then this page closes.
                    finish()
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }

            })
    }
}
