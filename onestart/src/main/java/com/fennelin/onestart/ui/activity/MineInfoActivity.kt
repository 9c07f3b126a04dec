/*
 * Shows the signed-in user's profile screen: name, phone, an unread-message badge, a horizontal
 * list of the user's cars, and buttons that open other screens. initView first fills the views
 * from the data cached in UserInfoManager and CarsInfoManager. Each onResume then requests fresh
 * user info and cars, and both results are drawn again through onRefreshUserInfo and
 * onRefreshCarsInfo. The QR binding path runs scanQrCode, then a permission dialog if needed, then
 * startScan, onActivityResult and requestCheckQr, and ends in CarChooseActivity. The help entry
 * opens a URL cached in SystemConfigManager and fetches the system config once over the network
 * when that URL is empty.
 */
package com.fennelin.onestart.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.hjq.bar.TitleBar
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.base.bean.event.AddCarFinishEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.toast.Toaster
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.config.SystemConfigManager
import com.fennelin.onestart.http.api.CheckCarQrApi
import com.fennelin.onestart.http.api.SystemConfigApi
import com.fennelin.onestart.http.api.UserInfoApi
import com.fennelin.onestart.http.glide.GlideApp
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.SystemConfigBean
import com.fennelin.onestart.http.response.UserInfo
import com.fennelin.onestart.manager.ApiRequestManager
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.ServerTimeManager
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.other.PermissionCallback
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.IntentUtils
import com.fennelin.onestart.utils.TimeUtils
import com.fennelin.onestart.utils.runOnMainThread
import kotlinx.coroutines.Dispatchers
import okhttp3.Call

/**
 * Implements BaseAdapter.OnItemClickListener so that taps on the car list, which is wired up in
 * initView, arrive in onItemClick.
 */
class MineInfoActivity : AppActivity(), BaseAdapter.OnItemClickListener {

  /**
   * Only delegates to the base class, so it behaves the same as having no override.
   */
  override fun onTitleClick(titleBar: TitleBar) {
    super.onTitleClick(titleBar)
  }

  /**
   * Each view is looked up on first access, not at construction. The types are nullable, so every
   * use goes through ?. and a view missing from the layout is skipped rather than crashing.
   */
  private val avatarView: ImageView? by lazy { findViewById(R.id.iv_user_avatar) }
  private val tvName: TextView? by lazy { findViewById(R.id.tv_user_name) }
  private val tvPhone: TextView? by lazy { findViewById(R.id.tv_user_phone) }
  private val tvCarNum: TextView? by lazy { findViewById(R.id.tv_car_num) }
  private val btnCarAll: TextView? by lazy { findViewById(R.id.btn_car_all) }
  private val viewCarDes: View? by lazy { findViewById(R.id.view_mine_car_des) }
  private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_car_list) }
  private val viewCarEmpty: View? by lazy { findViewById(R.id.view_mine_cars_empty) }

  /**
   * Stays null until initView creates the adapter, so any direct adapter?.setData call made before
   * then does nothing.
   */
  private var adapter: CarsAdapter? = null
  private val btnBarMessage: View? by lazy { findViewById(R.id.view_bar_message) }
  private val tvBadgeMsgNum: TextView? by lazy { findViewById(R.id.tv_badge_msg) }

  /**
   * The request code given to ScanUtil.startScan; onActivityResult reads a scan result only when
   * this code comes back.
   */
  private val REQUEST_CODE_SCAN_ONE = 0X02
  override fun initView() {
    AppLogUtil.i("Fragment用户信息InitView()")
    // 用户头像
    avatarView?.let {
      // The placeholder drawable itself is loaded, centre-cropped and then cut to a circle.
      GlideApp.with(this)
        .load(R.drawable.ic_avatar_placeholder)
        .placeholder(R.drawable.ic_avatar_placeholder)
        .error(R.drawable.ic_avatar_placeholder)
        .transform(MultiTransformation(CenterCrop(), CircleCrop()))
        .into(it)
    }
    //监听添加车成功事件
    ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java).observeEvent(
      this,
      AddCarFinishEvent::class.java.name,
      Lifecycle.State.CREATED,
      Dispatchers.Main.immediate,
      false
    ) { event: AddCarFinishEvent ->
      AppLogUtil.i("-----MineInfoActivity 收到添加车辆成功通知-----------${!CarsInfoManager.getInstance().hasSelectedCar()}")
    }

    // Fills the screen from cached data right away, before the network refreshes in onResume
    // return.
    onRefreshUserInfo()
    // 车辆数据的刷新
    onRefreshCarsInfo(CarsInfoManager.getInstance().carsList)

    // 车辆列表的Adapter
    adapter = CarsAdapter(this).apply {
      setOnItemClickListener(this@MineInfoActivity)
    }

    // The car list scrolls sideways rather than stacking vertically.
    val layoutManager = LinearLayoutManager(this)
    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
    recyclerView?.layoutManager = layoutManager
    recyclerView?.adapter = adapter

    // Each listed id is routed to onClick. A view whose id is not listed here never reaches the
    // when branches there.
    setOnClickListener(
      R.id.view_bar_message, R.id.sb_set_user, R.id.sb_auth_bind,
      R.id.sb_set_setting, R.id.sb_set_help, R.id.sb_set_share,
      R.id.btn_car_all, R.id.btn_mine_add_car, R.id.sb_set_qr_bind
    )
  }

  /**
   * Does no loading; all data work happens in initView and onResume.
   */
  override fun initData() {
    AppLogUtil.i("执行到了UserFragment initData")

  }

  private fun showMsgBadge(msgNum: Int) {
    // Zero or negative counts hide the badge instead of showing "0".
    if (msgNum <= 0) {
      hideMsgBadge()
      return
    }
    tvBadgeMsgNum?.let {
      it.visibility = View.VISIBLE
      // Caps the badge text, e.g. 7 shows "7", while 150 shows "99+".
      it.text = if (msgNum > 99) "99+" else msgNum.toString()
    }
  }

  private fun hideMsgBadge() {
    tvBadgeMsgNum?.visibility = View.GONE
  }

  /**
   * Runs on every return to this screen, so changes made in screens opened from here, such as an
   * added car, show up without extra wiring.
   */
  override fun onResume() {
    super.onResume()
    AppLogUtil.i("执行到了UserFragment onResume")
    AppLogUtil.i("当前服务器时间为" + TimeUtils.formatDate(ServerTimeManager.getServerTime(), TimeUtils.Format_TIME8))
    // 请求接口，刷新用户信息
    requestUserInfo()
    // 刷新车辆数据, 主动刷新一次
    ApiRequestManager.instance().requestCarsInfo(this, this) {
      // The view updates are moved onto the main thread, whatever thread the cars callback runs
      // on.
      runOnMainThread {
        AppLogUtil.i("我的车辆刷新完成::${if (it.isNullOrEmpty()) "空的" else "车数量=${it.size}"}")
        onRefreshCarsInfo(it)
      }
    }
  }

  fun onRefreshUserInfo() {
    tvName?.let {
      // The text is assigned only when it differs from the cached name. With no cached user the
      // name is null and the field is cleared.
      if (it.text != UserInfoManager.getUserInfo()?.name) {
        it.text = UserInfoManager.getUserInfo()?.name
      }
    }
    tvPhone?.let {
      if (it.text != UserInfoManager.getUserInfo()?.phone) {
        it.text = UserInfoManager.getUserInfo()?.phone
      }
    }
    // A null unread count leaves the badge as it was. Zero or a negative count hides it.
    UserInfoManager.getUserInfo()?.unread?.let {
      showMsgBadge(it)
    }
  }

  /**
   * Shared between requestUserInfo and the callback's onStart and onEnd. It is public and mutable,
   * so outside code can also change it.
   */
  var userRequesting = false

  private fun requestUserInfo() {
    // Keeps repeated onResume calls from stacking user-info requests. The flag is set in onStart
    // and cleared in onEnd, so it covers the whole request, including failures.
    if (userRequesting) return
    // The callback is built with this activity as its owner, so it can use the activity's base
    // request handling.
    NetWorkManager.instance()
      .get(
        this,
        UserInfoApi(),
        object : HttpCallback<HttpData<UserInfo?>>(this@MineInfoActivity) {
          override fun onStart(call: Call) {
            userRequesting = true
          }

          override fun onEnd(call: Call) {
            userRequesting = false
          }

          override fun onSucceed(data: HttpData<UserInfo?>) {
            // An empty payload leaves the cached user and the views unchanged.
            val userInfo = data.data ?: return
            // The fetched user is stored in UserInfoManager first, because onRefreshUserInfo reads
            // only from the manager and never from this response.
            UserInfoManager.onUserLogin(userInfo, "")
            onRefreshUserInfo()
          }

          // Adds nothing to the base failure handling. The flag is still cleared in onEnd, so a
          // later onResume can retry.
          override fun onFail(e: Exception?) {
            super.onFail(e)
          }
        })
  }

  /**
   * 车辆数据的刷新
   */
  fun onRefreshCarsInfo(resultList: List<CarBean>?) {
    // Null and an empty list are handled the same way: the count shows "(0辆)", the list is hidden
    // and the empty view is shown.
    AppLogUtil.i("执行到了UserFragment onRefreshCarsInfo()111, ${resultList.isNullOrEmpty()}")
    if (resultList.isNullOrEmpty()) {
      // 车数量刷新
      tvCarNum?.let { it.text = "(0辆)" }
      // 空提示
      viewCarDes?.visibility = View.GONE
      recyclerView?.visibility = View.GONE
      viewCarEmpty?.visibility = View.VISIBLE
      return
    }

    AppLogUtil.i("执行到了UserFragment onRefreshCarsInfo()222, ${resultList.size}")
    // Non-empty path: shows the description and the list and hides the empty view, the reverse of
    // the branch above.
    viewCarDes?.visibility = View.VISIBLE
    recyclerView?.visibility = View.VISIBLE
    viewCarEmpty?.visibility = View.GONE
    // 车数量刷新
    tvCarNum?.let { it.text = "(${resultList.size}辆)" }
    // 数据刷新
    tvCarNum?.post {
      adapter?.setData(resultList)
    }
  }


  /**
   * Dispatches clicks for the ids registered in initView. Any other id matches no branch and is
   * ignored.
   */
  override fun onClick(view: View) {
    when (view.id) {
      R.id.view_bar_message -> {
        openActivity(MessageActivity::class.java)
      }
      R.id.sb_set_user -> {
        openActivity(PersonalDataActivity::class.java)
      }

      R.id.sb_auth_bind -> {
        openActivity(AuthBindActivity::class.java)
      }

      R.id.sb_set_setting -> {
        openActivity(SettingActivity::class.java)
      }

      R.id.sb_set_share -> {
        // Opens a share intent for a fixed text; no server data is involved.
        startActivity(IntentUtils.getShareTextIntent("https://app.example/"))
      }

      R.id.sb_set_help -> {
        // Only the help-centre flag is set here, so just the help URL is looked up.
        requestSystemConfig(helpCenter = true)
      }

      R.id.sb_set_qr_bind -> {
        // The empty-cars view's visibility stands in for "no cars", so this relies on
        // onRefreshCarsInfo having run at least once.
        if (viewCarEmpty?.visibility == View.VISIBLE) {
          toastStyle("请先添加车辆后再进行绑定")
          return
        }
        scanQrCode()
      }

      R.id.btn_mine_add_car -> openActivity(AddCarActivity::class.java)

      R.id.btn_car_all -> {
        openActivity(CarAllActivity::class.java)
      }
    }
  }

  /**
   * Tries a cached URL first and reaches the network at most once per call chain. For example,
   * with helpCenter true and an empty cached URL: fetch the config, store it, then call again with
   * fromRequest true. That second call opens the browser if the URL is now set, or shows a toast
   * if it is not. With both flags false, it fetches and then always shows the toast.
   */
  fun requestSystemConfig(helpCenter: Boolean = false, contact: Boolean = false, fromRequest: Boolean = false) {
    // 优先从本地获取
    if (helpCenter) {
      val helpCenterUrl = SystemConfigManager.helpCenterUrl
      if (helpCenterUrl.isNotEmpty()) {
        BrowserActivity.start(this, helpCenterUrl)
        return
      }
    }
    if (contact) {
      val contactUrl = SystemConfigManager.contactUrl
      if (contactUrl.isNotEmpty()) {
        BrowserActivity.start(this, contactUrl)
        return
      }
    }
    // 是从请求接口过来的，再次参数不对，就不再请求了
    if (fromRequest) {
      toast("跳转页面失败, 地址为空")
      return
    }
    // A loading dialog covers the request from onStart to onEnd, and onEnd also runs on failure.
    NetWorkManager.instance().get(
      this, SystemConfigApi(),
      object : HttpCallback<HttpData<SystemConfigBean?>>(this) {
        override fun onStart(call: Call) {
          showDialog()
        }

        override fun onEnd(call: Call) {
          hideDialog()
        }

        override fun onSucceed(data: HttpData<SystemConfigBean?>) {
          // A null payload ends the flow silently: no retry and no toast, and the loading dialog
          // is still closed in onEnd.
          val result: SystemConfigBean = data.data ?: return
          SystemConfigManager.onSettingInfo(result)
          // 最多走递归一次了
          requestSystemConfig(helpCenter, contact, fromRequest = true)
        }

        override fun onFail(e: Exception?) {
          super.onFail(e)
          // Appends the exception's string form to the toast text, which shows "null" when no
          // exception was passed.
          toast("跳转页面失败" + e)
        }
      }
    )
  }

  /**
   * Opens the detail screen for the tapped car, taken from the adapter's current data rather than
   * from the manager's cache.
   */
  override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
    val carsList = adapter?.data
    // position indexes the adapter's current data, so an empty list means there is nothing to
    // open.
    if (carsList.isNullOrEmpty()) return
    val intent = Intent(this@MineInfoActivity, CarDetailActivity::class.java)
    val bundle = Bundle()
    // The whole car object goes in as a Parcelable, so CarDetailActivity gets the same data that
    // is shown in the list.
    bundle.putParcelable("bundle_bean_key", carsList[position])
    // The car's meid is passed under the "imei" key.
    bundle.putString("imei", carsList[position].meid)
    intent.putExtras(bundle)
    startActivity(intent)
  }

  /**
   * 二维码扫描
   */
  private fun scanQrCode() {
    // Both storage and camera must already be granted to scan directly. Otherwise a dialog
    // explains the request first.
    if (XXPermissions.isGranted(this, Permission.READ_EXTERNAL_STORAGE, Permission.CAMERA)) {
      startScan()
    } else {
      requestPermission()
    }
  }

  /**
   * 权限申请
   */
  private fun requestPermission() {
    // The dialog cannot be dismissed by tapping outside it or pressing back, so the user must
    // choose confirm or cancel. Only confirm triggers the system permission request.
    MessageDialog.Builder(this@MineInfoActivity)
      .setMessage(R.string.common_scan_permission_title)
      .setConfirm(R.string.common_web_location_permission_allow)
      .setCancel(R.string.common_web_location_permission_reject)
      .setCancelable(false)
      .setListener(object : MessageDialog.OnListener {
        override fun onConfirm(dialog: BaseDialog?) {
          XXPermissions.with(this@MineInfoActivity)
            .permission(Permission.READ_EXTERNAL_STORAGE)
            .permission(Permission.CAMERA)
            .request(object : PermissionCallback() {
              override fun onGranted(permissions: List<String>, all: Boolean) {
                // A partial grant does not start the scanner; all requested permissions are
                // required.
                if (all) {
                  startScan()
                } else {
                  // The scan is not retried automatically; the user has to tap the bind entry
                  // again.
                  Toaster.show("权限未全部同意, 请授予相关权限")
                }
              }
            })
        }

        override fun onCancel(dialog: BaseDialog?) {
          // Cancelling only shows a message and requests nothing.
          Toaster.show("权限申请取消")
        }
      })
      .show()
  }

  fun startScan() {
    // Only QR, DataMatrix, EAN-13 and EAN-8 codes are recognised. The result comes back in
    // onActivityResult under REQUEST_CODE_SCAN_ONE.
    ScanUtil.startScan(
      this@MineInfoActivity, REQUEST_CODE_SCAN_ONE, HmsScanAnalyzerOptions.Creator()
        .setHmsScanTypes(
          HmsScan.QRCODE_SCAN_TYPE,
          HmsScan.DATAMATRIX_SCAN_TYPE,
          HmsScan.EAN13_SCAN_TYPE,
          HmsScan.EAN8_SCAN_TYPE
        ).create()
    )
  }

  /**
   * A cancelled scan, a missing intent or another request code is ignored. Only a successful scan
   * for REQUEST_CODE_SCAN_ONE is read.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // 扫码结果
    if ((resultCode == Activity.RESULT_OK && data != null) && requestCode == REQUEST_CODE_SCAN_ONE) {
      val obj = data.getParcelableExtra<HmsScan>(ScanUtil.RESULT)
      obj?.let {
        // The decoded text of the code is sent to the server unchanged.
        val qrCode = it.originalValue
        requestCheckQr(qrCode)
      }
    }
  }

  /**
   * 快速绑定码检测
   */
  private fun requestCheckQr(qrCode: String?) {
    // A scan with no text sends no request.
    if (qrCode.isNullOrEmpty()) return
    // The scanned text is posted as the single form field "qrCode".
    val params: HashMap<String, String> = HashMap()
    params["qrCode"] = qrCode
    NetWorkManager.instance().post(
      this@MineInfoActivity, params, CheckCarQrApi(),
      object : HttpCallback<HttpData<CheckCarQrApi.Bean?>>(this@MineInfoActivity) {
        override fun onStart(call: Call) {
          // Shows the loading dialog for the check, and onEnd hides it whether the request
          // succeeds or fails.
          showDialog()
        }

        override fun onEnd(call: Call) {
          hideDialog()
        }

        override fun onSucceed(data: HttpData<CheckCarQrApi.Bean?>) {
          val bean = data.data
          if (bean == null) {
            // An empty response is treated as a failure and ends the flow here.
            toast("请求失败")
            return
          }
          val bindState = bean.bindState
          // Only bindState 1 counts as already bound. Null or any other value goes on to
          // CarChooseActivity with the scanned code.
          if (bindState == null || bindState != 1) {
            val bundle = Bundle()
            bundle.putString("bundle_key_code", qrCode)
            // The scanned code goes on under "bundle_key_code", and the screen opens without a
            // transition animation.
            startActivityNoAnim(CarChooseActivity::class.java, bundle)
          } else {
            toast("该二维码已被绑定")
          }
        }

        override fun onFail(e: Exception?) {
          super.onFail(e)
          // Failures without a message show no extra toast beyond the base handling.
          if (e != null && e.message != null) {
            // The server's error message is shown as a styled toast, on top of the base class
            // handling.
            toastStyle(e.message!!)
          }
        }
      })
  }

  /**
   * This layout must hold every id looked up above; a missing one gives a null view that is
   * skipped silently.
   */
  override fun getLayoutId(): Int {
    return R.layout.fragment_tab_user
  }

  /**
   * The base failure hook is overridden with an empty body, so failures routed here produce no
   * message.
   */
  override fun onFail(e: Exception) {
  }

}
