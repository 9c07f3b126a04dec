/*
 * Lists the user's cars in a two-column grid, lets one be picked, and binds it to a QR code passed
 * in through the intent. interceptPageData reads that code and finishes the screen when it is
 * missing or empty. initData shows the loading state and fetches the cars. Pull-to-refresh repeats
 * the fetch, and load-more stays off. Tapping a card moves the adapter's selection. The confirm
 * button posts the code with the selected car's meid; on success it closes this screen and opens
 * CommonSuccessActivity.
 */
package com.fennelin.onestart.ui.activity

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.http.listener.HttpCallback
import com.hjq.widget.layout.WrapRecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.action.StatusAction
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.BindCarQrApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.manager.ApiRequestManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.widget.StatusLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import okhttp3.Call
import android.view.View

class CarChooseActivity : AppActivity(), StatusAction,
    OnRefreshLoadMoreListener, BaseAdapter.OnItemClickListener {

    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_car_choose_list) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hl_car_choose_hint) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_car_choose_refresh) }
    private var adapter: CarChooseAdapter? = null

    /**
     * Holds the code from the "bundle_key_code" extra, and requestBindQr sends it as qrCode; an
     * empty value means none was supplied.
     */
    private var intentPageQrCode = ""

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun getLayoutId(): Int = R.layout.activity_car_choose

    override fun interceptPageData(): Boolean {
        // The elvis turns a missing extra into an empty string, so the single check below covers
        // both the absent and the empty case.
        intentPageQrCode = getString("bundle_key_code") ?: ""
        if (intentPageQrCode.isNullOrEmpty()) {
            finish()
            return true
        }
        return super.interceptPageData()
    }

    override fun initView() {
        adapter = CarChooseAdapter(this)
        adapter?.setOnItemClickListener(this)
        val recyclerLayoutManager = GridLayoutManager(this, 2)
        recyclerView?.layoutManager = recyclerLayoutManager
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshLoadMoreListener(this)
        // onLoadMore is empty, so only pull-to-refresh is active.
        refreshLayout?.setEnableLoadMore(false)
        setOnClickListener(R.id.btn_bind_confirm)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_bind_confirm) {
            requestBindQr()
        }
    }

    override fun initData() {
        onShowLoadingView()
    }

    private fun onShowLoadingView() {
        showLoading()
        requestCarsInfo()
    }

    private fun requestCarsInfo() {
        // The callback clears the old rows before setting new ones, so a refresh replaces the list
        // instead of appending to it. It also ends the refresh animation. A non-empty list leads
        // to the complete state, and a null or empty one to the car placeholder. Either status
        // change is posted 50 ms after setData.
        ApiRequestManager.instance().readMyCarsInfo(this, this, {
            adapter?.clearData()
            refreshLayout?.finishRefresh()
            if (!it.isNullOrEmpty()) {
                adapter?.setData(it.toMutableList())
                postDelayed({
                    showComplete()
                }, 50)
            } else {
                adapter?.setData(ArrayList())
                postDelayed({
                    showCustomLayout()
                }, 50)
            }
        })
    }

    /**
     * On retry this shows loading and, 2.5 s later, the empty state; it does not issue a new
     * request.
     */
    private fun showError() {
        showError(object : StatusLayout.OnRetryListener {
            override fun onRetry(layout: StatusLayout) {
                showLoading()
                postDelayed({
                    showEmpty()
                }, 2500L)
            }
        })
    }

    private fun showCustomLayout() {
        // The placeholder pairs the empty-car drawable with the text "no vehicles yet" and passes
        // null as the third argument.
        showLayout(ContextCompat.getDrawable(this, R.drawable.ic_car_empty_view), "暂无车辆", null)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestCarsInfo()
    }

    /**
     * Taps are ignored while the list is empty; otherwise the tapped position becomes the
     * adapter's selection.
     */
    override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
        val items = adapter?.getData()
        if (items.isNullOrEmpty()) {
            return
        }
        adapter?.setSelectPosition(position)
    }

    private fun requestBindQr() {
        // The request is dropped silently when nothing is selected or the selected car has a null
        // or empty meid. Selection starts at 0, so the first car is bound if the user never taps.
        val selectedItem = adapter?.getSelectedItem() ?: return
        val meId = selectedItem.meid
        if (meId.isNullOrEmpty()) {
            return
        }
        val params = HashMap<String, Any>()
        params["qrCode"] = intentPageQrCode
        params["meId"] = meId
        // The dialog covers the request from onStart to onEnd, and onFail defers to the callback's
        // default handling.
        NetWorkManager.instance()
            .post(this, params, BindCarQrApi(), object :
                HttpCallback<HttpData<BindCarQrApi.Bean>>(this) {
                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<BindCarQrApi.Bean>) {
                    finish()
                    // this@CarChooseActivity is needed because a plain `this` here is the callback
                    // object. The success screen is started with argument 1.
                    CommonSuccessActivity.start(this@CarChooseActivity, 1)
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            })
    }
}
