/*
 * Pins a floating ball and its pop-out menu items to a reference ball's window position once
 * layout is done, then fans the items out along fixed angles or pulls them back. Each show or
 * close call pairs a translation from getShowAnimator or getCloseAnimator with an alpha-and-scale
 * fade built by showSetAnim or closeSetAnim, all in one AnimatorSet per item. showWindowFloatUI
 * writes mButtonX and mButtonY in one layout listener, and a second listener reads them to place
 * the items. When the last item's animator ends, it sets isWindowMenuAnimEnd or isMenuAnimEnd to
 * true; no code here sets either flag to false.
 */
package com.fennelin.onestart.ui.helper

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.hjq.base.utils.ScreenUtils
import com.fennelin.onestart.R
import com.fennelin.onestart.utils.AppLogUtil
import kotlin.math.cos
import kotlin.math.sin

/**
 * 主页悬浮窗按钮动画控制类
 */
class HomeFloatUIHelper(iBaseView: IBaseView, val callback:((Boolean) -> Unit)? = null) : BaseUIHelper(iBaseView){
    /**
     * 动画执行速度
     */
    private val mAnimDuration = 250L
    /**
     * 菜单动画终止
     */
    var isWindowMenuAnimEnd = true
    /**
     * 一面菜单动画终止
     */
    var isMenuAnimEnd = true
    /**
     * 模式浮窗X位置
     */
    internal var mButtonX = 0f
    /**
     * 模式浮窗Y位置
     */
    internal var mButtonY = 0f
    /**
     * 开始菜单动画初始距离
     */
    private val distanceFloatWindow = 0.25f

    /**
     * 一面模式开始菜单动画初始距离
     */
    private val distanceFloatMode = 0.25f

    /**
     * Nothing needs setting up; all state here is assigned by the layout listeners and the
     * animation end callbacks.
     */
    override fun onInit() {

    }
    override fun onDestroy() {

    }
    /**
     * 悬浮窗校正逻辑，校正在屏幕中的位置
     * [btnNormal] 参考坐标球
     * [btnClicked] 点击球，跟随校正
     * [btnItem1] 弹出菜单
     */
    fun showWindowFloatUI(btnNormal:View,btnClicked: View,btnItem1: View? =null,btnItem2: View?=null,btnItem3: View?=null) {

        // Waits for a layout pass so getLocationInWindow returns real coordinates. The listener
        // removes itself first, so each call to showWindowFloatUI adjusts the position only once.
        btnClicked.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                btnClicked.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val locationNormal = IntArray(2)
                // The reference ball's window position is stored for the item margins below and
                // copied into the clicked ball's x and y. x and y are relative to the clicked
                // ball's parent, so the two balls line up only when that parent starts at the
                // window origin.
                btnNormal.getLocationInWindow(locationNormal)
                mButtonX = locationNormal[0].toFloat()
                mButtonY = locationNormal[1].toFloat()
                btnClicked.x = mButtonX
                btnClicked.y = mButtonY
            }
        })
        btnItem1?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                btnItem1.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // Both activity and resources must be non-null, or !! throws
                // NullPointerException.
                val itemSize = activity?.resources?.getDimensionPixelSize(R.dimen.dp_10)!! * 6
                // Centres an item on the clicked ball using integer division. For example, if
                // dp_10 resolves to 30 px, itemSize is 180; a 200-px-wide ball then gives dx =
                // (200 - 180) / 2 = 10.
                val dx =
                    ((btnClicked.width - itemSize) / 2)
                val dy =
                    ((btnClicked.height - itemSize) / 2)

                val params = btnItem1.layoutParams as FrameLayout.LayoutParams
                // The margins build on mButtonX and mButtonY. If this listener runs before the
                // clicked-ball listener, both are still 0 and the items are placed relative to the
                // parent's corner.
                params.leftMargin = mButtonX.toInt() + dx
                params.topMargin = mButtonY.toInt() + dy
                btnItem1.layoutParams = params
                // The same LayoutParams object is shared by all three items, so a later change to
                // one item's params moves the other two as well.
                btnItem2?.layoutParams = params
                btnItem3?.layoutParams = params
            }
        })
    }

    /**
     * 开始菜单动画
     */
    fun showWindowMenuAnim(btnItem1:View,btnItem2: View) {
        val mAnimDuration = mAnimDuration
        val ANGLE0 = 2.6179938f
        val ANGLE3 = 3.6651914f
            // Items travel a quarter of the width that ScreenUtils.getScreenWidth returns, because
            // distanceFloatWindow is 0.25. For example, a width of 1080 px gives a distance of 270
            // px.
            val animateDistance =
                ScreenUtils.getScreenWidth(activity) * distanceFloatWindow
            val anim0 =
                getShowAnimator(btnItem1, animateDistance, ANGLE0, mAnimDuration)
            val anim1 =
                getShowAnimator(btnItem2, animateDistance, ANGLE3, mAnimDuration)
            anim0.interpolator = LinearInterpolator()
            anim1.interpolator = LinearInterpolator()
            // Duration 0 makes showSetAnim fall back to mAnimDuration, which is 250 ms.
            showSetAnim(btnItem1,anim0, 0)
            showSetAnim(btnItem2,anim1, 0)
        // Only the second item's animator reports the end. This listener is added after both sets
        // have already been started.
        anim1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {

                isWindowMenuAnimEnd = true
            }

            override fun onAnimationCancel(animation: Animator) {
            }


            override fun onAnimationStart(animation: Animator) {

            }
        })

    }

    /**
     * 关闭菜单动画
     */
    fun closeWindowMenuAnim(btnItem1:View,btnItem2: View) {

        val mAnimDuration = mAnimDuration
        val ANGLE0 = 2.6179938f
        val ANGLE3 = 3.6651914f
        val animateDistance =
            ScreenUtils.getScreenWidth(activity) * distanceFloatWindow
        AppLogUtil.i("关闭动画angle0=${ANGLE0},angle3=${ANGLE3},")
        // The close animators use the same angles and distance as showWindowMenuAnim but run from
        // the fanned-out offset back to translation 0, so each item returns to its starting point.
        val anim0 =
            getCloseAnimator(btnItem1
                , animateDistance, ANGLE0, mAnimDuration
            )
        val anim1 =
            getCloseAnimator(btnItem2
                , animateDistance, ANGLE3, mAnimDuration
            )
        anim0.interpolator = LinearInterpolator()
        anim1.interpolator = LinearInterpolator()
        closeSetAnim(btnItem1,anim0)
        closeSetAnim(btnItem2,anim1)
        // The second item's end again marks the window menu animation as finished.
        anim1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                isWindowMenuAnimEnd = true
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    /**
     * 菜单弹出动画 并集animator + alpha + scale
     * @param animator 运动轨迹
     */
    private fun showSetAnim(view:View,animator: ObjectAnimator?=null, duration:Long= 0) {
        // 动画集合对象，可以进行任意动画组合
        val set = AnimatorSet()

        val anim0 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        val anim2: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f)
        val anim3: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f)

        set.run {
            // With no animator, the item only fades and grows in place, with no movement.
            if (animator==null){
                playTogether(anim0, anim2, anim3)
            }else{
                playTogether(anim0, animator, anim2, anim3)
            }
        }
        // Zero is treated as "use the default", so a caller cannot ask for an instant animation.
        // The set's duration is applied to every child, which overrides the 250 ms set on the path
        // animator.
        if (duration==0L){
            set.duration = mAnimDuration
        } else {
            set.duration = duration
        }

        // 启动动画
        set.start()
    }
    /**
     * 菜单关闭动画 并集animator + alpha + scale
     * @param animator 运动轨迹
     */
    private fun closeSetAnim(view:View,animator: ObjectAnimator) {
        // 动画集合对象，可以进行任意动画组合
        val set = AnimatorSet()

        // The fade starts at 0.9, not 1, so a fully opaque item dims slightly on its first frame
        // before it shrinks to scale 0.
        val anim0 = ObjectAnimator.ofFloat(view, "alpha", 0.9f, 0f)
        val anim2: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f)
        val anim3: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f)

        set.run {
            playTogether(anim0, animator, anim2, anim3)
        }
        set.run {
            // As in showSetAnim, the set's duration is applied to all four children, including the
            // path animator.
            duration = mAnimDuration
        }
        // 启动动画
        set.start()
    }
    /**
     * 菜单弹出动画 add circle圆
     */
    @SuppressLint("NewApi")
    private fun viewCircleAnim(view:View) {

        // post defers the work until the view has been laid out, so left, right, top and bottom
        // hold real values.
        view.post {
            // 中心点坐标
            val cX = (view.left + view.right) / 2
            val cY = (view.top + view.bottom) / 2
            // 开始半径
            val startR = 0f
            // 结束半径
            val maxR = Math.sqrt((cX * cX + cY * cY).toDouble()).toFloat()
            // 扩散动画
            val anim: Animator = ViewAnimationUtils.createCircularReveal(view, cX, cY, startR, maxR)
            anim.interpolator = AccelerateInterpolator()
            anim.duration = 600
            anim.start()
        }
    }

    /**
     * 返回一个ObjectAnimator对象
     * @param animDistance 动画距离
     * @param angle 偏移角度
     * 0：右 PI/4：右上 PI/2：上边 3*PI/4：左上方 PI：左边 -PI/2：下边
     * @param duration 动画时间
     */
    private fun getShowAnimator(
        targetItemView: View? = null, animDistance: Float, angle: Float, duration: Long
    ): ObjectAnimator {
        // Moves the item from translation 0 to (d·cos a, −d·sin a). Y is negated because screen Y
        // grows downward, so a positive sine lifts the item. ObjectAnimator capitalises the
        // property name to find the setter, so "TranslationX" reaches setTranslationX.
        return ObjectAnimator.ofPropertyValuesHolder(
            targetItemView,
            PropertyValuesHolder.ofFloat(
                "TranslationX",
                0f, (animDistance * cos(angle.toDouble())).toFloat()
            ),
            PropertyValuesHolder.ofFloat(
                "TranslationY", 0f, -(animDistance * sin(angle.toDouble())).toFloat()
            )
        ).setDuration(duration)
    }

    /**
     * Mirrors getShowAnimator: the item starts at the offset for the angle and ends at translation
     * 0.
     */
    private fun getCloseAnimator(
        targetItemView: View? = null, animDistance: Float, angle: Float, duration: Long
    ): ObjectAnimator {
        return ObjectAnimator.ofPropertyValuesHolder(
            targetItemView,
            PropertyValuesHolder.ofFloat(
                "TranslationX",
                (animDistance * cos(angle.toDouble())).toFloat(), 0f
            ),
            PropertyValuesHolder.ofFloat(
                "TranslationY", -(animDistance * sin(angle.toDouble())).toFloat(), 0f
            )
        ).setDuration(duration)
    }

    /**
     * Three items fan out at ANGLE0, ANGLE2 and ANGLE3. ANGLE2 equals PI at float precision, so
     * with a 270-px distance item 2 ends near translationX -270 and translationY 0, straight to
     * the left.
     */
    fun showMenuAnim(btnItem1: View? = null,btnItem2: View? = null,btnItem3: View? = null ) {
            var mAnimDuration = mAnimDuration
            val ANGLE0 = 2.3561945f
            val ANGLE2 = 3.1415927f
            val ANGLE3 = 3.9269907f
            val animateDistance =
                ScreenUtils.getScreenWidth(activity) * distanceFloatMode
            val anim0 =
                getShowAnimator(btnItem1, animateDistance, ANGLE0, mAnimDuration)
            val anim2 =
                getShowAnimator(btnItem2, animateDistance, ANGLE2, mAnimDuration)
            val anim3 =
                getShowAnimator(btnItem3, animateDistance, ANGLE3, mAnimDuration)
            anim0.interpolator = LinearInterpolator()
            anim2.interpolator = LinearInterpolator()
            anim3.interpolator = LinearInterpolator()
            // The parameters default to null, but each one is dereferenced with !!, so all three
            // views must be passed or a NullPointerException is thrown.
            showSetAnim(btnItem1!!,anim0)
            showSetAnim(btnItem2!!,anim2)
            showSetAnim(btnItem3!!,anim3)
        // Only the third item's end marks this menu's animation as finished.
        anim3.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {

                isMenuAnimEnd = true
            }

            override fun onAnimationCancel(animation: Animator) {
            }


            override fun onAnimationStart(animation: Animator) {

            }
        })

    }

    /**
     * Reverses showMenuAnim with the same angles and distance: the items slide back to translation
     * 0 while fading out and shrinking to scale 0.
     */
    fun closeMenuAnim(btnItem1: View? = null,btnItem2: View? = null,btnItem3: View? = null) {

        val mAnimDuration = mAnimDuration
        val ANGLE0 = 2.3561945f
        val ANGLE2 = 3.1415927f
        val ANGLE3 = 3.9269907f
        val animateDistance =
            ScreenUtils.getScreenWidth(activity) * distanceFloatMode
        AppLogUtil.i("关闭动画angle0=${ANGLE0},angle2=${ANGLE2},angle3=${ANGLE3},")
        val anim0 =
            getCloseAnimator(btnItem1, animateDistance, ANGLE0, mAnimDuration
            )
        val anim2 =
            getCloseAnimator(btnItem2, animateDistance, ANGLE2, mAnimDuration
            )
        val anim3 =
            getCloseAnimator(btnItem3, animateDistance, ANGLE3, mAnimDuration
            )
        anim0.interpolator = LinearInterpolator()
        anim2.interpolator = LinearInterpolator()
        anim3.interpolator = LinearInterpolator()
        // The same !! rule applies: all three items must be non-null.
        closeSetAnim(btnItem1!!,anim0)
        closeSetAnim(btnItem2!!,anim2)
        closeSetAnim(btnItem3!!,anim3)
        // The third item's end sets isMenuAnimEnd back to true.
        anim3.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {

                isMenuAnimEnd = true
            }

            override fun onAnimationCancel(animation: Animator) {
            }


            override fun onAnimationStart(animation: Animator) {

            }
        })

    }

}
