/*
 * Shows one vehicle's detail header above a paged list of its active authorization records, and
 * lets the user add, cancel or extend authorizations. The screen closes at once unless a CarBean
 * arrives under "bundle_bean_key". initData reads the imei and shows the loading view, then
 * requests the detail. On success, the detail fills the header, clears the list and then loads
 * page 1 of the records. The fields currentPageNum and carsRequesting are shared by
 * pull-to-refresh, load-more, the event-bus observer and the dialog callbacks, and every path that
 * reloads the list resets the page to 1 before calling requestCarsInfo.
 */
package com.fennelin.onestart.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hjq.bar.TitleBar
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.base.bean.event.RefreshAuthListEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.hjq.widget.layout.WrapRecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.action.StatusAction
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.AuthCancelApi
import com.fennelin.onestart.http.api.AuthRecordsApi
import com.fennelin.onestart.http.api.CarDetailApi
import com.fennelin.onestart.http.glide.GlideApp
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.AuthDetailBean
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.widget.KeepTimeDialog
import com.fennelin.onestart.widget.StatusLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.coroutines.Dispatchers

import okhttp3.Call

/**
 * desc: 车辆详情
 */

class CarDetailActivity : AppActivity(), StatusAction, OnRefreshLoadMoreListener,
    BaseAdapter.OnItemClickListener,BaseAdapter.OnChildClickListener {
    /**
     * getStatusLayout returns this view, so showLoading, showComplete and showError draw their
     * states into it.
     */
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hl_car_detail_hint) }
    /**
     * Every records request must end with finishRefresh or finishLoadMore on this layout,
     * otherwise its spinner keeps running.
     */
    val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_car_detail_refresh) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_car_detail_list) }

    /**
     * Only checked for presence in interceptPageData and used for one log line; the header is
     * filled from detailBean instead.
     */
    var pageBean : CarBean? = null
    /**
     * Stays null until the detail request succeeds, and the add-authorization button refuses to
     * open its screen while it is null.
     */
    private var detailBean: CarDetailApi.Bean? = null
    /**
     * Read from the "imei" extra in initData, then sent as "meid" to the detail API, as "meId" to
     * the records API and as "bundle_key_imei" to the history screen.
     */
    var pageImei : String? = null
    private var ivCarImage: ImageView? = null
    private var tv_car_name: TextView? = null
    private var tv_car_num: TextView? = null
    private var tv_data1: TextView? = null
    private var tv_data2: TextView? = null
    private var tv_data3: TextView? = null
    private var btn_add_auth: TextView? = null
    private var view_auth_cell:View? = null
    /**
     * This empty-state view lives inside the list header, so it scrolls with the header instead of
     * replacing the list.
     */
    var viewContentEmpty: View? = null

    private var adapter: CarsDetailAdapter? = null
    /**
     * True from the records request's onStart until its onEnd; requestCarsInfo returns early while
     * it is set, so requests never overlap.
     */
    var carsRequesting = false
    /**
     * A 1-based page index. Refresh sets it to 1, load-more raises it before the request, and a
     * failed load-more lowers it again.
     */
    var currentPageNum = 1


    override fun onRightClick(titleBar: TitleBar) {
        super.onRightClick(titleBar)
        // Opens the history list for this imei; pageImei is only set in initData, so a click
        // before that sends null.
        val intent = Intent(this@CarDetailActivity, CarAuthListActivity::class.java)
        val bundle = Bundle()
        bundle.putString("bundle_key_imei",pageImei)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Returning true stops the normal page setup, because the activity is already finishing for
     * lack of a bean.
     */
    override fun interceptPageData(): Boolean {
        pageBean = getParcelable("bundle_bean_key")
        if (pageBean == null) {
            finish()
            return true
        }
        return super.interceptPageData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_car_detail
    }

    override fun initView() {
        // The adapter is created before the header is added, so the header view can be inflated
        // into the list built around this adapter.
        adapter = CarsDetailAdapter(this).apply {
            setOnItemClickListener(this@CarDetailActivity)
        }

        // Child clicks reach onChildClick only for view ids registered here, and only these two
        // buttons are registered.
        adapter?.setOnChildClickListener(R.id.btn_cancel_auth,this)
        adapter?.setOnChildClickListener(R.id.btn_keep_time,this)

        val layoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        // The header views below are looked up inside this inflated header rather than in the
        // activity layout, so they are null if the header is absent.
        val headerView: View? = recyclerView?.addHeaderView(R.layout.header_to_car_detail)


        ivCarImage = headerView?.findViewById(R.id.iv_detail_car_image)

        tv_car_name = headerView?.findViewById(R.id.tv_car_name)
        tv_car_num = headerView?.findViewById(R.id.tv_car_num)

        tv_data1 = headerView?.findViewById(R.id.tv_data1)
        tv_data2 = headerView?.findViewById(R.id.tv_data2)
        tv_data3 = headerView?.findViewById(R.id.tv_data3)

        btn_add_auth = headerView?.findViewById(R.id.btn_add_auth)
        view_auth_cell = headerView?.findViewById(R.id.view_auth_cell)
        viewContentEmpty = headerView?.findViewById(R.id.view_car_detail_empty)
        btn_add_auth?.setOnClickListener {
            // Tapping before the detail request has succeeded only shows a toast.
            if(detailBean == null){
                toast("数据出错, 请稍后重试")
                return@setOnClickListener
            }

            val intent = Intent(
                this@CarDetailActivity,
                CarAuthActivity::class.java
            )
            val bundle = Bundle()
            // The new screen receives four detail fields taken from the latest detail response,
            // not from pageBean.
            bundle.putString("meid",detailBean?.meid)
            bundle.putString("carNumber",detailBean?.carNumber)
            bundle.putString("brandName",detailBean?.brandName)
            bundle.putString("serieName",detailBean?.serieName)

            intent.putExtras(bundle)
            startActivity(intent)
        }
        refreshLayout?.setOnRefreshLoadMoreListener(this)

        // 授权列表变化时刷新第一页
        val eventBus = ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
        // The observer is bound to this activity and delivers while it is at least CREATED, so
        // events posted from other screens still arrive. Each event resets to page 1 and reloads the list.
        eventBus.observeEvent(
            this,
            RefreshAuthListEvent::class.java.name,
            Lifecycle.State.CREATED,
            Dispatchers.Main.immediate,
            false
        ) { event: RefreshAuthListEvent ->
            AppLogUtil.i("收到事件通知 刷新授权列表========${event.actionMode}")
            // If a records request is already running, requestCarsInfo returns early and this
            // event triggers no reload of its own.
            currentPageNum = 1
            requestCarsInfo()
        }
    }


    override fun initData() {
        titleBar?.setRightTitleColor(ContextCompat.getColor(this, R.color.white))
        titleBar?.rightTitle = "历史授权"
        AppLogUtil.i("车辆详情接收传值 == ${pageBean?.brandName}")

        // Must be set before onShowLoadingView, because both API requests read pageImei.
        pageImei = getString("imei")
        onShowLoadingView()
    }

    /**
     * Also serves as the retry action of the error state, so a retry reloads the detail and then
     * the records.
     */
    private fun onShowLoadingView() {
        showLoading()
        requestCarsDetail()
    }


    private fun requestCarsDetail() {
        // The detail request sends only the imei, under the key "meid".
        val parammMap = hashMapOf<String,Any?>()
        parammMap?.put("meid",pageImei)
        NetWorkManager.instance()
            .post(this, parammMap, CarDetailApi(), object : HttpCallback<HttpData<CarDetailApi.Bean>>(this) {
                override fun onStart(call: Call) {}
                override fun onEnd(call: Call) {}

                override fun onSucceed(bean: HttpData<CarDetailApi.Bean>) {
                    // Clearing the list first means rows from an earlier load never sit under a
                    // header that has just been refreshed.
                    adapter?.clearData()
                    refreshLayout?.finishRefresh()
                    loadDetailInfo(bean.data)
                    val emptyList: MutableList<AuthDetailBean> = arrayListOf()
                    adapter?.setData(emptyList)

                    showComplete()
                    // The records are only requested after the header has been filled, so page 1
                    // always follows a successful detail load.
                    requestCarsInfo()

                }

                // A failed detail request replaces the content with the error state, whose retry
                // runs onShowLoadingView again.
                override fun onFail(e: Exception) {
                    super.onFail(e)
                    showError()
                }
            })
    }

    private fun loadDetailInfo(data: CarDetailApi.Bean?) {
        // Kept so that the add-authorization button can forward its fields later.
        detailBean = data

        loadCarImage(data)
        tv_car_name?.text = "${data?.brandName}${data?.serieName}"
        tv_car_num?.text = data?.carNumber
        tv_data1?.text = data?.totalMiles
        tv_data2?.text = data?.fuelConsumption
        tv_data3?.text = data?.oilRemaining
    }

    /**
     * carType 1 uses the ic_detail_car_default image as its fallback and carType 2 uses
     * ic_detail_moto_default; any other value leaves the image as it is.
     */
    private fun loadCarImage(data: CarDetailApi.Bean?) {
        val imageURL = data?.carPic
        val carType = data?.carType
        if(carType == 1 ){
            ivCarImage?.let {
                // With no URL, only the default image is loaded, with no crop or rounding applied.
                if (imageURL.isNullOrEmpty()) {
                    GlideApp.with(this).load(R.mipmap.ic_detail_car_default).into(it)
                } else {
                    // The default image also serves as placeholder and error image. The picture is
                    // center-cropped and its corners are rounded by the dp_10 dimension in pixels.
                    GlideApp.with(this).load(imageURL)
                        .placeholder(R.mipmap.ic_detail_car_default)
                        .error(R.mipmap.ic_detail_car_default)
                        .transform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(resources.getDimension(R.dimen.dp_10).toInt()),
                            )
                        )
                        .into(it)
                }
            }
        }else if (carType == 2){
            ivCarImage?.let {
                if (imageURL.isNullOrEmpty()) {
                    GlideApp.with(this).load(R.mipmap.ic_detail_moto_default).into(it)
                } else {
                    GlideApp.with(this).load(imageURL)
                        .placeholder(R.mipmap.ic_detail_moto_default)
                        .error(R.mipmap.ic_detail_moto_default)
                        .transform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(resources.getDimension(R.dimen.dp_10).toInt()),
                            )
                        )
                        .into(it)
                }
            }
        }
    }

    /**
     * Requests one page of records with the current page number and pageSize, plus a fixed
     * useState of 1.
     */
    private fun requestCarsInfo(pageSize: Int = 10) {
        if (carsRequesting) {
            return
        }
        val parammMap = hashMapOf<String,Any?>()
        parammMap?.put("meId",pageImei)
        parammMap?.put("pageNum",currentPageNum)
        parammMap?.put("pageSize",pageSize)
        parammMap?.put("useState",1)

        NetWorkManager.instance()
            .post(this, parammMap, AuthRecordsApi(), object : HttpCallback<HttpData<CommonList<AuthDetailBean>>>(this) {
                override fun onStart(call: Call) {
                    carsRequesting = true
                }

                // The page number tells which spinner to stop: page 1 came from a refresh or
                // reload, any higher page came from load-more.
                override fun onEnd(call: Call) {
                    carsRequesting = false
                    if (currentPageNum == 1) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                }

                override fun onSucceed(data: HttpData<CommonList<AuthDetailBean>>) {
                    // The page count rounds up. For example, a total of 23 with pageSize 10 gives
                    // 2 with a remainder of 3, so 3 pages; a total of 0 gives 0 pages.
                    val total = data.data?.total!!
                    var totalPage = total / pageSize
                    if (total % pageSize > 0) {
                        totalPage += 1
                    }

                    val list = data.data!!.list
                    AppLogUtil.i("请求列表完成===resultPageNum::$currentPageNum totalPage::$totalPage")
                    // Page 1 replaces the adapter's contents and toggles the header's empty view;
                    // a total of 0 makes 1 >= 0 true, so load-more is switched off at once.
                    if (currentPageNum == 1) {
                        adapter?.clearData()
                        adapter?.let {
                            if (list == null || list.isEmpty()) {
                                viewContentEmpty?.visibility = View.VISIBLE
                                it.setData(arrayListOf())
                            } else {
                                viewContentEmpty?.visibility = View.GONE
                                it.setData(list.toMutableList())
                            }
                            it.isLastPage = (currentPageNum >= totalPage)
                            refreshLayout?.setNoMoreData(it.isLastPage)
                        }
                    } else {
                        // Later pages are appended, and an empty result appends an empty list,
                        // which leaves the rows as they are.
                        adapter?.let {
                            if (list == null || list.isEmpty()) {
                                adapter?.addData(arrayListOf())
                            } else {
                                adapter?.addData(list.toMutableList())
                            }

                            // The last page is reached when the page just loaded is at or past the
                            // computed page count.
                            it.isLastPage = (currentPageNum >= totalPage)

                            refreshLayout?.setNoMoreData(it.isLastPage)
                        }
                    }
                }
                // A failed load-more lowers the page number again, so the next load-more asks for
                // the same page; a failed page 1 leaves the list as it was.
                override fun onFail(e: Exception) {
                    super.onFail(e)
                    if (currentPageNum > 1) {
                        refreshLayout?.finishLoadMore()
                        currentPageNum--
                    }
                }
            })
    }

    fun showError() {
        // Wraps the StatusAction error state with a retry that reloads the detail and the records.
        showError(object : StatusLayout.OnRetryListener {
            override fun onRetry(layout: StatusLayout) {
                onShowLoadingView()
            }
        })
    }


    /**
     * 显示自定义的状态布局
     */
    private fun showCustomLayout() {
        // Shows the status layout with a fixed image and text and passes no retry listener.
        showLayout(ContextCompat.getDrawable(this, R.drawable.status_order_ic), "暂无数据", null)
    }

    /**
     * [OnRefreshLoadMoreListener]
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh reloads only the records from page 1; the header detail is not requested
        // again.
        currentPageNum = 1
        requestCarsInfo()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // While a request is running, the spinner is stopped and the page number is left alone, so
        // no page is skipped.
        if (carsRequesting) {
            refreshLayout.finishLoadMore()
            return
        }
        currentPageNum++
        requestCarsInfo()
    }

    /**
     * Tells StatusAction which layout to use for its states.
     */
    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val data = adapter?.getData()
        if(data == null || data.isEmpty()){
            return
        }
        // The record goes to the detail screen under "bundle_bean_key", the same key this activity
        // reads its own bean from.
        val detailBean = data!![position]

        val intent = Intent(
            this@CarDetailActivity,
            WechatAuthDetailAct::class.java
        )
        val bundle = Bundle()
        bundle.putParcelable("bundle_bean_key",detailBean)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     *  取消授权、设置保留时长
     */
    override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        val data = adapter?.getData()
        if(data == null || data.isEmpty()){
            return
        }
        val orderBean = data!![position]

        // Cancelling needs only the order number. Extending the time also needs authEndTime, and
        // the dialog is not shown if either value is null.
        when(childView?.id){
            R.id.btn_cancel_auth ->{
                showCancelAuthDialog(orderBean.orderNo)
            }
            R.id.btn_keep_time ->{
                val orderNo = orderBean.orderNo
                val endMills = orderBean.authEndTime
                if (orderNo == null || endMills == null) {
                    return
                }
                // A callback state of true is taken as a successful change, and the list is then
                // reloaded from page 1.
                KeepTimeDialog()
                    .setOrderNo(orderNo)
                    .setEndMills(endMills)
                    .setCallBack { state ->
                        if (state) {
                            currentPageNum = 1
                            requestCarsInfo()
                        }
                    }?.show(getSupportFragmentManager())
            }
        }
    }

    /**
     * 取消授权弹窗
     */
    private fun showCancelAuthDialog(orderNo: String?) {
        // Confirming calls requestCancelAuth only when orderNo is not null; the cancel button does
        // nothing beyond closing the dialog.
        MessageDialog.Builder(this@CarDetailActivity)
            .setMessage("确认取消当前授权吗?")
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    orderNo?.let { requestCancelAuth(orderNo) }
                }
                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .show()

    }

    /**
     * 取消授权接口
     */
    fun requestCancelAuth(orderNo: String?) {
        // Cancels one authorization by order number and shows a blocking dialog from onStart to
        // onEnd.
        val parammMap = hashMapOf<String,Any?>()
        parammMap?.put("orderNo",orderNo)
        NetWorkManager.instance()
            .post(this,parammMap,AuthCancelApi(), object : HttpCallback<HttpData<CommonList<AuthCancelApi.Bean>>>(this) {
                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(result: HttpData<CommonList<AuthCancelApi.Bean>>) {
                    toast("取消授权成功")
                    // Success reloads the list through onRefresh, which resets to page 1; the
                    // header is not refreshed.
                    refreshLayout?.let { onRefresh(it) }
                }

                override fun onFail(e: Exception) {
                    super.onFail(e)
                }

            })
    }

}
