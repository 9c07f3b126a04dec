/*
 * Shows one tab of the car list inside a status layout with pull-to-refresh: the bound cars when
 * the tab index argument is 0, otherwise the full list. Every load goes through requestCarsInfo. A
 * busy flag set on request start and cleared on end stops overlapping loads. On success the
 * adapter is rebuilt, the owning CarAllActivity's tab count is updated, and after a short delay
 * the status layout switches to the list or the empty view. On failure a retry view restarts the
 * load. Item taps open the detail screen, and the two row buttons either hand unbinding to the
 * activity or open the authorization screen.
 */
package com.fennelin.onestart.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.base.bean.event.AddCarFinishEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.hjq.widget.layout.WrapRecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.action.StatusAction
import com.fennelin.onestart.aop.Log
import com.fennelin.onestart.app.AppFragment
import com.fennelin.onestart.http.api.CarsInfoApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CarsList
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.ui.activity.CarAllActivity
import com.fennelin.onestart.ui.activity.CarAuthActivity
import com.fennelin.onestart.ui.activity.CarDetailActivity
import com.fennelin.onestart.ui.activity.CarsListAdapter
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.widget.StatusLayout
import com.fennelin.onestart.widget.UnbindCarDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.Dispatchers
import okhttp3.Call

/**
 * Must be attached to a CarAllActivity, because tab titles and unbinding are routed through that
 * activity.
 */
class CarAllFragment : AppFragment<CarAllActivity>(),
    StatusAction, OnRefreshLoadMoreListener,
    BaseAdapter.OnItemClickListener, BaseAdapter.OnChildClickListener {

    companion object {
        private const val INTENT_KEY_TAB_INDEX = "tab_index"

        @Log
        fun newInstance(index: Int): CarAllFragment {
            val fragment = CarAllFragment()
            val bundle = Bundle()
            bundle.putInt(INTENT_KEY_TAB_INDEX, index)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Returned by getStatusLayout, so the StatusAction calls showLoading, showComplete, showLayout
     * and showError all draw into this view.
     */
    private val hintLayout by lazy { findViewById<StatusLayout>(R.id.hl_car_all_hint) }

    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.rl_car_all_refresh) }

    private val recyclerView by lazy { findViewById<WrapRecyclerView>(R.id.rv_car_all_list) }

    private var adapter: CarsListAdapter? = null

    /** 标记: 判断是获取已绑车还是全部车*/
    private var isMine = true

    /**
     * Set in the HTTP callback's onStart and cleared in onEnd. While it is true, requestCarsInfo
     * returns at once, so the first load, pull-to-refresh, retry and the add-car event cannot
     * start overlapping requests.
     */
    private var carsRequesting = false


    override fun getLayoutId(): Int {
        return R.layout.fragment_car_all
    }

    override fun initView() {
        // Tab 0 is the bound-car tab; this flag also picks the adapter's mode, whether the add-car
        // event is observed, and which tab title this fragment writes.
        isMine = getInt(INTENT_KEY_TAB_INDEX) == 0

        adapter = CarsListAdapter(requireContext(), isMine)
        adapter?.setOnItemClickListener(this)
        // Child clicks are registered only for the unbind and auth buttons, the two ids handled in
        // onChildClick.
        adapter?.setOnChildClickListener(R.id.btn_cell_unbind, this)
        adapter?.setOnChildClickListener(R.id.btn_cell_auth, this)
        val linearLayoutManager = LinearLayoutManager(context)

        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshLoadMoreListener(this)
        // Only pull-to-refresh is active, and onLoadMore stays empty, because each successful
        // response replaces the whole list.
        refreshLayout?.setEnableLoadMore(false)


        // Only the bound-car tab listens for AddCarFinishEvent. It observes with the fragment's
        // view lifecycle owner and is delivered on the main dispatcher once CREATED.
        if (isMine) {
            // Reload the list once a car has been added
            ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
                .observeEvent(
                    viewLifecycleOwner,
                    AddCarFinishEvent::class.java.name,
                    Lifecycle.State.CREATED,
                    Dispatchers.Main.immediate,
                    false
                ) { _: AddCarFinishEvent ->
                    AppLogUtil.i("-----CarAllFragment 收到添加车辆成功通知-----------")
                    onShowLoadingView()
                }
        }

    }


    override fun initData() {
        // The first load shows the loading view; pull-to-refresh skips that step and calls
        // requestCarsInfo directly.
        onShowLoadingView()
    }

    private fun onShowLoadingView() {
        showLoading()
        requestCarsInfo()
    }

    private fun requestCarsInfo() {
        if (carsRequesting) {
            return
        }
        NetWorkManager.instance().get(this, CarsInfoApi(),
            object : HttpCallback<HttpData<CarsList<CarBean>>>(this) {
                override fun onStart(call: Call) {
                    carsRequesting = true
                }

                override fun onEnd(call: Call) {
                    carsRequesting = false
                }

                override fun onSucceed(data: HttpData<CarsList<CarBean>>) {
                    // The list is cleared before the payload is checked, so a null payload leaves
                    // an empty list, the toast and the empty layout.
                    adapter?.clearData()
                    refreshLayout?.finishRefresh()
                    if (data.data == null) {
                        toast("请求失败")
                        showCustomLayout()
                        return
                    }
                    val carBeans = data.data!!.carGroup
                    // The car group is handed to UserInfoManager before the empty check, so a null
                    // or empty group is passed on as well.
                    UserInfoManager.onRefreshCarInfo(carBeans, true)
                    if (carBeans.isNullOrEmpty()) {
                        // With no cars, this tab shows zero.
                        setTabTitle(0, 0)
                        adapter?.setData(arrayListOf())
                        // The status layout switch is posted 50 ms later, after the adapter has
                        // been given its data.
                        postDelayed({
                            showCustomLayout()
                        }, 50)
                        return
                    }
                    val totalSize = carBeans.size
                    if (isMine) {
                        // Example: the mine tab receiving 3 cars calls setTabTitle(3, 3), so tab 0
                        // shows 3. The other tab receiving 3 cars calls setTabTitle(3, 0), so tab 1
                        // shows 3.
                        setTabTitle(totalSize, carBeans.size)
                    } else {
                        setTabTitle(totalSize, totalSize - carBeans.size)
                    }
                    if (carBeans.isNotEmpty()) {
                        adapter?.setData(carBeans.toMutableList())
                        postDelayed({
                            showComplete()
                        }, 50)
                    } else {
                        adapter?.setData(arrayListOf())
                        postDelayed({
                            showCustomLayout()
                        }, 50)
                    }
                }

                // The refresh indicator is stopped here as well as on success, so a failed
                // pull-to-refresh does not keep spinning; the error view's retry goes back through
                // onShowLoadingView.
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    refreshLayout?.finishRefresh()
                    showError()
                }
            })
    }

    /**
     * Each fragment writes only its own tab's title, so the two requests cannot overwrite each other.
     */
    private fun setTabTitle(totalSize: Int, myCarsNum: Int) {
        // The cast is nullable, so when the fragment has no activity the title is left unchanged.
        // Example: the all-cars tab calling with totalSize 5 and myCarsNum 0 sets tab 1 to 5.
        if (isMine) (activity as CarAllActivity?)?.setTabTitle(0, myCarsNum)
        else (activity as CarAllActivity?)?.setTabTitle(1, totalSize - myCarsNum)
    }


    private fun showError() {
        showError(object : StatusLayout.OnRetryListener {
            override fun onRetry(layout: StatusLayout) {
                onShowLoadingView()
            }
        })
    }

    private fun showCustomLayout() {
        // Used both for a null payload and for an empty car group, showing the empty-car image
        // with its text.
        showLayout(
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_car_empty_view),
            "暂无车辆",
            null
        )
    }


    /**
     * Calls requestCarsInfo without the loading view, since the refresh header already shows
     * progress; the success or fail handler then finishes the refresh.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestCarsInfo()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) { //占位方法
    }


    /**
     * Supplies the StatusAction methods with the layout in which they show loading, empty, error
     * and content states.
     */
    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    /**
     * Guards only against a missing or empty adapter list. The tapped CarBean is passed as a
     * Parcelable, and its meid goes out under the extra key imei.
     */
    override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
        val data = adapter?.data
        if (data.isNullOrEmpty()) {
            return
        }
        val intent = Intent(getActivity(), CarDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("bundle_bean_key", data[position])
        bundle.putString("imei", data[position]?.meid)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Opens UnbindCarDialog for the car at position with its BLE MAC and meid; meid must be
     * non-null here because of the !! assertion. When the dialog's callback reports true, the list
     * is reloaded through onRefresh, which returns at once if a request is already running.
     */
    fun unBindItem(position: Int) {
        val data = adapter?.data
        if (data.isNullOrEmpty()) {
            return
        }
        val carBean = data[position]
        UnbindCarDialog()
            .setCarMacAddress(carBean?.bleMac)
            .setMeId(carBean?.meid!!)
            .setCallBack { unsteady ->
                if (unsteady) {
                    //应该主动刷新下
                    onRefresh(refreshLayout!!)
                }
            }
            .show(childFragmentManager)
    }


    /**
     * The bean is looked up before the branch, although only the auth button uses it; unbinding is
     * handed to the attached activity with just the position.
     */
    override fun onChildClick(recyclerView: RecyclerView, childView: View?, position: Int) {
        val data = adapter?.data
        if (data.isNullOrEmpty()) {
            return
        }
        val carBean = data[position]
        when (childView?.id) {
            R.id.btn_cell_unbind -> {
                getAttachActivity()?.clickItemUnbind(position)
            }
            R.id.btn_cell_auth -> {
                // CarAuthActivity receives the meid, the plate number under carNumber, and the
                // brand and series names as string extras.
                val intent = Intent(requireContext(), CarAuthActivity::class.java)
                val bundle = Bundle()
                bundle.putString("meid", carBean?.meid)
                bundle.putString("carNumber", carBean?.plateNumShed)
                bundle.putString("brandName", carBean?.brandName)
                bundle.putString("serieName", carBean?.serieName)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }


}
