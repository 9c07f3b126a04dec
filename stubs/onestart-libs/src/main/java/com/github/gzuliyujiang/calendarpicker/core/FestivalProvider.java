// Stand-in for AndroidPicker: the text shown under a day (a festival's name), or null.
package com.github.gzuliyujiang.calendarpicker.core;

import java.util.Date;

public interface FestivalProvider {
    String provideText(Date date);
}
