/*
 * Stand-in for the map SDK and its navigation engine (a renderer), which are not rebuilt here:
 * only what the overlays in com.baidu.platform.comapi.wnplatform.g call, so that their code runs.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A map layer of markers. It keeps the markers added until removeAll, where the host reads them.
 */
public class ItemizedOverlay {

    private final List<MarkerOptions> items = new ArrayList<>();

    /** The stand-in draws nothing, so it keeps neither the default marker nor the map. */
    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
    }

    public void addItem(MarkerOptions item) {
        items.add(item);
    }

    public void removeAll() {
        items.clear();
    }

    /** The markers on the layer, in the order they were added. */
    public List<MarkerOptions> getItems() {
        return new ArrayList<>(items);
    }
}
