// Stand-in for AndroidPicker: the time a TimeWheelLayout has stopped on.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnTimeSelectedListener {
    void onTimeSelected(int hour, int minute, int second);
}
