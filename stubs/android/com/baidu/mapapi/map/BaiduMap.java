// Stand-in for the Baidu map SDK (a renderer and route server; its AAR needs native libraries this
// JVM can't load): the map behind a MapView. It keeps the overlays,
// listeners, ui settings and map status, and projects points onto the view.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMarkerClickListener markerClickListener;
    private OnMapTouchListener mapTouchListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.invalidate();
    }

    /** Moves at once: this renderer has no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlay.map = null;
        overlays.remove(overlay);
        view.invalidate();
    }

    public void clear() {
        for (Overlay overlay : overlays) overlay.map = null;
        overlays.clear();
        view.invalidate();
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    /** Where a point falls in the view for the current status (centre of the view = target). */
    PointF toScreen(LatLng p) {
        double scale = status.worldPixels();
        return new PointF(
                (float) (view.getWidth() / 2.0 + (MapStatus.mercX(p.longitude) - MapStatus.mercX(status.target.longitude)) * scale),
                (float) (view.getHeight() / 2.0 + (MapStatus.mercY(p.latitude) - MapStatus.mercY(status.target.latitude)) * scale));
    }

    private List<Overlay> byZIndex() {
        List<Overlay> sorted = new ArrayList<>(overlays);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.zIndex, b.zIndex));
        return sorted;
    }

    void draw(Canvas canvas) {
        for (Overlay overlay : byZIndex()) overlay.draw(canvas, this);
    }

    /** Passes the touch on to the touch listener; lifting the finger on a marker clicks the topmost one. */
    void onTouch(MotionEvent event) {
        if (mapTouchListener != null) mapTouchListener.onTouch(event);
        if (event.getActionMasked() != MotionEvent.ACTION_UP || markerClickListener == null) return;
        List<Overlay> sorted = byZIndex();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Overlay overlay = sorted.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).bounds(this).contains(event.getX(), event.getY())) {
                markerClickListener.onMarkerClick((Marker) overlay);
                return;
            }
        }
    }
}
