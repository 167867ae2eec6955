// Stand-in for the Baidu map SDK (a renderer and route server; its AAR needs native libraries this
// JVM can't load): a change of the map status, made by
// MapStatusUpdateFactory and applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    MapStatus applyTo(MapStatus current) {
        if (bounds == null) return new MapStatus(target, zoom);
        LatLng ne = bounds.northeast, sw = bounds.southwest;
        LatLng centre = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
        if (width <= 0 || height <= 0) return new MapStatus(centre, current.zoom);
        // The largest zoom at which the box, projected, still fits width x height pixels.
        double dx = Math.max(1e-12, MapStatus.mercX(ne.longitude) - MapStatus.mercX(sw.longitude));
        double dy = Math.max(1e-12, MapStatus.mercY(sw.latitude) - MapStatus.mercY(ne.latitude));
        double worldPixels = Math.min(width / dx, height / dy);
        return new MapStatus(centre, (float) (Math.log(worldPixels / 256) / Math.log(2)));
    }
}
