/*
 * Shows the signed-in user's name and phone and a horizontal car list, and routes the profile menu
 * items to their screens. Views are bound lazily and filled from cached managers in initView, then
 * every onResume fetches user and car data again and redraws from the results. The userRequesting
 * flag, set and cleared by the request callbacks, keeps user-info requests from overlapping. The
 * help-center item opens a stored URL and, when that URL is empty, fetches the system config first
 * and then tries once more.
 */
package com.fennelin.onestart.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.hjq.bar.TitleBar
import com.hjq.base.BaseAdapter
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.R
import com.fennelin.onestart.app.TitleBarFragment
import com.fennelin.onestart.config.SystemConfigManager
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
import com.fennelin.onestart.ui.activity.AddCarActivity
import com.fennelin.onestart.ui.activity.AuthBindActivity
import com.fennelin.onestart.ui.activity.BrowserActivity
import com.fennelin.onestart.ui.activity.CarAllActivity
import com.fennelin.onestart.ui.activity.CarsAdapter
import com.fennelin.onestart.ui.activity.ContactUsActivity
import com.fennelin.onestart.ui.activity.FeedbackActivity
import com.fennelin.onestart.ui.activity.HomeActivity
import com.fennelin.onestart.ui.activity.PersonalDataActivity
import com.fennelin.onestart.ui.activity.SettingActivity
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.IntentUtils
import com.fennelin.onestart.utils.TimeUtils
import okhttp3.Call

/**
 * 我的
 */
class UserInfoFragment : TitleBarFragment<HomeActivity>(), BaseAdapter.OnItemClickListener {

  companion object {
    fun newInstance(): UserInfoFragment {
      return UserInfoFragment()
    }
  }

  /**
   * Each view is looked up on first access, so none may be read before the layout from getLayoutId
   * is inflated; each may be null if the id is missing, hence the null-safe calls below.
   */
  private val avatarView by lazy { findViewById<ImageView>(R.id.iv_user_avatar) }
  private val tvName by lazy { findViewById<TextView>(R.id.tv_user_name) }
  private val tvPhone by lazy { findViewById<TextView>(R.id.tv_user_phone) }
  private val tvCarNum by lazy { findViewById<TextView>(R.id.tv_car_num) }
  private val btnCarAll by lazy { findViewById<TextView>(R.id.btn_car_all) }
  private val viewCarDes by lazy { findViewById<View>(R.id.view_mine_car_des) }
  private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv_car_list) }
  private val viewCarEmpty by lazy { findViewById<View>(R.id.view_mine_cars_empty) }

  private var adapter: CarsAdapter? = null
  /**
   * Set true in onStart and false in onEnd, so a second onResume during an unfinished request
   * returns early instead of sending a duplicate.
   */
  private var userRequesting = false

  override fun getLayoutId(): Int = R.layout.fragment_tab_user

  override fun initView() {
    AppLogUtil.i("Fragment用户信息InitView()")

    // Loads the placeholder drawable itself as the image, applying CenterCrop and then CircleCrop
    // in that order, so the avatar is cropped to fill the view before being clipped to a circle.
    if (avatarView != null) {
      GlideApp.with(this)
              .load(R.drawable.ic_avatar_placeholder)
              .placeholder(R.drawable.ic_avatar_placeholder)
              .error(R.drawable.ic_avatar_placeholder)
              .transform(MultiTransformation(CenterCrop(), CircleCrop()))
              .into(avatarView!!)
    }
    // Cached user and car data fill the screen at once, before the requests started in onResume
    // return.
    onRefreshUserInfo()
    onRefreshCarsInfo(CarsInfoManager.instance.carsList)
    // attachActivity!! throws if the fragment has no host activity at this point.
    adapter = CarsAdapter(attachActivity!!)
    adapter!!.setOnItemClickListener(this)
    val layoutManager = LinearLayoutManager(activity)
    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
    recyclerView?.layoutManager = layoutManager
    recyclerView?.adapter = adapter
    // Each id listed here is dispatched to onClick below; an id missing from this list never
    // reaches it.
    setOnClickListener(R.id.sb_set_user, R.id.sb_auth_bind, R.id.sb_set_setting,
            R.id.sb_set_help, R.id.sb_set_feedback, R.id.sb_set_share, R.id.sb_set_contact,
            R.id.btn_car_all, R.id.btn_mine_add_car)
  }

  override fun initData() {
    AppLogUtil.i("执行到了UserFragment initData")
  }

  override fun onResume() {
    super.onResume()
    AppLogUtil.i("执行到了UserFragment onResume")
    AppLogUtil.i("当前服务器时间为${TimeUtils.formatDate(ServerTimeManager.getServerTime(), TimeUtils.Format_TIME8)}")
    // Both requests run on every resume, so data changed on a screen opened from this tab is
    // fetched again when the user comes back.
    requestUserInfo()
    requestCarsInfo()
  }

  override fun onLeftClick(titleBar: TitleBar) {
    // The left title-bar button asks the host activity to switch to index 0 through
    // switchFragment99.
    attachActivity?.switchFragment99(0)
  }

  override fun onFragmentResume(first: Boolean) {
    super.onFragmentResume(first)
  }

  private fun requestUserInfo() {
    if (userRequesting) {
      return
    }
    NetWorkManager.instance().get(this, UserInfoApi(), object : HttpCallback<HttpData<UserInfo>>(this){
      override fun onStart(call: Call) {
        userRequesting = true
      }

      override fun onSucceed(data: HttpData<UserInfo>) {
        // A response with null data leaves the screen unchanged; onEnd still clears the flag.
        val userInfo = data.data ?: return
        // The new user info is stored before onRefreshUserInfo reads it back from UserInfoManager,
        // so this order matters.
        UserInfoManager.onUserLogin(userInfo, "")
        onRefreshUserInfo()
      }

      override fun onEnd(call: Call) {
        userRequesting = false
      }

      override fun onFail(e: Exception?) {
        super.onFail(e)
      }
    })
  }

  fun requestCarsInfo() {
    // The car list from the manager's callback is handed to onRefreshCarsInfo.
    ApiRequestManager.instance().requestCarsInfo(this, this) {
      onRefreshCarsInfo(it)
    }
  }

  private fun onRefreshCarsInfo(resultList: List<CarBean>) {
  }

  fun onRefreshUserInfo() {
    tvName?.let {
      // setText is called only when the text differs, so repeated refreshes with the same data
      // skip redundant updates; a null userInfo sets null, which a TextView shows as empty.
      if (it.text != UserInfoManager.userInfo?.name) {
        it.text = UserInfoManager.userInfo?.name
      }
    }
    tvPhone?.let {
      if (it.text != UserInfoManager.userInfo?.phone) {
        it.text = UserInfoManager.userInfo?.phone
      }
    }
  }

  override fun onClick(view: View) {
    when (view.id) {
      // 个人信息
      R.id.sb_set_user -> startActivity(PersonalDataActivity::class.java)
      // 绑定账号
      R.id.sb_auth_bind -> startActivity(AuthBindActivity::class.java)
      // 系统设置
      R.id.sb_set_setting -> startActivity(SettingActivity::class.java)
      // 帮助中心
      R.id.sb_set_help -> requestSystemConfig(true)
      // 意见反馈
      R.id.sb_set_feedback -> startActivity(FeedbackActivity::class.java)
      // 分享
      R.id.sb_set_share -> startActivity(IntentUtils.getShareTextIntent("https://share.example/"))
      // 联系我们
      R.id.sb_set_contact -> startActivity(ContactUsActivity::class.java)
      // 查看全部车辆
      R.id.btn_car_all -> startActivity(CarAllActivity::class.java)
      // 添加车辆
      R.id.btn_mine_add_car -> startActivity(AddCarActivity::class.java)
    }
  }

  /**
   * Opens the help-center or contact URL when one is stored; otherwise it fetches the config and
   * calls itself again with fromRequest true. For example, tapping help with an empty URL sends
   * the request, onSucceed stores the config and calls back in, and that call either opens the
   * page or shows the toast.
   */
  internal fun requestSystemConfig(helpCenter: Boolean = false, contact: Boolean = false, fromRequest: Boolean = false) {
    if (helpCenter) {
      val helpCenterUrl = SystemConfigManager.helpCenterUrl
      if (helpCenterUrl.isNotEmpty()) {
        BrowserActivity.start(requireActivity(), helpCenterUrl)
        return
      }
    }
    if (contact) {
      val contactUrl = SystemConfigManager.contactUrl
      if (contactUrl.isNotEmpty()) {
        BrowserActivity.start(requireActivity(), contactUrl)
        return
      }
    }
    // fromRequest limits the retry to one round: a second empty URL shows a toast instead of
    // sending another request.
    if (fromRequest) {
      toast("跳转页面失败, 地址为空")
      return
    }
    // 地址为空时先拉取系统配置, 成功后再跳转一次
    NetWorkManager.instance().get(this, SystemConfigApi(), object : HttpCallback<HttpData<SystemConfigBean>>(this) {
      override fun onStart(call: Call) {
        // The dialog opened here is closed in onEnd, whether the request succeeds or fails.
        showDialog()
      }

      override fun onSucceed(data: HttpData<SystemConfigBean>) {
        // With null data the config is not stored, no retry runs and no toast is shown; only the
        // dialog closes.
        val config = data.data ?: return
        SystemConfigManager.onSettingInfo(config)
        requestSystemConfig(helpCenter, contact, true)
      }

      override fun onFail(e: Exception?) {
        super.onFail(e)
        toast("跳转页面失败$e")
      }

      override fun onEnd(call: Call) {
        hideDialog()
      }
    })
  }

  override fun isStatusBarEnabled(): Boolean {
    // Returns the opposite of the base class's setting.
    return !super.isStatusBarEnabled()
  }

  override fun onItemClick(view: RecyclerView?, itemView: View?, position: Int) {
    if (adapter?.data?.isEmpty() == true) {
      return
    }
  }

  override fun onFail(e: Exception) {
  }
}
