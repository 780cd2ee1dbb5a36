// Stand-in for the AMap location SDK (not served here): which Android providers to ask, how often, and
// whether to look up the address. Without a mode both GPS and network are asked.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /** GPS and network providers */
        Hight_Accuracy,
        /** network (Wi-Fi / cell) provider only */
        Battery_Saving,
        /** GPS provider only */
        Device_Sensors
    }

    private AMapLocationMode locationMode;
    private boolean gpsFirst;
    private boolean needAddress = true;
    private long interval = 2000;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }

    boolean isGpsFirst() {
        return gpsFirst;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    boolean isNeedAddress() {
        return needAddress;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    long getInterval() {
        return interval;
    }

    /** Nothing to do here: the client keeps no cache of its own. */
    public void setLocationCacheEnable(boolean enable) {
    }

    /** Nothing to do here: Android's network provider does its own scanning. */
    public void setWifiActiveScan(boolean active) {
    }
}
