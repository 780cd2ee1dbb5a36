// Stand-in for the AMap location SDK (not served here): gets each round's result on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
