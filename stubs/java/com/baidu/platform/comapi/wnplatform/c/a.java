/*
 * Stand-in for the map SDK and its navigation engine (a renderer), which are not rebuilt here:
 * only what the overlays in com.baidu.platform.comapi.wnplatform.g call, so that their code runs.
 */
package com.baidu.platform.comapi.wnplatform.c;

import android.util.Log;

/**
 * The engine's log.
 */
public class a {

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
