// Stand-in for TitleBar: a bar with a left text/icon, a centred title, a right text/icon and a bottom line.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class TitleBar extends FrameLayout implements View.OnClickListener {

    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;
    private final View mLineView;
    private final int mBarHeight;
    private OnTitleBarListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mBarHeight = (int) (48 * density);
        int padding = (int) (12 * density);

        mLeftView = newText(context, Gravity.CENTER_VERTICAL | Gravity.START, padding);
        mTitleView = newText(context, Gravity.CENTER, padding);
        mRightView = newText(context, Gravity.CENTER_VERTICAL | Gravity.END, padding);
        mLeftView.setCompoundDrawablePadding(padding / 3);
        mRightView.setCompoundDrawablePadding(padding / 3);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);

        mLineView = new View(context);
        addView(mLeftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(mRightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        addView(mLineView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density)),
                Gravity.BOTTOM));

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mTitleView.setText(array.getText(R.styleable.TitleBar_title));
        mRightView.setText(array.getText(R.styleable.TitleBar_rightTitle));
        // Unlike TitleBar, which also reads the left title, left icon and right icon from XML
        // attributes, this stub ignores them and always starts with the default back arrow on the
        // left.
        setLeftIcon(ContextCompat.getDrawable(context, R.drawable.bar_arrows_left));
        int titleColor = array.getColor(R.styleable.TitleBar_titleColor, 0xFF222222);
        mTitleView.setTextColor(titleColor);
        mLeftView.setTextColor(array.getColor(R.styleable.TitleBar_leftTitleColor, 0xFF666666));
        mRightView.setTextColor(array.getColor(R.styleable.TitleBar_rightTitleColor, 0xFF666666));
        mLineView.setBackgroundColor(array.getColor(R.styleable.TitleBar_lineColor, 0xFFECECEC));
        array.recycle();

        mLeftView.setOnClickListener(this);
        mTitleView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
    }

    private static TextView newText(Context context, int gravity, int padding) {
        TextView view = new TextView(context);
        view.setGravity(gravity);
        view.setPadding(padding, 0, padding, 0);
        view.setSingleLine(true);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mBarHeight + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The title stays centred but does not run under the side views.
        int side = Math.max(mLeftView.getMeasuredWidth(), mRightView.getMeasuredWidth());
        int titleMax = getMeasuredWidth() - 2 * side;
        if (titleMax > 0 && mTitleView.getMeasuredWidth() > titleMax) {
            mTitleView.measure(MeasureSpec.makeMeasureSpec(titleMax, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mTitleView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onClick(View view) {
        if (mListener == null) {
            return;
        }
        if (view == mLeftView) {
            mListener.onLeftClick(this);
        } else if (view == mTitleView) {
            mListener.onTitleClick(this);
        } else if (view == mRightView) {
            mListener.onRightClick(this);
        }
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int id) {
        setTitle(getResources().getText(id));
    }

    public CharSequence getLeftTitle() {
        return mLeftView.getText();
    }

    public void setLeftTitle(CharSequence title) {
        mLeftView.setText(title);
    }

    public void setLeftTitle(int id) {
        setLeftTitle(getResources().getText(id));
    }

    public CharSequence getRightTitle() {
        return mRightView.getText();
    }

    public void setRightTitle(CharSequence title) {
        mRightView.setText(title);
    }

    public void setRightTitle(int id) {
        setRightTitle(getResources().getText(id));
    }

    public Drawable getLeftIcon() {
        return mLeftView.getCompoundDrawablesRelative()[0];
    }

    public void setLeftIcon(Drawable drawable) {
        mLeftView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setLeftIcon(int id) {
        setLeftIcon(id == 0 ? null : ContextCompat.getDrawable(getContext(), id));
    }

    public Drawable getRightIcon() {
        return mRightView.getCompoundDrawablesRelative()[2];
    }

    public void setRightIcon(Drawable drawable) {
        mRightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setRightIcon(int id) {
        setRightIcon(id == 0 ? null : ContextCompat.getDrawable(getContext(), id));
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setRightTitleColor(int color) {
        mRightView.setTextColor(color);
    }

    public void setLineColor(int color) {
        mLineView.setBackgroundColor(color);
    }
}
