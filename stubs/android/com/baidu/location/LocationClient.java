// Stand-in for the Baidu location SDK (a device location service; its AAR needs native libraries
// this JVM can't load): hands on to android.location.LocationManager
// (GPS provider, updates every scanSpan ms on the main looper) and gives each fix to every
// registered listener.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final LocationListener gpsListener = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    /** Takes effect at the next start(). */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Asks for GPS updates; a last known GPS fix is delivered too, soon after on the main looper. */
    public void start() {
        if (started) return;
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0f, gpsListener, Looper.getMainLooper());
            started = true;
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) new Handler(Looper.getMainLooper()).post(() -> {
                if (started) deliver(last);
            });
        } catch (SecurityException noPermission) {
            // Without location permission there are no fixes, as on a device.
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        manager.removeUpdates(gpsListener);
    }

    private void deliver(Location location) {
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(fix);
    }
}
