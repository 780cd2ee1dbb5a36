// Stand-in for the AMap search SDK (not served here): a city suggested for a fruitless search.
// Android's Geocoder suggests none, so the search stand-in never makes one.
package com.amap.api.services.core;

public class SuggestionCity {
    private String cityName;
    private String cityCode;
    private String adCode;

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
