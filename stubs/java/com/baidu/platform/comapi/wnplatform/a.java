/*
 * Stand-in for the map SDK and its navigation engine (a renderer), which are not rebuilt here:
 * only what the overlays in com.baidu.platform.comapi.wnplatform.g call, so that their code runs.
 */
package com.baidu.platform.comapi.wnplatform;

/**
 * The route state: one for the process. Its mode is 2 when the route's points are shown numbered.
 */
public class a {

    private static final a STATE = new a();

    private int mode;

    public static a a() {
        return STATE;
    }

    /** The route mode. */
    public int c() {
        return mode;
    }

    /** Sets the route mode, as the engine does when a route starts. */
    public void a(int mode) {
        this.mode = mode;
    }
}
