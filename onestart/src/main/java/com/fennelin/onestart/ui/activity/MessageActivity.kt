/*
 * Shows a paged list of messages loaded through MessageApi, with pull-to-refresh and load-more,
 * and reports read state through MessageReadApi. currentPageNum is shared state: onRefresh resets
 * it to 1, onLoadMore raises it before requestListInfo runs, and onFail lowers it again when a
 * later page fails. mRequesting is set in onStart and cleared in onEnd; while it is set, new list
 * requests return early and refresh gestures stop their indicator at once. Tapping a row hands its
 * bean to MessageDetailActivity through a companion field, then marks that row read once the
 * server answers.
 */
package com.fennelin.onestart.ui.activity

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.bar.TitleBar
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.http.listener.HttpCallback
import com.hjq.widget.layout.WrapRecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.action.StatusAction
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.MessageApi
import com.fennelin.onestart.http.api.MessageReadApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.http.response.MessageBean
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.fennelin.onestart.widget.StatusLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import okhttp3.Call

class MessageActivity : AppActivity(), StatusAction, OnRefreshLoadMoreListener, BaseAdapter.OnItemClickListener {

    /**
     * These lazy lookups run on first access, so they must not be read before the content view is
     * set, or findViewById returns null.
     */
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hl_hint) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_refresh) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_list) }

    private var adapter: MessageListAdapter? = null
    /**
     * True only between onStart and onEnd of a list request.
     */
    private var mRequesting = false
    /**
     * 1-based page that is being requested or was last loaded.
     */
    private var currentPageNum = 1

    private var testLoadIndex = 1


    override fun getLayoutId(): Int {
        return R.layout.activity_message
    }

    override fun initLayout() {
        super.initLayout()
    }

    override fun onRightClick(titleBar: TitleBar) {
        super.onRightClick(titleBar)
        // Confirming sends type 2 with an empty msgId and no position, so a successful reply marks
        // every loaded row read.
        MessageDialog.Builder(this)
            .setTitle("是否一键已读全部信息?")
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(object : MessageDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?) {
                    requestMsgRead(2, "")
                }
                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }

    override fun initView() {
        // The activity itself takes item taps, which arrive in onItemClick.
        adapter = MessageListAdapter(this).apply {
            setOnItemClickListener(this@MessageActivity)
        }
        val layoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        // One listener receives both gestures: onRefresh for pull-down and onLoadMore for pull-up.
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        // Shows the loading state, then fetches the current page, which is 1 on first start.
        onShowLoadingView()
    }

    private fun onShowLoadingView() {
        showLoading()
        requestListInfo()
    }

    /**
     * pageSize only feeds the page-count calculation in onSucceed.
     */
    private fun requestListInfo(pageSize: Int = 10) {
        if (mRequesting) {
            return
        }
        // Copied at send time, so onEnd stops the indicator that belongs to this request.
        val requestPageNum = currentPageNum
        val params = HashMap<String, Any?>()
        params["pageNum"] = currentPageNum
        params["pageSize"] = 10
        NetWorkManager.instance().post(this, params, MessageApi(), object : HttpCallback<HttpData<CommonList<MessageBean>>>(this) {
            override fun onStart(call: Call) {
                mRequesting = true
            }

            override fun onEnd(call: Call) {
                mRequesting = false
                // The requested page decides which indicator to stop. Page 1 comes from a refresh or
                // the first load; later pages come from load-more.
                if (requestPageNum == 1) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                }
            }

            override fun onSucceed(data: HttpData<CommonList<MessageBean>>) {
                val localPageNum = currentPageNum
                val pageData = data.data
                // A missing data body shows the empty status and leaves the adapter as it was.
                if (pageData == null) {
                    showEmpty()
                    return
                }
                val total : Int = pageData.total
                val listData: List<MessageBean>? = pageData.list
                val localPageSize = pageSize
                // Page count is total divided by pageSize, rounded up. For total 23 and size 10:
                // 23 / 10 = 2, and the remainder 3 adds one, giving 3 pages.
                var localPagTotal = total / localPageSize
                if (total % localPageSize > 0) {
                    localPagTotal += 1
                }

                // Page 1 replaces the list. An empty first page still sets an empty list, so old
                // rows are cleared behind the empty layout.
                if (localPageNum == 1) {
                    adapter?.clearData()
                    adapter?.apply {
                        if (listData.isNullOrEmpty()) {
                            showCustomLayout()
                            setData(listOf<MessageBean>().toMutableList())
                        } else {
                            showComplete()
                            setData(listData.toMutableList())
                        }
                        // Page 3 of 3 gives 3 >= 3, so this is the last page. Total 0 gives 0
                        // pages, so page 1 is also last. The flag is copied to the refresh layout
                        // to switch off load-more.
                        setLastPage(localPageNum >= localPagTotal)
                        refreshLayout?.setNoMoreData(adapter!!.isLastPage)
                    }
                } else {
                    // Later pages append. An empty later page adds nothing but still updates the
                    // last-page flag.
                    adapter?.apply {
                        if (listData.isNullOrEmpty()) {
                            adapter?.addData(listOf<MessageBean>().toMutableList())
                        } else {
                            adapter?.addData(listData.toMutableList())
                        }
                        setLastPage(localPageNum >= localPagTotal)
                        refreshLayout?.setNoMoreData(adapter!!.isLastPage)
                    }
                }
            }

            // Only a failed first page replaces the screen with the error state. A failed later
            // page keeps the loaded list, gives its page number back and falls back to the
            // default failure handling.
            override fun onFail(e: Exception) {
                if (currentPageNum == 1) {
                    showError()
                } else {
                    currentPageNum--
                    super.onFail(e)
                }
            }
        })
    }

    //状态页面
    private fun showError() {
        // Only a failed first page gets here, so retry reloads from page 1 behind the loading
        // view.
        showError(object : StatusLayout.OnRetryListener {
            override fun onRetry(layout: StatusLayout) {
                onShowLoadingView()
            }
        })
    }

    private fun showCustomLayout() {
        // Retry from the empty layout reloads the list the same way.
        showLayout(ContextCompat.getDrawable(this, R.drawable.ic_list_empty_), "暂无记录", object : StatusLayout.OnRetryListener {
            override fun onRetry(layout: StatusLayout) {
                onShowLoadingView()
            }
        })
    }

    //上下拉
    override fun onRefresh(refreshLayout: RefreshLayout) {
        //刷新操作
        if (mRequesting) {
            // A gesture during a request stops its indicator at once and leaves currentPageNum
            // unchanged.
            refreshLayout.finishRefresh()
            return
        }
        currentPageNum = 1
        requestListInfo()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        //加载更多
        if (mRequesting) {
            refreshLayout.finishLoadMore()
            return
        }
        // Raised before sending. onFail lowers it if this page fails.
        currentPageNum++
        requestListInfo()
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val dataList = adapter?.data
        if (dataList.isNullOrEmpty()) {
            return
        }
        // A null entry opens nothing.
        val messageData = dataList[position] ?: return
        // The detail screen reads this static field, so it must be set before the screen opens.
        MessageDetailActivity.intentMessageBean = messageData
        openActivity(MessageDetailActivity::class.java)

        // The row position is passed so that a successful reply updates only that row.
        requestMsgRead(1, messageData.msgId, position)
    }

    /**
     * A targetPosition of -1, the default, selects the mark-all branch on success.
     */
    private fun requestMsgRead(type: Int, msgId: String?, targetPosition: Int = -1) {
        val params = HashMap<String, Any?>()
        params["type"] = type
        params["msgId"] = msgId

        NetWorkManager.instance().post(this, params, MessageReadApi(), object : HttpCallback<HttpData<CommonList<MessageBean>>>(this) {
            override fun onStart(call: Call) {
            }

            override fun onEnd(call: Call) {
            }

            override fun onSucceed(data: HttpData<CommonList<MessageBean>>) {
                //刷新部分数据
                try {
                    // The reply can arrive after the activity is gone, and then the adapter is not
                    // touched.
                    if (isDestroyed) {
                        return
                    }
                    // Any exception thrown while updating rows is caught below and printed, not
                    // rethrown.
                    if (targetPosition >= 0) {
                        //已经读取指定一条数据
                        adapter?.data?.apply {
                            if (isNotEmpty()) {
                                get(targetPosition)?.let {
                                    it.isRead = 1
                                }
                                // Only the changed row is redrawn.
                                adapter?.notifyItemChanged(targetPosition)
                            }
                        }
                    } else {
                        //已读全部数据,刷新全部
                        adapter?.data?.apply {
                            if (isNotEmpty()) {
                                // Only rows already loaded are marked. Pages loaded later show
                                // whatever the server returns.
                                forEach {messageBean ->
                                    messageBean?.isRead = 1
                                }
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A failed read request is ignored, and rows keep their current read state.
            override fun onFail(e: Exception) {
            }
        })
    }
}
