/*
 * Stand-in for the map SDK and its navigation engine (a renderer), which are not rebuilt here:
 * only what the overlays in com.baidu.platform.comapi.wnplatform.g call, so that their code runs.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * The image of a marker.
 */
public class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
