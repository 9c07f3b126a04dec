// Stand-in for AndroidPicker: the number a NumberWheelLayout has stopped on.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnNumberSelectedListener {
    void onNumberSelected(int position, Number item);
}
