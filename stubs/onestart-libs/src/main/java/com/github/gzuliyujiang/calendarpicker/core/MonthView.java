// Stand-in for AndroidPicker: one month's days in a 7-column grid (Sunday first); tapping a valid day selects it.
package com.github.gzuliyujiang.calendarpicker.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class MonthView extends View {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNotePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mCellHeight;
    private CalendarAdapter mAdapter;
    private Date mMonth;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCellHeight = 52 * density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(15 * density);
        mNotePaint.setTextAlign(Paint.Align.CENTER);
        mNotePaint.setTextSize(10 * density);
    }

    void setMonth(CalendarAdapter adapter, Date month) {
        mAdapter = adapter;
        mMonth = month;
        requestLayout();
        invalidate();
    }

    private int offset() {
        return DateUtils.calendar(mMonth).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int days() {
        return DateUtils.maxDaysOfMonth(mMonth);
    }

    private Date day(int dayOfMonth) {
        Calendar calendar = DateUtils.calendar(mMonth);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return calendar.getTime();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = mMonth == null ? 0 : (offset() + days() + 6) / 7;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (rows * mCellHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMonth == null || mAdapter == null) {
            return;
        }
        ColorScheme colors = mAdapter.getColorScheme();
        canvas.drawColor(colors.getMonthBackgroundColor());
        float cellWidth = getWidth() / 7f;
        for (int dayOfMonth = 1; dayOfMonth <= days(); dayOfMonth++) {
            int index = offset() + dayOfMonth - 1;
            float left = (index % 7) * cellWidth;
            float top = (index / 7) * mCellHeight;
            Date date = day(dayOfMonth);
            boolean edge = mAdapter.isSelectedEdge(date);
            if (edge || mAdapter.isInSelectedRange(date)) {
                mBackgroundPaint.setColor(colors.getDaySelectBackgroundColor());
                mBackgroundPaint.setAlpha(edge ? 255 : 110);
                canvas.drawRoundRect(new RectF(left + 2, top + 2, left + cellWidth - 2, top + mCellHeight - 2),
                        8, 8, mBackgroundPaint);
            }
            int textColor = !mAdapter.isValid(date) ? colors.getDayInvalidTextColor()
                    : edge ? colors.getDaySelectTextColor() : colors.getDayNormalTextColor();
            mTextPaint.setColor(textColor);
            canvas.drawText(String.valueOf(dayOfMonth), left + cellWidth / 2, top + mCellHeight * 0.5f, mTextPaint);
            String note = mAdapter.getNote(date);
            if (note != null) {
                mNotePaint.setColor(edge ? colors.getDayStressTextColor() : textColor);
                canvas.drawText(note, left + cellWidth / 2, top + mCellHeight * 0.85f, mNotePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMonth == null || mAdapter == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) (event.getY() / mCellHeight);
            int dayOfMonth = row * 7 + column - offset() + 1;
            if (column >= 0 && column < 7 && dayOfMonth >= 1 && dayOfMonth <= days()) {
                mAdapter.onDayTapped(day(dayOfMonth));
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
