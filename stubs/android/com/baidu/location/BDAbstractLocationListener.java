// Stand-in for the Baidu location SDK (a device location service; its AAR needs native libraries
// this JVM can't load): receives the fixes of a LocationClient.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
