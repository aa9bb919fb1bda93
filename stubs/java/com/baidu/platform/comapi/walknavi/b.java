/*
 * Stand-in for the map SDK and its navigation engine (a renderer), which are not rebuilt here:
 * only what the overlays in com.baidu.platform.comapi.wnplatform.g call, so that their code runs.
 */
package com.baidu.platform.comapi.walknavi;

import com.baidu.mapapi.map.MapView;

/**
 * The navigation engine: one for the process.
 */
public class b {

    private static final b ENGINE = new b();

    private final MapPart mapPart = new MapPart();

    public static b a() {
        return ENGINE;
    }

    /** The engine's map part. */
    public MapPart B() {
        return mapPart;
    }

    public static class MapPart {

        private final MapView mapView = new MapView();

        /** The map that the engine shows. */
        public MapView a() {
            return mapView;
        }
    }
}
