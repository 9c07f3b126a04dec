// Stand-in for AndroidPicker: how a TimeWheelLayout writes its hours, minutes and seconds.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface TimeFormatter {

    String formatHour(int hour);

    String formatMinute(int minute);

    String formatSecond(int second);
}
