/*
 * A slide-to-lock control: a RelativeLayout whose lock button child is dragged sideways with a
 * ViewDragHelper between the start and end padding. On release the button settles at one end or
 * the other. When it comes to rest at the end the lock status becomes true, and at the start it
 * becomes false; each change is first offered to an optional UnlockCallback, which may refuse it.
 * A long press on the button toggles between manual and auto mode, which restyles the background,
 * texts, arrows and button icon after a scale pulse. onLayout reapplies the button offset from the
 * lock status, because the superclass layout pass puts the button back at its layout position.
 */
package com.fennelin.onestart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.customview.widget.ViewDragHelper;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.fennelin.onestart.R;
import com.fennelin.onestart.utils.AppLogUtil;

public class CarSlideLockView extends ShapeRelativeLayout {

    /**
     * Created in the constructor, so it exists before any touch, scroll or layout call uses it.
     */
    private ViewDragHelper mViewDragHelper;

    ShapeFrameLayout rootView;

    private TextView tvToLeft, tvToRight;

    private ImageView ivToLeft1, ivToLeft2, ivToLeft3, ivToLeft4;
    private ImageView ivToRight1, ivToRight2, ivToRight3, ivToRight4;

    private View icAutoToLeft, icAutoToRight;
    private View seatIcAutoToLeft, seatIcAutoToRight;

    /**
     * Zero until the first measure pass; onMeasure treats the zero as a flag so the sizes are
     * computed only once.
     */
    private int mWidth = 0;
    private int mHeight;
    /**
     * Horizontal travel of the button from its layout position to the end: measured width minus
     * both paddings minus the button width, fixed at the first measure.
     */
    private int slideTotal;

    private int mRemainDistance = 10;

    private ImageView mLockBtn;
    /**
     * Button left and top recorded by computeScroll; only the top is read back, in
     * onLayoutToBothSides.
     */
    int mVdhXOffset;
    int mVdhYOffset;

    private View arrowToLeftView,arrowToRightView;


    /**
     * When null, every lock and mode change is applied without asking.
     */
    private UnlockCallback mCallback;

    /**
     * Set true when the button comes to rest at the end edge and false at the start edge; it also
     * picks which arrow hint and icon are shown.
     */
    private boolean lockStatus = false;//false-表示关闭状态,true-解锁状态
    private boolean currentModeStatus = false;//false-手动模式,true-自动模式

    public CarSlideLockView(Context context) {
        this(context, null);
    }

    public CarSlideLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The drag helper is set up before onFinishInflate has found the button; this works because
     * the callbacks read mLockBtn only when touches arrive.
     */
    public CarSlideLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        setAttributeSet(context, attrs);
    }

    private void initView(Context context) {
        initDragHelper();
    }


    private void setAttributeSet(Context context, AttributeSet attrs) {

    }

    public void initDragHelper() {
        AppLogUtil.i("自定义View--initDragHelper--" + (mLockBtn == null));
        ShapeRelativeLayout currentView = this;
        // Sensitivity 1f keeps the helper's normal touch slop.
        mViewDragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {

            private int mTop;

            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the lock button can be captured; drags on other children are ignored.
                return child == mLockBtn;
            }

            @Override
            public boolean onEdgeLock(int edgeFlags) {
                return super.onEdgeLock(edgeFlags);
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // Pins the top to the top padding whatever the vertical finger movement is, so the
                // drag is horizontal only.
                return getPaddingTop();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Keeps the left edge between the start padding and the point where the right edge
                // meets the end padding; e.g. width 600, paddings 20 and a button 100 wide give a
                // range of 20 to 480.
                int w = mLockBtn.getWidth();
                int fullWidth = currentView.getWidth();
                int result_left = getPaddingStart();
                int result_right = fullWidth - getPaddingEnd() - w;
                if (left <= result_left) {
                    return result_left;
                }
                if (left >= result_right) {
                    return result_right;
                }
                return left;
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
                // Remembered so that the release settle keeps the same top.
                mTop = capturedChild.getTop();
            }

            @Override
            public int getViewVerticalDragRange(@NonNull View child) {
                // ViewDragHelper only takes over a child that handles clicks when one of these
                // ranges is positive, and the button has click listeners, so these ranges keep it
                // draggable.
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                int left = releasedChild.getLeft();

                int result_left = getPaddingLeft();

                if (releasedChild == mLockBtn) {
                    int w = mLockBtn.getWidth();
                    int fullWidth = currentView.getWidth();
                    int middlLeft = fullWidth / 2;
                    AppLogUtil.i("自定义View 结束位置=========mTop==" + mTop + "," + getPaddingEnd() + "," + middlLeft + ",xvel==" + xvel);

                    // The button returns to the start when its left edge is at or before the
                    // midpoint and the rightward speed is under 1000 px/s; otherwise it settles at
                    // the end. E.g. width 600, button 100, no padding: a release at left 250 with
                    // xvel 200 settles at 0, and the same spot with xvel 1500 settles at 500.
                    if (left <= middlLeft && xvel < 1000) {//实现回弹
                        AppLogUtil.i("自定义View 结束位置-左边=========fullWidth==" + fullWidth + "," + left + "," + middlLeft + ",xvel==" + xvel);
                        mViewDragHelper.settleCapturedViewAt(getPaddingStart(), mTop);
                        // Invalidating starts the computeScroll loop that moves the settle forward
                        // frame by frame.
                        invalidate();
                    } else {
                        AppLogUtil.i("自定义View 结束位置-右边=========fullWidth==" + fullWidth + "," + left + "," + middlLeft + ",result==" + (fullWidth - getPaddingEnd() - w));
                        mViewDragHelper.settleCapturedViewAt(fullWidth - getPaddingEnd() - w, mTop);
                        postInvalidate();
                    }
                }
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                int w = mLockBtn.getWidth();
                int fullWidth = currentView.getWidth();
                int lockBtnLeft = mLockBtn.getLeft();
                int result_right = fullWidth - getPaddingEnd() - w;

                // State 0 is the idle state, reached after a drag or settle stops, so the final
                // left is compared with the two exact end positions.
                if (state == 0) {
                    //移到尾部说明处于锁定状态
                    if (lockBtnLeft == result_right && !lockStatus) {
                        // A status change happens only when the button reaches the opposite end;
                        // the callback may refuse by returning false, and then the button stays
                        // where it is while the status keeps its old value.
                        if(mCallback!=null){
                            if(mCallback.onLockResult(true)){
                                switchLockStatus(true);
                            }
                        }else {
                            switchLockStatus(true);
                        }
                    }

                    //移到头部说明处于解锁状态
                    if (lockBtnLeft == getPaddingStart() && lockStatus) {
                        if(mCallback!=null){
                            if(mCallback.onLockResult(false)){
                                switchLockStatus(false);
                            }
                        }else {
                            switchLockStatus(false);
                        }
                    }
                    AppLogUtil.i("自定义View 滑动解锁结束========="+lockStatus+","+lockBtnLeft +","+result_right);
                }
            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only once, so later measures keep the first sizes. The button must already have
        // been found by onFinishInflate. E.g. width 600, paddings 20 each and a button 100 wide
        // give a slideTotal of 460.
        if (0 == mWidth) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            slideTotal = mWidth - getPaddingLeft() - getPaddingRight() - mLockBtn.getMeasuredWidth();
            AppLogUtil.i("自定义View 滑动解锁结束=========mWidth=2=" + mWidth + "--mWidth==" + mHeight + "-slideTotal--" + slideTotal + "-mRemainDistance--" + mRemainDistance);
        }
    }

    public void openToggle() {

        // The target left is the end position, and the target top is the top padding, as in the
        // drag clamp.
        final int margin = getMeasuredWidth() - getPaddingRight() - mLockBtn.getMeasuredWidth();

        final int left = getPaddingTop();

        // The lock status is not set here: when the settle ends the helper reports the idle state,
        // and onViewDragStateChanged applies the end-position change through the callback.
        mViewDragHelper.smoothSlideViewTo(mLockBtn, margin, left);
        invalidate();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AppLogUtil.i("自定义View--onFinishInflate");
        // Each of these ids must exist in the inflated layout, because the styling methods use
        // these views without null checks.
        mLockBtn = findViewById(R.id.lock_btn2);
        arrowToLeftView = findViewById(R.id.viewArrowToLeft);
        arrowToRightView = findViewById(R.id.viewArrowToRight);
        tvToLeft = findViewById(R.id.tvToLeft);
        tvToRight = findViewById(R.id.tvToRight);

        ivToLeft1 = findViewById(R.id.ivToLeft1);
        ivToLeft2 = findViewById(R.id.ivToLeft2);
        ivToLeft3 = findViewById(R.id.ivToLeft3);
        ivToLeft4 = findViewById(R.id.ivToLeft4);

        ivToRight1 = findViewById(R.id.ivToRight1);
        ivToRight2 = findViewById(R.id.ivToRight2);
        ivToRight3 = findViewById(R.id.ivToRight3);
        ivToRight4 = findViewById(R.id.ivToRight4);

        icAutoToLeft = findViewById(R.id.icAutoToLeft);
        icAutoToRight = findViewById(R.id.icAutoToRight);

        seatIcAutoToLeft = findViewById(R.id.seatIcAutoToLeft);
        seatIcAutoToRight = findViewById(R.id.seatIcAutoToRight);

        mLockBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppLogUtil.i("长按事件响应");
                // Asks to flip the current mode; a null callback or a true answer applies it with
                // the scale animation.
                boolean mChangeStatus = !currentModeStatus;
                if(mCallback!=null){
                    if(mCallback.onSwitchMode(mChangeStatus)){
                        switchMode(mChangeStatus);
                    }
                }else {
                    switchMode(mChangeStatus);
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        mLockBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogUtil.i("单机事件响应");

            }
        });

        initBackground();
    }

    private void initBackground() {
        // The starting look is manual mode with the lock status false.
        changeBackground(false);

        changeButtonIcon(false);

        changeViewFromLock();
    }

    private void changeBackground(boolean isAuto) {
        changeBackgroundColor(isAuto);

        // Auto mode hides the seat icons with INVISIBLE so they keep their space, while manual
        // mode removes all four icons with GONE.
        if (isAuto) {
            tvToLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.color_auto_normal));
            tvToRight.setTextColor(ContextCompat.getColor(getContext(), R.color.color_auto_normal));

            ivToLeft1.setImageResource(R.drawable.ic_lock_arrow_left);
            ivToLeft2.setImageResource(R.drawable.ic_lock_arrow_left);
            ivToLeft3.setImageResource(R.drawable.ic_lock_arrow_left);
            ivToLeft4.setImageResource(R.drawable.ic_lock_arrow_left);

            ivToRight1.setImageResource(R.drawable.ic_lock_arrow_right);
            ivToRight2.setImageResource(R.drawable.ic_lock_arrow_right);
            ivToRight3.setImageResource(R.drawable.ic_lock_arrow_right);
            ivToRight4.setImageResource(R.drawable.ic_lock_arrow_right);

            icAutoToLeft.setVisibility(VISIBLE);
            icAutoToRight.setVisibility(VISIBLE);
            seatIcAutoToLeft.setVisibility(INVISIBLE);
            seatIcAutoToRight.setVisibility(INVISIBLE);

        } else {
            tvToLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.color_manual_normal));
            tvToRight.setTextColor(ContextCompat.getColor(getContext(), R.color.color_manual_normal));

            ivToLeft1.setImageResource(R.drawable.ic_lock_arrow_left_white);
            ivToLeft2.setImageResource(R.drawable.ic_lock_arrow_left_white);
            ivToLeft3.setImageResource(R.drawable.ic_lock_arrow_left_white);
            ivToLeft4.setImageResource(R.drawable.ic_lock_arrow_left_white);

            ivToRight1.setImageResource(R.drawable.ic_lock_arrow_right_white);
            ivToRight2.setImageResource(R.drawable.ic_lock_arrow_right_white);
            ivToRight3.setImageResource(R.drawable.ic_lock_arrow_right_white);
            ivToRight4.setImageResource(R.drawable.ic_lock_arrow_right_white);

            icAutoToLeft.setVisibility(GONE);
            icAutoToRight.setVisibility(GONE);
            seatIcAutoToLeft.setVisibility(GONE);
            seatIcAutoToRight.setVisibility(GONE);
        }
    }

    private void changeBackgroundColor(boolean isAuto) {
        if (isAuto) {
            getShapeDrawableBuilder()
                    .setSolidGradientColors(ContextCompat.getColor(getContext(), R.color.color_yellow_slide_start), ContextCompat.getColor(getContext(), R.color.color_yellow_slide_end));
        } else {
            getShapeDrawableBuilder()
                    .setSolidGradientColors(ContextCompat.getColor(getContext(), R.color.color_dark_slide_start), ContextCompat.getColor(getContext(), R.color.color_dark_slide_end));
        }
        // The gradient set on the builder takes effect only once it is written into the
        // background.
        getShapeDrawableBuilder().intoBackground();
    }

    private void changeButtonIcon(boolean isAuto) {
        if (mLockBtn == null) {
            return;
        }
        // The icon depends on both the mode and the lock status, so it is refreshed whenever
        // either one changes.
        if (isAuto) {
           if(lockStatus){
               //解锁
               mLockBtn.setImageResource(R.drawable.ic_btn_lock_auto_open);
           }else {
               //锁定
               mLockBtn.setImageResource(R.drawable.ic_btn_lock_auto_close);
           }
        } else {
           if(lockStatus){
               //解锁
               mLockBtn.setImageResource(R.drawable.ic_btn_lock_manual_open);
           }else {
               //锁定
               mLockBtn.setImageResource(R.drawable.ic_btn_lock_manual_close);
           }
        }
    }

    private void changeViewFromLock(){
        tvToLeft.setText("滑动关门");
        tvToRight.setText("滑动开门");
        // The visible arrow points the way the next slide must go: toward the start once the
        // status is true, and toward the end while it is false.
        if(lockStatus){
            //已解锁,则按钮需要滑到最左侧
            arrowToLeftView.setVisibility(View.VISIBLE);
            arrowToRightView.setVisibility(View.GONE);
        }else {
            //未解锁,则滑动需要滑到最右侧
            arrowToLeftView.setVisibility(View.GONE);
            arrowToRightView.setVisibility(View.VISIBLE);
        }
    }

    public void switchMode(boolean isAuto) {

        switchMode(isAuto,true);
    }
    public void switchMode(boolean isAuto,boolean hasAnim) {
        AppLogUtil.i("自定义View 切换模式========="+currentModeStatus+","+isAuto);
        // Asking for the current mode does nothing, and no animation plays.
        if(currentModeStatus==isAuto){
            return;
        }
        // The field changes at once, about a second before the animated restyle, so a second call
        // during the animation is compared with the new mode.
        currentModeStatus = isAuto;
        if (hasAnim) {
            onAnimCallBack(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeBackground(isAuto);
                    changeButtonIcon(isAuto);
                }
            });
        } else {
            changeBackground(isAuto);
            changeButtonIcon(isAuto);
        }
    }

    /**
     * Updates only the arrows and the icon; the button moves to the matching end on the next
     * layout pass, for example one started by restoreLockStatus.
     */
    public void switchLockStatus(boolean lockStatus){

        AppLogUtil.i("自定义View 切换开关状态========="+this.lockStatus+","+lockStatus);
        if(this.lockStatus == lockStatus){
            return;
        }
        this.lockStatus = lockStatus;
        changeViewFromLock();
        changeButtonIcon(currentModeStatus);
    }

    public void restoreLockStatus() {
        // The layout pass reruns onLayout, which places the button at the end that matches the
        // current lock status.
        requestLayout();
    }

    private void onAnimCallBack(final OnClickListener listener) {
        float pivotXY = mLockBtn.getWidth() * 1f / 2;
        // Grows the button to 1.5 times its size over 500 ms and holds it there. Both pivot
        // coordinates are half the button width.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1f, 1.5f, 1f,
                1.5f, pivotXY, pivotXY);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        mLockBtn.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second half shrinks the button back over another 500 ms, and only after that
                // the deferred restyle runs.
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(
                        1.5f, 1f, 1.5f,
                        1f, pivotXY, pivotXY);
                scaleAnimation2.setDuration(500);
                scaleAnimation2.setFillAfter(true);
                mLockBtn.startAnimation(scaleAnimation2);

                scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listener.onClick(mLockBtn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // At the end of a gesture the helper's tracking is reset and nothing is intercepted, so
        // the children still get the final event.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mViewDragHelper.cancel();
            return false;
        }
        // Other events are intercepted once the helper starts dragging the button; after that
        // onTouchEvent receives them.
        return mViewDragHelper.shouldInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mViewDragHelper.processTouchEvent(event);
        // Always consuming keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        if (null !=mViewDragHelper) {
            /*然后在这个判断是否有滚动或者移动等行为正在进行，如果有则刷新布局。*/
            if (mViewDragHelper.continueSettling(true)) {
                postInvalidateOnAnimation();
            }else{
                //记录上次停留位置
                mVdhXOffset = mLockBtn.getLeft();
                mVdhYOffset = mLockBtn.getTop();
            }
        } else {
            super.computeScroll();
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The superclass puts the button back at its layout position and drops any drag offset, so
        // the offset is reapplied from the lock status.
        super.onLayout(changed, left, top, right, bottom);

        if(lockStatus){
            onLayoutToBothSides(true);
        }else {
            onLayoutToBothSides(false);
        }
    }

    private void onLayoutToBothSides(boolean toEnd) {
        if (toEnd) {
            int newLeftOffset = slideTotal;
            // When the measured travel is not positive, the end position is computed directly from
            // the current widths.
            if (slideTotal <= 0) {
                newLeftOffset = getWidth() - getPaddingEnd() - mLockBtn.getWidth();
            }
            // offsetLeftAndRight adds to the current left; if the layout places the button at left
            // 20, a slideTotal of 460 moves it to 480, the end position in a 600 wide view with a
            // button 100 wide.
            mLockBtn.offsetLeftAndRight(newLeftOffset);
            // The button is moved back to the recorded top.
            mLockBtn.offsetTopAndBottom(mVdhYOffset == 0 ? 0 : mVdhYOffset - mLockBtn.getTop());
            AppLogUtil.i("onLayout 重置按钮位置--右边---xOffset==" + newLeftOffset + ",yOffset==" + mVdhYOffset);
        } else {
            // A zero offset leaves the button at its layout position.
            mLockBtn.offsetLeftAndRight(0);
            // A recorded top of zero counts as nothing recorded and leaves the top as it is;
            // otherwise the shift is the difference, e.g. a recorded top of 30 with a current top
            // of 20 gives +10.
            mLockBtn.offsetTopAndBottom(mVdhYOffset == 0 ? 0 : mVdhYOffset - mLockBtn.getTop());
            AppLogUtil.i("onLayout 重置按钮位置--左边---xOffset==0,yOffset==" + mVdhYOffset);
        }
    }

    /**
     * May be null; see mCallback.
     */
    public void setCallback(UnlockCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Each method receives the new value that was asked for and returns whether the view should
     * apply it; onLockResult gets true when the button rests at the end and false at the start.
     */
    public interface UnlockCallback {
        boolean onLockResult(boolean isLocked);
        boolean onSwitchMode(boolean isAuto);
    }
}
