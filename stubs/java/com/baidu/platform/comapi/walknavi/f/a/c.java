/*
 * Stand-in for the map SDK and its navigation engine (a renderer), which are not rebuilt here:
 * only what the overlays in com.baidu.platform.comapi.wnplatform.g call, so that their code runs.
 */
package com.baidu.platform.comapi.walknavi.f.a;

import com.baidu.mapapi.bikenavi.model.RouteGuideKind;
import com.i1334519433.wux.R;

/**
 * The guide icons.
 */
public class c {

    /**
     * @return the kind's two icon drawables, up and down; the stand-in has one pair for every kind
     */
    public static int[] a(RouteGuideKind kind) {
        return new int[]{R.drawable.guide_up, R.drawable.guide_down};
    }
}
