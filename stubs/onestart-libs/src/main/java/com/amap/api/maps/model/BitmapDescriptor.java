// Stand-in for the AMap SDK: a marker's picture (a drawable resource); the plain map draws no pictures.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
}
