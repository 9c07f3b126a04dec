// Stand-in for the AMap SDK: a marker on the map, with an object the app attaches to it.
package com.amap.api.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private final Runnable onRemove;
    private Object object;

    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void remove() {
        onRemove.run();
    }
}
