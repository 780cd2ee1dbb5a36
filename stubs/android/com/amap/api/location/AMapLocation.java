// Stand-in for the AMap location SDK (not served here): a fix from Android's LocationManager with the
// address parts that Android's Geocoder gave for it. Error code 0 with a fix, ERROR_NO_FIX without.
// The city code is the address's postal code (Android's Address holds no city or area code).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    /** No fix: no location permission, or no provider has a position yet. */
    static final int ERROR_NO_FIX = 12;
    private int errorCode;
    private String city = "";
    private String cityCode = "";
    private String district = "";
    private String street = "";
    private String poiName = "";

    AMapLocation(Location fix, int errorCode) {
        super(fix);
        this.errorCode = errorCode;
    }

    void setAddress(Address address) {
        city = text(address.getLocality());
        cityCode = text(address.getPostalCode());
        district = text(address.getSubLocality());
        street = text(address.getThoroughfare());
        poiName = text(address.getFeatureName());
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getPoiName() {
        return poiName;
    }
}
