// Stand-in for the AMap SDK: how the device's own position is shown.
package com.amap.api.maps.model;

public final class MyLocationStyle {

    private long interval = 1000;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
