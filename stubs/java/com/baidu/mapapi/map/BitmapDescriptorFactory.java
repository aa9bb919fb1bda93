/*
 * Stand-in for the map SDK and its navigation engine (a renderer), which are not rebuilt here:
 * only what the overlays in com.baidu.platform.comapi.wnplatform.g call, so that their code runs.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    /**
     * @return the bitmap as a marker image, or null without a bitmap
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
