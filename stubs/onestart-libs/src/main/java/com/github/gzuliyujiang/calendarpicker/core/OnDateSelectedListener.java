// Stand-in for AndroidPicker: days tapped in a CalendarView (one day, or a start and an end day).
package com.github.gzuliyujiang.calendarpicker.core;

import java.util.Date;

public interface OnDateSelectedListener {

    void onSingleSelected(Date date);

    void onRangeSelected(Date start, Date end);
}
