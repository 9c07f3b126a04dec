// Stand-in for AndroidPicker: the months of a CalendarView, the valid days, the selection and its notes.
package com.github.gzuliyujiang.calendarpicker.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {

    private final List<Date> mMonths = new ArrayList<>();
    private boolean mNotify = true;
    private boolean mSingle;
    private FestivalProvider mFestivalProvider;
    private ItemViewProvider mItemViewProvider;
    private ColorScheme mColorScheme = new ColorScheme();
    private Date mValidMin;
    private Date mValidMax;
    private Date mSelectStart;
    private Date mSelectEnd;
    private String mNoteFrom;
    private String mNoteTo;
    private OnDateSelectedListener mListener;

    /** Whether each change below is shown at once (else only on refresh()). */
    public CalendarAdapter notify(boolean notify) {
        mNotify = notify;
        return this;
    }

    public CalendarAdapter single(boolean single) {
        mSingle = single;
        return changed();
    }

    public CalendarAdapter festivalProvider(FestivalProvider provider) {
        mFestivalProvider = provider;
        return changed();
    }

    public CalendarAdapter itemViewProvider(ItemViewProvider provider) {
        mItemViewProvider = provider;
        return changed();
    }

    public CalendarAdapter colorScheme(ColorScheme colorScheme) {
        mColorScheme = colorScheme != null ? colorScheme : new ColorScheme();
        return changed();
    }

    /** The days that can be picked (whole days, both ends included); null leaves that side open. */
    public CalendarAdapter valid(Date min, Date max) {
        mValidMin = min == null ? null : DateUtils.dayStart(min);
        mValidMax = max == null ? null : DateUtils.dayStart(max);
        return changed();
    }

    public CalendarAdapter select(Date start, Date end) {
        mSelectStart = start == null ? null : DateUtils.dayStart(start);
        mSelectEnd = end == null ? null : DateUtils.dayStart(end);
        return changed();
    }

    /** The months shown: from min's month to max's month. */
    public CalendarAdapter range(Date min, Date max) {
        mMonths.clear();
        if (min != null && max != null) {
            Calendar month = DateUtils.calendar(DateUtils.monthStart(min));
            Date last = DateUtils.monthStart(max);
            while (!month.getTime().after(last)) {
                mMonths.add(month.getTime());
                month.add(Calendar.MONTH, 1);
            }
        }
        return changed();
    }

    /** Notes written under the selected start and end days. */
    public CalendarAdapter intervalNotes(String from, String to) {
        mNoteFrom = from;
        mNoteTo = to;
        return changed();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    private CalendarAdapter changed() {
        if (mNotify) {
            refresh();
        }
        return this;
    }

    public void setOnCalendarSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    /** The position of date's month, or -1. */
    public int getDatePosition(Date date) {
        if (date == null) {
            return -1;
        }
        return mMonths.indexOf(DateUtils.monthStart(date));
    }

    public ColorScheme getColorScheme() {
        return mColorScheme;
    }

    boolean isValid(Date day) {
        return (mValidMin == null || !day.before(mValidMin)) && (mValidMax == null || !day.after(mValidMax));
    }

    boolean isSelectedEdge(Date day) {
        return day.equals(mSelectStart) || day.equals(mSelectEnd);
    }

    boolean isInSelectedRange(Date day) {
        return mSelectStart != null && mSelectEnd != null && day.after(mSelectStart) && day.before(mSelectEnd);
    }

    String getNote(Date day) {
        if (!mSingle && mSelectStart != null && day.equals(mSelectStart)) {
            return mNoteFrom;
        }
        if (!mSingle && mSelectEnd != null && day.equals(mSelectEnd)) {
            return mNoteTo;
        }
        return mFestivalProvider != null ? mFestivalProvider.provideText(day) : null;
    }

    /** Single mode selects the day; range mode takes a start, then an end not before it. */
    @SuppressLint("NotifyDataSetChanged")
    void onDayTapped(Date day) {
        if (!isValid(day)) {
            return;
        }
        if (mSingle) {
            mSelectStart = day;
            mSelectEnd = day;
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onSingleSelected(day);
            }
            return;
        }
        if (mSelectStart == null || mSelectEnd != null || day.before(mSelectStart)) {
            mSelectStart = day;
            mSelectEnd = null;
            notifyDataSetChanged();
            return;
        }
        mSelectEnd = day;
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onRangeSelected(mSelectStart, mSelectEnd);
        }
    }

    @Override
    public int getItemCount() {
        return mMonths.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        TextView title = mItemViewProvider != null ? mItemViewProvider.provideTitleView(context) : null;
        if (title == null) {
            title = new TextView(context);
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding, padding, padding);
        }
        MonthView month = mItemViewProvider != null ? mItemViewProvider.provideMonthView(context) : null;
        if (month == null) {
            month = new MonthView(context);
        }
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        item.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        item.addView(month, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(item, title, month);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Date month = mMonths.get(position);
        holder.titleView.setText(new SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(month));
        holder.titleView.setTextColor(mColorScheme.getMonthTitleTextColor());
        holder.titleView.setBackgroundColor(mColorScheme.getMonthTitleBackgroundColor());
        holder.monthView.setMonth(this, month);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final MonthView monthView;

        ViewHolder(LinearLayout item, TextView titleView, MonthView monthView) {
            super(item);
            this.titleView = titleView;
            this.monthView = monthView;
        }
    }
}
