/*
 * Carries the last reported position of a vehicle device: direction, GPS time, latitude, longitude
 * and speed, each as an unparsed String set and read through plain accessors.
 */
package com.syvanex.busforpassengers.mode;

/*
设备信息实体类
 */
public class DeviceInfoEntity {

    private String lastdirection;  //方向
    private String lastgpstime; //时间
    /**
     * Latitude and longitude stay as text; parse both before placing a point on a map, and expect
     * null for any value not yet set.
     */
    private String lastlat; //纬度
    private String lastlng; //经度
    private String lastspeed; //车速

    public String getLastdirection() {
        return lastdirection;
    }

    public void setLastdirection(String lastdirection) {
        this.lastdirection = lastdirection;
    }

    public String getLastgpstime() {
        return lastgpstime;
    }

    public void setLastgpstime(String lastgpstime) {
        this.lastgpstime = lastgpstime;
    }

    public String getLastlat() {
        return lastlat;
    }

    public void setLastlat(String lastlat) {
        this.lastlat = lastlat;
    }

    public String getLastlng() {
        return lastlng;
    }

    public void setLastlng(String lastlng) {
        this.lastlng = lastlng;
    }

    public String getLastspeed() {
        return lastspeed;
    }

    public void setLastspeed(String lastspeed) {
        this.lastspeed = lastspeed;
    }
}
