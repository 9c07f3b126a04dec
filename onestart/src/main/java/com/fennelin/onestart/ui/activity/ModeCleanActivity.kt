/*
 * Sets up and opens one of three car modes (clean, repair or park), picked by an integer extra
 * that start puts into the intent and initView reads back. initData fills in the title, end-time
 * label and background for that mode, and schedules a one-time guide over the open button once
 * layout is done. The title bar's right button opens a distance dialog that sets the warning text
 * and index. The end-time view opens a minute picker. The open button posts the car, mode and
 * warning mileage, and on success closes the screen and tells CarsModeManager.
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.hjq.http.listener.HttpCallback
import com.hjq.widget.guideview.GuideCaseView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.config.GravityPosition
import com.fennelin.onestart.config.GuideViews
import com.fennelin.onestart.config.ViewLocationInfo
import com.fennelin.onestart.http.api.CarModeOpenApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.http.response.MessageBean
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.CarsModeManager
import com.fennelin.onestart.manager.GuideManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.widget.ModeDistanceDialog
import com.fennelin.onestart.widget.ModeTimeDialog
import okhttp3.Call

class ModeCleanActivity : AppActivity() {
    //设置模式
    private var mSettingMode = 0

    //焦点view位置信息
    var focusViewLocationInfo: ViewLocationInfo? = null

    //距离选择
    private var dialogDistancePosition = 0

    //时间选择
    private var dialogMinuteNum = 0

    //新手引导 布局
    private var newStepGuideView: GuideCaseView? = null
    /**
     * These lookups run on first access, so they return views only after the layout has been set.
     */
    private val tvEndTimeDes: TextView? by lazy { findViewById(R.id.tv_end_time_des) }
    private val viewSetEndTime: View? by lazy { findViewById(R.id.view_setting_end_time) }
    private val btnOpenMode: View? by lazy { findViewById(R.id.btn_open_mode) }
    private val ivModeCarBg: ImageView? by lazy { findViewById(R.id.iv_mode_car_bg) }
    private val tvDistanceInfo: TextView? by lazy { findViewById(R.id.tv_distance_info) }

    /**
     * Last distance text picked. It is passed back to the dialog to preselect it, and stays empty
     * until a choice is made.
     */
    private var dialogSelectedDistance: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_mode_clean
    }

    override fun initView() {
        // On 0, the screen finishes before click listeners are set. If initData still runs, none
        // of its branches match 0.
        mSettingMode = getInt(INTENT_NAME)
        if (mSettingMode == 0) {
            finish()
            return
        }
        setOnClickListener(R.id.view_setting_end_time, R.id.btn_open_mode)
    }

    override fun initData() {
        // The branches differ only in title, label, background image and guide key. Other values
        // leave the views as they are.
        when (mSettingMode) {
            1 -> {
                //洗车模式
                setTitle("洗车模式")
                tvEndTimeDes?.setText("预计洗车结束时间")
                ivModeCarBg?.setImageResource(R.drawable.ic_mode_clean_bg)
                showNewStepGuideView(GuideViews.MODE_CAR_CLEAN)
            }

            2 -> {
                //维修模式
                setTitle("修车模式")
                tvEndTimeDes?.setText("预计修车结束时间")
                ivModeCarBg?.setImageResource(R.drawable.ic_mode_repair_bg)
                showNewStepGuideView(GuideViews.MODE_CAR_REPAIR)
            }

            3 -> {
                //泊车模式
                setTitle("泊车模式")
                tvEndTimeDes?.setText("预计泊车结束时间")
                ivModeCarBg?.setImageResource(R.drawable.ic_mode_park_bg)
                showNewStepGuideView(GuideViews.MODE_CAR_PARK)
            }
        }
    }

    override fun onRightClick(titleBar: TitleBar) {
        super.onRightClick(titleBar)
        // The dialog reopens with the previously chosen distance text.
        ModeDistanceDialog()
            .setSelectedInfo(dialogSelectedDistance)
            .setCallBack { selectIndex: Int, selectInfo: String? ->
                if (selectInfo != null) {
                    dialogDistancePosition = selectIndex
                    dialogSelectedDistance = selectInfo
                }
                // HTML message: <br/> breaks the line and the chosen distance is drawn in white.
                val msg = "开启后，将关闭APP下发的所有指令:<br/>同时若车辆移动超出当前位置<font color='#FFFFFF'>${selectInfo}</font>后会立刻提醒您"
                // API 24 added the flags overload of fromHtml. Older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= 24) {
                    tvDistanceInfo?.run {
                        text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
                    }
                } else {
                    tvDistanceInfo?.run {
                        text = Html.fromHtml(msg)
                    }
                }
            }.show(supportFragmentManager)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.view_setting_end_time -> {
                //预计结束时间
                ModeTimeDialog()
                    .setMinuteValue(dialogMinuteNum)
                    .setCallBack { minuteValue: Int ->
                        dialogMinuteNum = minuteValue
                    }
                    .show(supportFragmentManager)
            }

            R.id.btn_open_mode -> requestOpenMode()
        }
    }

    //请求开启模式
    private fun requestOpenMode(){
        // With no car selected on the home screen, no request is sent.
        val selectedBean = CarsInfoManager.getInstance().curHomeSelectedBean ?: return
        val params: HashMap<String, Any?> = HashMap()
        params["meId"] = selectedBean.meid
        params["mode"] = mSettingMode
        // Index 0 gives "1000", 1 gives "2000", and any other value, e.g. 2, gives "5000", sent as
        // a string.
        params["warningMileage"] =  when (dialogDistancePosition) {
            0 ->{ "1000" }
            1 -> { "2000" }
            else -> { "5000" }
        }
        NetWorkManager.instance()
            .post(this, params, CarModeOpenApi(),object :
                HttpCallback<HttpData<CommonList<MessageBean>>>(this){
                // The loading dialog opens when the call starts and is hidden in onEnd.
                override fun onStart(call: Call) {
                    showDialog("开启模式...")
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<CommonList<MessageBean>>) {
                    // The screen closes first, then the manager is told which mode was opened,
                    // using the same value that was sent.
                    finish()
                    CarsModeManager.getInstance().openMode(mSettingMode)
                }

                override fun onFail(e: Exception?) {
                    // Failure handling is left entirely to the base callback.
                    super.onFail(e)
                }
            })
    }

    /**
     * 显示  新手引导 页面
     */
    private fun showNewStepGuideView(guideViews: GuideViews) {
        // The guide needs the button's real size and window position, which are only known after a
        // layout pass.
        btnOpenMode?.run {
            //判断目标View的onGlobalLayout回调
            viewTreeObserver?.run {
                addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Global layout fires again and again, so the listener removes itself on
                        // its first call and the position is measured once.
                        btnOpenMode?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        //获取需要高亮 View的位置等信息
                        val location = IntArray(2)

                        //获取View在窗口中的位置
                        btnOpenMode?.getLocationInWindow(location)

                        val x = location[0].toFloat()
                        // The status bar height is added to the window y. For example, a button at
                        // y 600 with a 24 px bar gives 624.
                        val y = location[1].toFloat() + ImmersionBar.getStatusBarHeight(this@ModeCleanActivity)
                        val width = btnOpenMode?.width ?: 0
                        val height = btnOpenMode?.height ?: 0
                        focusViewLocationInfo = ViewLocationInfo(x, y, width, height)
                        // Each mode has its own flag in GuideManager. The flag is set true before
                        // showing, so each mode's guide appears at most once. A return here only
                        // leaves onGlobalLayout.
                        when (guideViews.value) {
                            GuideViews.MODE_CAR_REPAIR.value -> {
                                if (GuideManager.instance().isShowRepair) {                //新手页面 已查看
                                    return
                                }
                                GuideManager.instance().isShowRepair = true
                                showNewStepGuideView2(guideViews)
                            }

                            GuideViews.MODE_CAR_CLEAN.value -> {
                                if (GuideManager.instance().isShowClean) {                //新手页面 已查看
                                    return
                                }
                                GuideManager.instance().isShowClean = true
                                showNewStepGuideView2(guideViews)
                            }

                            GuideViews.MODE_CAR_PARK.value -> {
                                if (GuideManager.instance().isShowPark) {                //新手页面 已查看
                                    return
                                }
                                GuideManager.instance().isShowPark = true
                                showNewStepGuideView2(guideViews)
                            }
                        }
                    }
                })
            }
        }
    }

    private fun showNewStepGuideView2(guideViews: GuideViews) {
        // Without a measured position there is nothing to point at, so a toast is shown instead.
        if (focusViewLocationInfo == null) {
            toastStyle("未获取到焦点位置信息")
            return
        }

        // Builds the guide anchored to the open button with an arrow placed above it. The close
        // lambda hides the guide through the field, which is assigned here before any tap can run
        // the lambda.
        newStepGuideView = GuideManager.instance()
            .getGuideView(this, btnOpenMode,
                R.layout.layout_guide_car_mode,
                GuideManager.instance().getOnViewInflateListener(
                    true,
                    R.drawable.ic_guide_arrow,
                    GravityPosition.TOP,
                    focusViewLocationInfo,
                    null
                ) { newStepGuideView?.hide() }
            )
        newStepGuideView?.show()
    }

    companion object {
        /**
         * The same key is written by start and read by initView.
         */
        private const val INTENT_NAME = "mode_type"

        /**
         * type should be 1, 2 or 3 to show a mode. 0 makes the screen close at once.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, ModeCleanActivity::class.java)
            intent.putExtra(INTENT_NAME, type)
            context.startActivity(intent)
        }
    }
}
