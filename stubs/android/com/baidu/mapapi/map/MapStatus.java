// Stand-in for the Baidu map SDK (a renderer and route server; its AAR needs native libraries this
// JVM can't load): where the map looks (centre and zoom level), with the
// Web Mercator projection the drawing and bounds fitting share.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    static final float MIN_ZOOM = 4, MAX_ZOOM = 21;

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Projected x of a longitude, 0..1 across the world. */
    static double mercX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Projected y of a latitude, 0 at the north edge to 1 at the south edge. */
    static double mercY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** Pixels the whole world spans at this zoom (256 at zoom 0, doubling per level). */
    double worldPixels() {
        return 256 * Math.pow(2, zoom);
    }
}
