/*
 * Shows a paged list of authorization records for one device id passed to the screen, with
 * pull-to-refresh and load-more. initData reads the id and requestCarsInfo fetches page 1; its
 * callback either replaces or appends adapter rows, works out the last page and tells the refresh
 * layout whether more data exists. currentPageNum and carsRequesting are shared by every path that
 * reloads: refresh, load-more, a RefreshAuthListEvent from the application-scoped event bus, and
 * successful cancel or keep-time actions all set the page and call requestCarsInfo. Row buttons
 * open either a cancel confirmation that posts a cancel request or a keep-time dialog, and both
 * reload page 1 on success.
 */
package com.fennelin.onestart.ui.activity

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.AuthDetailBean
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
 * 历史授权车辆列表
 */
class CarAuthListActivity : AppActivity(), StatusAction,
    OnRefreshLoadMoreListener,
    BaseAdapter.OnItemClickListener,
    BaseAdapter.OnChildClickListener {

    /**
     * This is the layout handed out by getStatusLayout, where the loading, empty, complete and
     * error states of this screen are shown.
     */
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hl_car_detail_hint) }
    internal val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_car_detail_refresh) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_car_detail_list) }
    private var adapter: CarsAuthAllAdapter? = null
    /**
     * The page number is 1-based and is sent as pageNum; onEnd and onFail branch on whether it
     * equals 1 to decide which spinner to close and how to report failure.
     */
    private var currentPageNum = 1
    /**
     * This is true from onStart to onEnd of a list request. While it is true, requestCarsInfo
     * returns at once, so a refresh, an event or a dialog callback arriving mid-request is dropped
     * rather than queued.
     */
    var carsRequesting = false
    /**
     * This is sent as meId in every list request.
     */
    var pageImei: String? = null

    override fun getLayoutId(): Int = R.layout.activity_car_detail

    override fun initLayout() {
        super.initLayout()
        titleBar?.title = "历史授权"
    }

    override fun initView() {
        adapter = CarsAuthAllAdapter(this)
        adapter?.setOnItemClickListener(this)
        // Only these two child ids are registered, and onChildClick dispatches on exactly them.
        adapter?.setOnChildClickListener(R.id.btn_cancel_auth, this)
        adapter?.setOnChildClickListener(R.id.btn_keep_time, this)
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.adapter = adapter

        // One listener serves both pull-to-refresh and load-more. The observer below also resets
        // to page 1 and reloads on each RefreshAuthListEvent while the activity is at least
        // CREATED.
        refreshLayout?.setOnRefreshLoadMoreListener(this)

        //监听共享view模型
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
            .observeEvent<RefreshAuthListEvent>(
                this,
                RefreshAuthListEvent::class.java.name,
                Lifecycle.State.CREATED,
                Dispatchers.Main.immediate,
                false,
                onEvent = {
                    AppLogUtil.i("收到事件通知 刷新授权列表========${it.actionMode}")
                    currentPageNum = 1
                    requestCarsInfo()
                }
            )
    }

    override fun initData() {

        pageImei = getString("bundle_key_imei")
        // An empty or missing id closes the screen before any loading view or request is shown.
        if (pageImei.isNullOrEmpty()) {
            finish()
            return
        }

        onShowLoadingView()
    }

    private fun onShowLoadingView() {
        showLoading()
        currentPageNum = 1
        requestCarsInfo()
    }

    /**
     * pageSize is used both for the request and for the page-count arithmetic in onSucceed, so the
     * two always agree.
     */
    private fun requestCarsInfo(pageSize: Int = 10) {
        if (carsRequesting) return

        val params = HashMap<String, Any?>()
        params["meId"] = pageImei
        params["pageNum"] = currentPageNum
        params["pageSize"] = pageSize
        params["useState"] = 2

        NetWorkManager.instance()
            .post(this, params, AuthRecordsApi(),
                object : HttpCallback<HttpData<CommonList<AuthDetailBean>?>>(this) {

                    override fun onStart(call: Call) {
                        carsRequesting = true
                    }

                    override fun onEnd(call: Call) {
                        carsRequesting = false
                        // A first-page request was started by refresh or reload, so the refresh
                        // spinner is closed; any later page came from load-more.
                        if (currentPageNum == 1) {
                            refreshLayout?.finishRefresh()
                        } else {
                            refreshLayout?.finishLoadMore()
                        }
                    }

                    override fun onSucceed(data: HttpData<CommonList<AuthDetailBean>?>) {

                        //计算页数
                        val total = data.data?.total!!

                        // The maximum page is the ceiling of total over pageSize. For example,
                        // total 23 with size 10 gives remainder 3 and quotient 2, so maxPage is 3.
                        // Total 20 gives exactly 2, and total 0 gives 0, so page 1 then counts as
                        // the last page.
                        val pageCount = total % pageSize
                        var maxPage = total / pageSize
                        if (pageCount > 0) {
                            maxPage += 1
                        }

                        val list = data.data!!.list
                        // Page 1 replaces all rows, so a reload never stacks old and new records.
                        if (currentPageNum == 1) {
                            adapter?.clearData()
                            if (adapter != null) {
                                if (list.isNullOrEmpty()) {
                                    showEmpty()
                                    adapter!!.data = mutableListOf()
                                } else {
                                    showComplete()
                                    adapter!!.data = list.toMutableList()
                                }
                                // For example, page 1 with maxPage 3 is false, so load-more stays
                                // enabled; page 3 with maxPage 3 turns it off.
                                adapter!!.isLastPage = currentPageNum >= maxPage
                                refreshLayout?.setNoMoreData(adapter!!.isLastPage)
                            }
                        } else {
                            if (adapter != null) {
                                if (list.isNullOrEmpty()) {
                                    // An empty later page adds nothing, so the shown rows stay
                                    // unchanged and only the last-page flag is updated.
                                    adapter!!.addData(mutableListOf())
                                } else {
                                    adapter!!.addData(list.toMutableList())
                                }
                                // The last-page flag is set after each page is loaded.
                                // When it is true, the refresh layout stops offering load-more.
                                adapter!!.isLastPage = currentPageNum >= maxPage
                                refreshLayout?.setNoMoreData(adapter!!.isLastPage)
                            }
                        }
                    }

                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        // On page 1 nothing useful is on screen, so the full error page is shown;
                        // a later page failing keeps the rows already loaded.
                        if (currentPageNum == 1) {
                            showError()
                        } else {
                            // The failed page number is given back so the next load-more asks for it again.
                            refreshLayout?.finishLoadMore()
                            currentPageNum -= 1
                        }
                    }
                })
    }

    //展示错误页
    fun showError() {
        // On retry the loading view is shown and the first page is requested again.
        showError(object : StatusLayout.OnRetryListener {
            override fun onRetry(layout: StatusLayout) {
                onShowLoadingView()
            }
        })
    }

    private fun showCustomLayout() {
        val drawable = ContextCompat.getDrawable(this, R.drawable.status_order_ic)
        showLayout(drawable, "暂无数据", null)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPageNum = 1
        requestCarsInfo()
    }

    /**
     * If a request is already running, the spinner is closed without advancing the page, so
     * currentPageNum never skips a page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (carsRequesting) {
            refreshLayout.finishLoadMore()
            return
        }
        // The page is stepped before the request; onFail steps it back if that request fails.
        currentPageNum += 1
        requestCarsInfo()
    }

    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun onItemClick(
        recyclerView: RecyclerView,
        itemView: View?,
        position: Int
    ) {
        val dataList = adapter?.data
        if (dataList.isNullOrEmpty()) {
            return
        }
    }

    override fun onChildClick(
        recyclerView: RecyclerView,
        childView: View?,
        position: Int
    ) {
        val dataList = adapter?.data
        if (dataList.isNullOrEmpty()) {
            return
        }

        // position indexes the adapter data directly, so it relies on the list shown matching
        // adapter.data.
        val bean = dataList[position]
        when (childView?.id) {
            R.id.btn_cancel_auth -> {
                showCancelAuthDialog(bean?.orderNo)
            }
            R.id.btn_keep_time -> {
                // The dialog gets the row's order number and authorization end time. A true result
                // reloads page 1, which is dropped if a list request is still running.
                KeepTimeDialog()
                    .setOrderNo(bean?.orderNo!!)
                    .setEndMills(bean.authEndTime!!)
                    .setCallBack { result ->
                        if (result) {
                            currentPageNum = 1
                            requestCarsInfo()
                        }
                    }
                    .show(supportFragmentManager)
            }
        }
    }

    //取消授权确认提示
    private fun showCancelAuthDialog(pageOrderNo: String?) {
        MessageDialog.Builder(this)
            .setMessage("确认取消当前授权吗?")
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // With a null order number, confirming closes the dialog without any request.
                    if (pageOrderNo != null) {
                        requestCancelAuth(pageOrderNo)
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .show()
    }

    //取消授权
    internal fun requestCancelAuth(orderNo: String?) {
        val params = HashMap<String, Any?>()
        params["orderNo"] = orderNo

        // The progress dialog is shown in onStart and hidden in onEnd, so it covers the whole
        // cancel request.
        NetWorkManager.instance().post(
            this, params, AuthCancelApi(),
            object : HttpCallback<HttpData<CommonList<AuthCancelApi.Bean>?>>(this) {
                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<CommonList<AuthCancelApi.Bean>?>) {
                    toast("取消授权成功")

                    //刷新列表
                    if (refreshLayout != null) {
                        // Refreshing goes through onRefresh, which resets the list to page 1 so
                        // the cancelled record's new state replaces the old rows.
                        onRefresh(refreshLayout!!)
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            }
        )
    }
}
