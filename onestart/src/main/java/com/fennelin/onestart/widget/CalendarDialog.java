/*
 * Shows a bottom sheet for picking a date-time range: a calendar supplies the start and end dates,
 * and two hour/minute wheels supply the start and end times. Dates and times are kept as separate
 * strings, which getLastDateMills merges into epoch millis for the duration label and for the
 * confirm check. The confirm check hands the pair to the range listener only when the end is later
 * than the start. Fluent setters may be called before the view exists; they store values and
 * refresh the calendar only once initData has set initialized. A preset range from setSelectedDate
 * is applied once, after initialization, through the isSetDefaultTime flag.
 */
package com.fennelin.onestart.widget;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.gzuliyujiang.calendarpicker.OnSingleDatePickListener;
import com.github.gzuliyujiang.calendarpicker.core.CalendarAdapter;
import com.github.gzuliyujiang.calendarpicker.core.CalendarView;
import com.github.gzuliyujiang.calendarpicker.core.ColorScheme;
import com.github.gzuliyujiang.calendarpicker.core.DateUtils;
import com.github.gzuliyujiang.calendarpicker.core.FestivalProvider;
import com.github.gzuliyujiang.calendarpicker.core.ItemViewProvider;
import com.github.gzuliyujiang.calendarpicker.core.OnDateSelectedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnTimeSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;
import com.github.gzuliyujiang.wheelpicker.widget.TimeWheelLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.Toaster;
import com.fennelin.onestart.R;
import com.fennelin.onestart.app.BaseDialogFragment;
import com.fennelin.onestart.utils.AppLogUtil;
import com.fennelin.onestart.utils.TimeUtils;
import com.fennelin.onestart.widget.calendarview.CustomTimeFormatter;
import com.fennelin.onestart.widget.calendarview.ItemViewProviderIml;
import com.fennelin.onestart.widget.calendarview.OnCalendarDateListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日历弹窗
 */
public class CalendarDialog extends BaseDialogFragment implements OnDateSelectedListener {

    private CalendarView calendarView;
    /**
     * The current calendar range; startDate is also the scroll target when the calendar is
     * refreshed.
     */
    private Date startDate;
    private Date endDate;
    private Date selectDate;
    /**
     * Bounds of the selectable range; when both are null at initialization, a window of twelve
     * months on either side of now is used.
     */
    private Date minDate;
    private Date maxDate;
    private boolean singleMode = false;
    private ColorScheme colorScheme;
    private OnSingleDatePickListener onSingleDatePickListener;

    /**
     * Set by initData; until then, setters only store values for initData to apply.
     */
    private boolean initialized = false;
    private ItemViewProvider itemViewProvider;
    private FestivalProvider festivalProvider;
    private CalendarAdapter calendarAdapter;
    private String noteFrom;
    private String noteTo;

    private OnCalendarDateListener onCalendarDateListener;
    private TextView tvStartTime, tvEndTime;
    private TextView tvTimeLong;
    private ShapeButton btnConfirm;
    private View btnCancel;
    private TimeWheelLayout startWheelView;
    private TimeWheelLayout endWheelView;

    /**
     * null means no preset range, so the wheels start at the current hour; false means a preset is
     * waiting to be applied; true means it has been applied.
     */
    private Boolean isSetDefaultTime = null;//是否选择了默认时间

    /**
     * HH:mm strings taken from the wheels, such as "09:30".
     */
    private String startTimeInfo = "";
    private String endTimeInfo = "";
    /**
     * Date strings in TimeUtils.Format_TIME3, filled from the calendar selection or a preset
     * range; empty until one is chosen.
     */
    private String calendarStartTimeText = "";
    private String calendarEndTimeText = "";


    @Override
    public void init() {
        setStyle(STYLE_NO_TITLE, R.style.PublicBottomDialog);
        setCancelable(true);
    }

    @Override
    protected void settingWindow(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getResources().getDisplayMetrics().widthPixels;
        // Full screen width and 90% of screen height, anchored to the bottom; a 2400 px tall
        // screen gives a 2160 px dialog.
        params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9f);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_calendar;
    }

    @Override
    public void initView(View view) {
        btnCancel = view.findViewById(R.id.dialog_btn_cancel);
        btnConfirm = view.findViewById(R.id.dialog_btn_confirm);
        calendarView = view.findViewById(R.id.view_calendar);
        startWheelView = view.findViewById(R.id.time_wheel_start);
        endWheelView = view.findViewById(R.id.time_wheel_end);
        tvStartTime = view.findViewById(R.id.tv_start_time);
        tvEndTime = view.findViewById(R.id.tv_end_time);
        tvTimeLong = view.findViewById(R.id.tv_time_long);
        // The wheels are configured first because, without a preset range, this also seeds
        // startTimeInfo and endTimeInfo, which refreshShowTime reads next.
        onWheelViewSetting(startWheelView, true);
        onWheelViewSetting(endWheelView, false);

        AppLogUtil.i("选择的初始的时间: startTimeInfo==" + startTimeInfo + ", endTimeInfo==" + endTimeInfo);

        refreshShowTime();
        // Must come after the views are bound, because it reads calendarView and may apply a
        // preset range to the wheels.
        initData();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first missing piece; only after all four
                // pass are the strings turned into millis.
                if (TextUtils.isEmpty(startTimeInfo)) {
                    Toaster.show("请选择开始时间哦");
                    return;
                }
                if (TextUtils.isEmpty(endTimeInfo)) {
                    Toaster.show("请选择结束时间哦");
                    return;
                }
                if (TextUtils.isEmpty(calendarStartTimeText)) {
                    Toaster.show("请选择开始日期");
                    return;
                }
                if (TextUtils.isEmpty(calendarEndTimeText)) {
                    Toaster.show("请选择结束时间(2)");
                    return;
                }
                final long fromTime = getLastDateMills(calendarStartTimeText, startTimeInfo);
                final long endTime = getLastDateMills(calendarEndTimeText, endTimeInfo);
                // Equal instants are rejected too, so the listener receives only ranges whose end
                // is strictly after the start.
                if (endTime <= fromTime) {
                    Toaster.show("开始时间不能大于等于结束时间");
                    return;
                }
                if (onCalendarDateListener != null) {
                    onCalendarDateListener.onRangeDatePicked(fromTime, endTime);
                }
                dismiss();
            }
        });

        startWheelView.setOnTimeSelectedListener(new OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int hour, int minute, int second) {
                setStartTimeInfo(hour, minute);
                AppLogUtil.i("选择的开始时间: " + startTimeInfo);
                refreshShowTime();
            }
        });

        endWheelView.setOnTimeSelectedListener(new OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int hour, int minute, int second) {
                setEndTimeInfo(hour, minute);
                AppLogUtil.i("选择的结束时间: " + endTimeInfo);
                refreshShowTime();
            }
        });


    }

    private void onWheelViewSetting(TimeWheelLayout wheelView, boolean isStartView) {
        wheelView.setTimeMode(0);
        wheelView.setTimeFormatter(new CustomTimeFormatter());
        wheelView.getHourLabelView().setTextSize(16f);
        wheelView.setTimeStep(1, 30, 30);
        //设置默认初始的时间
        if (isSetDefaultTime == null) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = 0;
            int second = 0;
            TimeEntity defaultTime = new TimeEntity();
            defaultTime.setHour(hour);
            defaultTime.setMinute(minute);
            defaultTime.setSecond(second);
            wheelView.setDefaultValue(defaultTime);
            if (isStartView) {
                setStartTimeInfo(hour, minute);
            } else {
                setEndTimeInfo(hour, minute);
            }
        }
        wheelView.setResetWhenLinkage(false);
        wheelView.getHourWheelView().setVisibleItemCount(3);
        wheelView.getMinuteWheelView().setVisibleItemCount(3);
        wheelView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_9e9e9e));
        wheelView.setSelectedTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void setStartTimeInfo(int hour, int minute) {
        // Zero-pads both parts, so hour 9 and minute 0 become "09:00", which getLastDateMills
        // later appends after the date.
        String hourStr = String.format(Locale.getDefault(), "%02d", hour);
        String minuteStr = String.format(Locale.getDefault(), "%02d", minute);
        setStartTimeInfo(hourStr + ":" + minuteStr);
    }

    private void setStartTimeInfo(String time) {
        startTimeInfo = time;
    }

    private void setEndTimeInfo(int hour, int minute) {
        String hourStr = String.format(Locale.getDefault(), "%02d", hour);
        String minuteStr = String.format(Locale.getDefault(), "%02d", minute);
        setEndTimeInfo(hourStr + ":" + minuteStr);
    }

    private void setEndTimeInfo(String time) {
        endTimeInfo = time;
    }

    private void initData() {
        // Set first so that any later setter refreshes the calendar straight away.
        initialized = true;
        itemViewProvider = new ItemViewProviderIml();

        // Defaults apply only when neither bound was supplied. Each bound is moved to the last day
        // of its month, twelve months back and twelve months ahead, keeping the current time of
        // day.
        if (minDate == null && maxDate == null) {
            Date date = new Date(System.currentTimeMillis());
            Calendar calendar = DateUtils.calendar(date);
            calendar.add(Calendar.MONTH, -12);
            calendar.set(Calendar.DAY_OF_MONTH, DateUtils.maxDaysOfMonth(calendar.getTime()));
            minDate = calendar.getTime();
            Calendar calendar2 = DateUtils.calendar(date);
            calendar2.setTime(date);
            calendar2.add(Calendar.MONTH, 12);
            calendar2.set(Calendar.DAY_OF_MONTH, DateUtils.maxDaysOfMonth(calendar2.getTime()));
            maxDate = calendar2.getTime();
        }

        calendarAdapter = calendarView.getAdapter();


        // Range picks on the calendar now arrive in onRangeSelected.
        calendarAdapter.setOnCalendarSelectedListener(this);
        refreshData();
        // Applies a preset range given before the view existed; does nothing if none was given.
        setSelectedDateIml();

    }


    private void refreshData() {
        calendarView.setColorScheme(colorScheme);
        calendarAdapter.notify(false);
        calendarAdapter.single(singleMode);
        calendarAdapter.festivalProvider(festivalProvider);
        calendarAdapter.itemViewProvider(itemViewProvider);

        // In single mode, both ends collapse onto selectDate.
        if (singleMode) {
            startDate = selectDate;
            endDate = selectDate;
        }
        calendarAdapter.valid(minDate, maxDate);
        calendarAdapter.select(startDate, endDate);
        calendarAdapter.range(minDate, maxDate);
        // Notes are passed only when both labels are non-empty.
        if (!TextUtils.isEmpty(noteFrom) && !TextUtils.isEmpty(noteTo)) {
            calendarAdapter.intervalNotes(noteFrom, noteTo);
        }
        calendarAdapter.refresh();
        scrollToSelectedPosition();
    }

    private void scrollToSelectedPosition() {
        // Posted to run on a later pass of the UI thread, after this refresh returns.
        calendarView.post(new Runnable() {
            @Override
            public void run() {
                int position = calendarAdapter.getDatePosition(startDate);
                // A negative position is raised to 0, and an index past the end is capped at the
                // last item.
                position = Math.max(position, 0);
                position = Math.min(position, calendarAdapter.getItemCount() - 1);
                calendarView.getLayoutManager().scrollToPositionWithOffset(position, 0);
            }
        });
    }

    public void setRangeDateOnFutureIml(int futureMonths) {
        // Negative months are treated as 0, which limits selection to the span from now through
        // the end of this month.
        if (futureMonths < 0) {
            futureMonths = 0;
        }
        minDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MONTH, futureMonths);
        calendar.set(Calendar.DAY_OF_MONTH, DateUtils.maxDaysOfMonth(calendar.getTime()));
        maxDate = calendar.getTime();
        // Before initialization the bounds are only stored; initData then keeps them because they
        // are not both null.
        if (initialized) {
            refreshData();
        }
    }


    public void setIntervalNotesIml(String fromNote, String toNote) {
        this.noteFrom = fromNote;
        this.noteTo = toNote;
        if (initialized) {
            refreshData();
        }
    }


    public void setColorSchemeIml(ColorScheme colorScheme) {
        if (colorScheme == null) {
            // A null scheme is replaced with a default ColorScheme.
            colorScheme = new ColorScheme();
        }
        this.colorScheme = colorScheme;
        if (initialized) {
            refreshData();
        }
    }


    /**
     * Each fluent form returns this, so calls can be chained before the dialog is shown.
     */
    public CalendarDialog setRangeDateOnFuture(int futureMonths) {
        setRangeDateOnFutureIml(futureMonths);
        return this;
    }

    public CalendarDialog setIntervalNotes(String fromNote, String toNote) {
        setIntervalNotesIml(fromNote, toNote);
        return this;
    }


    public CalendarDialog setColorScheme(ColorScheme colorScheme) {
        setColorSchemeIml(colorScheme);
        return this;
    }

    /**
     * The listener receives start and end millis only from the confirm button, after validation.
     */
    public CalendarDialog setOnRangeDatePickListener(OnCalendarDateListener listener) {
        onCalendarDateListener = listener;
        return this;
    }

    public CalendarDialog setSelectedDate(long startTime, long endTime) {
        // Ignored unless both times are positive. The smaller value becomes the start, so swapped
        // arguments still give a valid range.
        if (startTime > 0 && endTime > 0) {
            // Marks the range as pending; setSelectedDateIml applies it now if the view exists,
            // and otherwise initData applies it.
            isSetDefaultTime = false;
            setSelectedDate(new Date(Math.min(startTime, endTime)), new Date(Math.max(startTime, endTime)));
        }
        return this;
    }

    private void setSelectedDate(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        setSelectedDateIml();
    }


    private void setSelectedDateIml() {
        // A null flag means no preset range was given, so there is nothing to apply.
        if (isSetDefaultTime == null) {
            return;
        }
        AppLogUtil.i("设置默认选中时间" + (initialized && !isSetDefaultTime) + ",");
        // Runs only once, because the flag flips to true and later calls skip this block.
        if (initialized && !isSetDefaultTime) {
            isSetDefaultTime = true;
            // Refreshes the calendar first so it selects startDate to endDate before the wheels
            // and strings are set to match.
            refreshData();
            Calendar calendar = Calendar.getInstance();

            setTimeWheelDefault(calendar, startDate, startWheelView);
            setTimeWheelDefault(calendar, endDate, endWheelView);

            // Both wheel times and both calendar dates are derived from the preset, so the labels
            // and the confirm check see a complete range without any user input.
            setStartTimeInfo(TimeUtils.dateFormat(startDate, TimeUtils.Format_TIME11));
            setEndTimeInfo(TimeUtils.dateFormat(endDate, TimeUtils.Format_TIME11));
            calendarStartTimeText = TimeUtils.dateFormat(startDate, TimeUtils.Format_TIME3);
            calendarEndTimeText = TimeUtils.dateFormat(endDate, TimeUtils.Format_TIME3);
            refreshShowTime();
        }
    }

    /**
     * 设置时间轮盘的默认时间
     */
    private void setTimeWheelDefault(Calendar calendar, Date time, TimeWheelLayout timeWheelLayout) {
        // The shared Calendar is reused for both wheels; seconds are zeroed because the listeners
        // here use only hours and minutes.
        calendar.setTime(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimeEntity defaultTime = new TimeEntity();
        defaultTime.setHour(hour);
        defaultTime.setMinute(minute);
        defaultTime.setSecond(0);
        timeWheelLayout.setDefaultValue(defaultTime);
    }


    @Override
    public void onSingleSelected(Date date) {

    }

    @Override
    public void onRangeSelected(Date startDate, Date endDate) {
        // Only the dates change here. The wheel times stay as they are and are joined with the new
        // dates when displayed or confirmed.
        this.startDate = startDate;
        this.endDate = endDate;
        calendarStartTimeText = TimeUtils.dateFormat(startDate, TimeUtils.Format_TIME3);
        calendarEndTimeText = TimeUtils.dateFormat(this.endDate, TimeUtils.Format_TIME3);
        AppLogUtil.i("日历选择的开始时间: " + calendarStartTimeText);
        AppLogUtil.i("日历选择的结束时间: " + calendarEndTimeText);
        refreshShowTime();
    }

    private void refreshShowTime() {
        // Each label shows whichever of date and time is set, so before a calendar pick it shows
        // only the time.
        tvStartTime.setText("开始: " + getShowTime(calendarStartTimeText, startTimeInfo));

        tvEndTime.setText("结束: " + getShowTime(calendarEndTimeText, endTimeInfo));

        // The duration needs both ends. A missing end date yields 0 millis, which is below the
        // start and shows "(--)", and so does an end earlier than the start.
        if (TextUtils.isEmpty(calendarStartTimeText)) {
            tvTimeLong.setText("(--)");
        } else {
            final long mills1 = getLastDateMills(calendarStartTimeText, startTimeInfo);
            final long mills2 = getLastDateMills(calendarEndTimeText, endTimeInfo);

            if (mills2 >= mills1) {
                final long long_mills = mills2 - mills1;
                tvTimeLong.setText("(" + TimeUtils.timeLongToText(long_mills) + ")");
            } else {
                tvTimeLong.setText("(--)");
            }
        }
    }

    private String getShowTime(String date, String time) {
        if (TextUtils.isEmpty(date)) {
            if (TextUtils.isEmpty(time)) {
                return "";
            }
            return time;
        } else {
            if (TextUtils.isEmpty(time)) {
                return date;
            } else {
                return date + " " + time;
            }
        }
    }


    private long getLastDateMills(String date, String time) {
        // Without a date the result is 0. With a date but no time, the date alone is parsed;
        // otherwise "date time" is parsed with Format_TIME5.
        if (TextUtils.isEmpty(date)) {
            return 0;
        } else {
            if (TextUtils.isEmpty(time)) {
                AppLogUtil.i("选择时间返回11: " + date);
                return TimeUtils.dataToStamp(date, TimeUtils.Format_TIME3);
            } else {
                AppLogUtil.i("选择时间返回22: " + date + " " + time);
                return TimeUtils.dataToStamp(date + " " + time, TimeUtils.Format_TIME5);
            }
        }
    }


}
