// Stand-in for AndroidPicker: the views a month of the calendar is made of (null for the default one).
package com.github.gzuliyujiang.calendarpicker.core;

import android.content.Context;
import android.widget.TextView;

public interface ItemViewProvider {

    TextView provideTitleView(Context context);

    MonthView provideMonthView(Context context);
}
