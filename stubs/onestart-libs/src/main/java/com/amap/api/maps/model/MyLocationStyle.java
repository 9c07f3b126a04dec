// Stand-in for the AMap SDK: how the device's own position is shown.
package com.amap.api.maps.model;

public final class MyLocationStyle {

    public MyLocationStyle interval(long interval) {
        return this;
    }
}
