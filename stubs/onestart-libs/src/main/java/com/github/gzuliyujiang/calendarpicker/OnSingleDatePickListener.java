// Stand-in for AndroidPicker: the listener of a single picked date; the app only names the type.
package com.github.gzuliyujiang.calendarpicker;

public interface OnSingleDatePickListener {
}
