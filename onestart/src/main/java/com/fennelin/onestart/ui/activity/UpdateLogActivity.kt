/*
 * Shows a paged list of update log entries fetched from the server, with pull-to-refresh and
 * load-more. initView wires the adapter and the refresh listener, and initData shows the loading
 * state and requests the first page. currentPageNum is shared state: onRefresh resets it to 1,
 * onLoadMore advances it, and requestListInfo reads it. mRequesting is set in the HTTP callback's
 * onStart and cleared in onEnd, and every entry point checks it so page requests never overlap.
 * Page one replaces the rows and picks the content or empty view, and later pages append.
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
import com.fennelin.onestart.http.api.UpdateLogApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.http.response.UpdateLogBean
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.widget.StatusLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import okhttp3.Call

class UpdateLogActivity : AppActivity(), StatusAction, OnRefreshLoadMoreListener, BaseAdapter.OnItemClickListener {

    /**
     * Views are looked up lazily on first access, so they resolve only after the layout from
     * getLayoutId has been set.
     */
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hl_hint) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_refresh) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_list) }

    private var adapter: UpdateLogAdapter? = null

    /**
     * One-based number of the page to request next.
     */
    private var currentPageNum = 1
    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_log
    }

    override fun initLayout() {
        super.initLayout()
    }

    private var testLoadIndex = 1
    override fun initView() {
        adapter = UpdateLogAdapter(this)
        adapter?.setOnItemClickListener(this)
        val manager = LinearLayoutManager(this)
        recyclerView?.setLayoutManager(manager)
        recyclerView?.setAdapter(adapter)
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        onShowLoadingView()

    }

    /**
     * Used by initData and by both retry listeners: shows the loading state, then requests
     * whatever page currentPageNum holds.
     */
    private fun onShowLoadingView() {
        showLoading()
        requestListInfo()
    }

    /**
     * While true, requestListInfo, onRefresh and onLoadMore return early.
     */
    private var mRequesting = false

    /**
     * 请求列表接口
     */
    private fun requestListInfo(pageSize: Int = 10) {
        if (mRequesting) {
            return
        }
        // Captured at call time so onEnd closes the matching gesture, refresh for page 1 and
        // load-more otherwise, even if currentPageNum changes before the reply arrives.
        val requestPage = currentPageNum
        val params = HashMap<String, Any>()
        params["pageNum"] = currentPageNum
        params["pageSize"] = 10
        NetWorkManager.instance().post(this, params, UpdateLogApi(), object : HttpCallback<HttpData<CommonList<UpdateLogBean>>>(this) {
            override fun onStart(call: Call) {
                mRequesting = true
            }

            override fun onEnd(call: Call) {
                mRequesting = false
                if (requestPage == 1) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                }
            }

            override fun onSucceed(data: HttpData<CommonList<UpdateLogBean>>) {
                val page = currentPageNum
                val listData = data.getData()
                if (listData == null) {
                    showEmpty()
                    return
                }
                val total = listData.total
                // pageCount is total divided by pageSize, rounded up: total 23 with pageSize 10
                // gives remainder 3, so 2 + 1 = 3 pages, while total 20 gives exactly 2.
                val remainder = total % pageSize
                val pageCount = if (remainder > 0) total / pageSize + 1 else total / pageSize
                val getData = listData.list
                // The first page clears the old rows, and an empty result switches to the custom
                // empty layout instead of the content view.
                if (page == 1) {
                    // With total 0, pageCount is 0, so page 1 already counts as the last page and
                    // load-more is switched off.
                    adapter?.setLastPage(page >= pageCount)
                    refreshLayout?.setNoMoreData(page >= pageCount)
                    adapter?.clearData()
                    adapter?.setData(
                        if (getData.isNullOrEmpty())
                            mutableListOf<UpdateLogBean>().apply {
                                showCustomLayout()
                            } else {
                            showComplete()
                            getData.toMutableList()
                        })
                } else {
                    // Later pages append, and an empty result appends nothing but still updates
                    // the last-page flag.
                    adapter?.apply {
                        addData(
                            if (getData.isNullOrEmpty())
                                mutableListOf<UpdateLogBean>()
                            else
                                getData.toMutableList()
                        )
                    }?.apply {
                        setLastPage(page >= pageCount)
                        refreshLayout?.setNoMoreData(isLastPage)
                    }
                }
            }

            override fun onFail(e: Exception?) {
                // On page 1 a failure shows the error layout with retry; on later pages the
                // counter steps back so the next load-more asks for the same page again.
                if (currentPageNum == 1) {
                    showError()
                } else {
                    currentPageNum--
                    super.onFail(e)
                }
            }
        })
    }

    fun showError() {
        showError(object : StatusLayout.OnRetryListener {
            override fun onRetry(layout: StatusLayout) {
                onShowLoadingView()
            }
        })
    }

    fun showCustomLayout() {
        showLayout(ContextCompat.getDrawable(this, R.drawable.ic_list_empty_), "暂无更新说明", object : StatusLayout.OnRetryListener {
            override fun onRetry(layout: StatusLayout) {
                onShowLoadingView()
            }
        })
    }

    /**
     * A refresh gesture made while a request is in flight is closed at once rather than queued.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (mRequesting) {
            refreshLayout.finishRefresh()
            return
        }
        currentPageNum = 1
        requestListInfo()
    }

    /**
     * Same guard as onRefresh, so the page number advances only when a request will actually
     * start.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (mRequesting) {
            refreshLayout.finishLoadMore()
            return
        }
        currentPageNum++
        requestListInfo()
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Returns without action when the adapter holds no rows.
        val data: MutableList<UpdateLogBean>? = adapter?.data
        if (data.isNullOrEmpty()) {
            return
        }
        val item = data.get(position)
    }
}
