/*
 * Stand-in for the map SDK and its navigation engine (a renderer), which are not rebuilt here:
 * only what the overlays in com.baidu.platform.comapi.wnplatform.g call, so that their code runs.
 */
package com.baidu.mapapi.map;

/**
 * The map that the overlays lie on. The stand-in draws nothing, so it is a plain type, not a View.
 */
public class MapView {
}
