// Stand-in for the AMap search SDK (not served here): only declared by the app, never used.
package com.amap.api.services.geocoder;

public class GeocodeSearch {
}
