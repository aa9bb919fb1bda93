/*
 * Stand-in for the map SDK and its navigation engine (a renderer), which are not rebuilt here:
 * only what the overlays in com.baidu.platform.comapi.wnplatform.g call, so that their code runs.
 */
package com.baidu.mapapi.model.inner;

/**
 * A point in the engine's own coordinates. The overlays build one and read nothing of it, so the
 * stand-in keeps nothing.
 */
public class GeoPoint {

    public GeoPoint(double latitude, double longitude) {
    }
}
