/*
 * Stand-in for the map SDK and its navigation engine (a renderer), which are not rebuilt here:
 * only what the overlays in com.baidu.platform.comapi.wnplatform.g call, so that their code runs.
 */
package com.baidu.mapapi.bikenavi.model;

/**
 * The kinds of guide that a route point can show; a guide type is an index into values().
 */
public enum RouteGuideKind {
    STRAIGHT,
    TURN_LEFT,
    TURN_RIGHT,
    TURN_BACK
}
