/*
 * Shows a feedback form in which the user picks a question type from a spinner, types a remark and
 * submits both to the server. The list of types comes from the system config. The cached config is
 * used when it is present, and otherwise the config is fetched first. loadData passes the types to
 * loadSpinnerList, and the spinner's selection listener records the chosen type's id in
 * selectSpinnerIdText. submitFeedback checks that id and the remark before posting them, and it
 * closes the screen only after a successful reply.
 */
package com.fennelin.onestart.ui.activity

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.config.SystemConfigManager
import com.fennelin.onestart.http.api.FeedbackApi
import com.fennelin.onestart.http.api.SystemConfigApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.FeedbackTypeItem
import com.fennelin.onestart.http.response.SystemConfigBean
import com.fennelin.onestart.manager.NetWorkManager
import okhttp3.Call

class FeedbackActivity : AppActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    private val mSpinner by lazy { findViewById<Spinner>(R.id.question_spinner) }

    private var spinnerAdapter: ArrayAdapter<String>? = null

    private val etFeedback by lazy { findViewById<EditText>(R.id.et_feedback) }

    /**
     * realSpinnerData and currentSpinnerData are index-aligned: spinner position n shows
     * currentSpinnerData[n] and maps back to realSpinnerData[n], so both are rebuilt together.
     */
    private val realSpinnerData = ArrayList<FeedbackTypeItem>()
    private val currentSpinnerData = ArrayList<String>()

    private var systemConfigBean: SystemConfigBean? = null

    /**
     * Id of the chosen type as text; while it is empty, submitFeedback refuses to send.
     */
    private var selectSpinnerIdText = ""

    override fun initView() {
        setOnClickListener(R.id.btn_confirm)
    }

    /**
     * When the config has to be fetched, the spinner fills only after the response arrives and
     * stays empty until then.
     */
    override fun initData() {
        val systemCfgBean = SystemConfigManager.systemConfigBean
        if (null == systemCfgBean){
            requestSystemConfig()
        } else {
            loadData(systemCfgBean)
        }
    }

    private fun loadData(bean: SystemConfigBean) {
        systemConfigBean = bean
        // A config without feedback types leaves the spinner as it was.
        bean.feedbackTypeItem?.let {
            loadSpinnerList(typeData = it)
        }
    }

    private fun loadSpinnerList(typeData: List<FeedbackTypeItem>) {
        realSpinnerData.clear()
        realSpinnerData.addAll(typeData)
        currentSpinnerData.clear()
        for (item in typeData) {
            // Concatenation turns a null name into the text "null" instead of failing.
            currentSpinnerData.add("" + item.name) // 确保是String
        }
        // The adapter and the selection listener are created on the first call only; later calls
        // reuse the existing adapter.
        if (spinnerAdapter == null) {
            spinnerAdapter = ArrayAdapter(this, R.layout.custom_spinner_item, currentSpinnerData)
            spinnerAdapter!!.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
            mSpinner?.adapter = spinnerAdapter
            mSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // position indexes realSpinnerData, which relies on its alignment with the
                    // displayed names.
                    val selectedItem = realSpinnerData[position]
                    selectSpinnerIdText = selectedItem.id.toString()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    parent.visibility = View.VISIBLE
                }
            }
        } else {
            // 清空原有数据，添加新数据，并通知数据变化
            spinnerAdapter!!.clear()
            spinnerAdapter!!.addAll(currentSpinnerData)
            spinnerAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_confirm ->{
                submitFeedback()
            }
        }
    }

    private fun requestSystemConfig(){
        NetWorkManager.instance().get(this, SystemConfigApi(),
            object : HttpCallback<HttpData<SystemConfigBean>>(this) {
                override fun onSucceed(data: HttpData<SystemConfigBean>) {
                    // A reply without a data body stops here, so neither the config nor the
                    // spinner is updated.
                    val bean = data.data ?: return
                    SystemConfigManager.onSettingInfo(bean)
                    loadData(bean)
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }

                // No loading indicator for this request
                override fun onEnd(call: Call) {
                }

                override fun onStart(call: Call) {
                }
            })
    }

    private fun submitFeedback(){
        // The type is checked before the remark, so a form missing both shows only the type
        // prompt.
        if (selectSpinnerIdText.isEmpty()){
            toast("请选择问题类型")
            return
        }

        val contentText = etFeedback?.text.toString().trim()
        if (contentText.isEmpty()){
            toast("请输入备注内容")
            return
        }
        // Example: picking the item whose id is 3 and typing " slow " sends feedbackType "3" and
        // content "slow".
        val params = HashMap<String, String>()
        params["feedbackType"] = selectSpinnerIdText
        params["content"] = contentText
        NetWorkManager.instance().post(this, params, FeedbackApi(),
            object : HttpCallback<HttpData<Any>>(this) {
                override fun onSucceed(data: HttpData<Any>) {
                    toast("反馈成功")
                    // The screen closes only on success; on failure it stays open and keeps the
                    // typed text.
                    finish()
                }
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }

                // No loading indicator for this request
                override fun onEnd(call: Call) {
                }

                override fun onStart(call: Call) {
                }
            })
    }

}
