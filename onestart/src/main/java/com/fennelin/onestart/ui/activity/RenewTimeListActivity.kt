/*
 * Shows a paged list of renewal time records for the AuthDetailBean passed under
 * "bundle_bean_key". initData closes the page when no bean arrives; otherwise it shows the loading
 * status and requests the first page. Each request posts meId, orderNo, pageNum and pageSize to
 * KeepTimeListApi. currentPageNum is shared state: pull-to-refresh resets it to 1, load-more
 * increments it, and the callback reads it to decide whether to replace or append rows and which
 * refresh animation to end. mRequesting is set in onStart and cleared in onEnd, and any request
 * asked for while it is set is dropped.
 */
package com.fennelin.onestart.ui.activity

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.http.listener.HttpCallback
import com.hjq.widget.layout.WrapRecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.action.StatusAction
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.KeepTimeListApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.AuthDetailBean
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.widget.StatusLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import okhttp3.Call
import java.util.HashMap

class RenewTimeListActivity : AppActivity(), StatusAction, OnRefreshLoadMoreListener,
    BaseAdapter.OnItemClickListener {
    private val hintLayout by lazy { findViewById<StatusLayout>(R.id.hl_car_all_hint) }
    private val refreshLayout by lazy<SmartRefreshLayout?> { findViewById(R.id.rl_car_all_refresh) }
    private val recyclerView by lazy<WrapRecyclerView?> { findViewById(R.id.rv_car_all_list) }

    var adapter: RenewTimeListAdapter? = null
    /**
     * The page number starts at 1. Refresh resets it, load-more increments it, and a failed later
     * page decrements it again.
     */
    var currentPageNum = 1

    /**
     * Stays true from onStart to onEnd, so only one list request is in flight at a time.
     */
    var mRequesting = false
    private var pageBean: AuthDetailBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_renew_time_list
    }

    override fun initLayout() {
        super.initLayout()
    }

    override fun initView() {
        adapter = RenewTimeListAdapter(this).apply {
            setOnItemClickListener(this@RenewTimeListActivity)
        }
        recyclerView?.apply {
            val layoutManager = LinearLayoutManager(this@RenewTimeListActivity)
            setLayoutManager(layoutManager)
            setAdapter(this@RenewTimeListActivity.adapter)
        }
        refreshLayout?.setOnRefreshLoadMoreListener(this);
    }

    override fun initData() {
        // The page cannot request anything without the bean's meId and orderNo, so a missing bean
        // closes it.
        pageBean = getParcelable<AuthDetailBean>("bundle_bean_key")
        if (pageBean == null) {
            finish()
            return
        }

        onShowLoadingView()


    }

    private fun onShowLoadingView() {
        // 显示加载中
        showLoading()
        requestCarsInfo(10)
    }

    private fun requestCarsInfo(pageSize: Int) {
        // A call made while a request is running returns without sending anything.
        if (mRequesting) return
        NetWorkManager.instance().post(this, HashMap<String, Any?>().apply {
            put("meId", pageBean?.meId)
            put("orderNo", pageBean?.orderNo)
            put("pageNum", currentPageNum)
            put("pageSize", 10)
        }, KeepTimeListApi(),
            object : HttpCallback<HttpData<CommonList<KeepTimeListApi.Bean>?>>(this) {
                override fun onStart(call: Call) {
                    mRequesting = true
                }

                override fun onEnd(call: Call) {
                    mRequesting = false
                    // The page number at the time the request ends decides whether the refresh or
                    // the load-more animation is stopped.
                    if (currentPageNum == 1) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                }

                override fun onSucceed(data: HttpData<CommonList<KeepTimeListApi.Bean>?>) {
                    val totalNum: Int = data.data?.total!!

                    // The page count is total divided by page size, rounded up. For example, a
                    // total of 23 with a page size of 10 gives 2 + 1 = 3 pages, a total of 20
                    // gives 2, and a total of 0 gives 0, so page 1 already counts as the last
                    // page.
                    val page = totalNum / pageSize + if ((totalNum % pageSize) > 0) 1 else 0
                    val data: List<KeepTimeListApi.Bean>? =
                        data.data!!.list

                    // The first page replaces whatever the adapter held and switches the status
                    // layout to empty or complete depending on the rows.
                    if (currentPageNum == 1) {
                        adapter?.clearData()
                        adapter?.let {
                            if (data.isNullOrEmpty()) {
                                showEmpty()
                                it.setData(arrayListOf())
                            } else {
                                showComplete()
                                it.setData(data.toMutableList<KeepTimeListApi.Bean?>())
                            }
                            it.setLastPage(currentPageNum >= page)
                            // Load-more is turned off once the adapter reports that the last page
                            // has been reached.
                            refreshLayout?.setNoMoreData(it.isLastPage())
                        }
                    } else {
                        // Later pages only append rows and leave the status layout alone.
                        adapter?.let {
                            if (data.isNullOrEmpty()) {
                                adapter?.addData(arrayListOf())
                            } else {
                                adapter?.addData(data.toMutableList<KeepTimeListApi.Bean?>())
                            }
                            // Compared with the rounded-up page count. Once it is reached, load-more
                            // is switched off.
                            it.setLastPage(currentPageNum >= page)

                            refreshLayout?.setNoMoreData(it.isLastPage())
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // A failure on the first page shows the error status with a retry option. A
                    // failure on a later page stops the load-more animation and steps the counter
                    // back, so the next load-more asks for the same page again.
                    if (currentPageNum == 1) {
                        showError()
                    } else {
                        refreshLayout?.finishLoadMore()
                        currentPageNum--
                    }
                }
            })
    }

     fun showError() {
        // Retry runs the loading path again: the loading status is shown and the request is
        // repeated.
        showError(object : StatusLayout.OnRetryListener {
            override fun onRetry(layout: StatusLayout) {
                onShowLoadingView()
            }
        })
    }

    private fun showCustomLayout() {
        showLayout(
            ContextCompat.getDrawable(this, R.drawable.status_order_ic),
            "暂无记录",
            null
        )
    }

    override fun onRefresh(layout: RefreshLayout) {
        currentPageNum = 1
        requestCarsInfo(10)
    }

    override fun onLoadMore(layout: RefreshLayout) {
        // While a request is running, the load-more animation is stopped at once and the page
        // number is not advanced, so no page is skipped.
        if (mRequesting) {
            layout.finishLoadMore()
            return
        }
        currentPageNum++
        requestCarsInfo(10)
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout;
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        if (adapter?.data.isNullOrEmpty()){return}

    }
}
