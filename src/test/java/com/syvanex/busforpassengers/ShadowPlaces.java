/*
 * Replaces Android's Geocoder under Robolectric with a fixed table of five places, so tests get
 * known answers without a network. Reverse lookup returns the row nearest the given point, and
 * name lookup returns the rows whose name contains the query's first space-separated word. Both
 * turn rows into Address objects through address() and call the listener at once, on the calling
 * thread.
 */
package com.syvanex.busforpassengers;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's Geocoder for the tests: a few places of 贵阳, found by name or by nearness. */
@Implements(Geocoder.class)
public class ShadowPlaces {
    /**
     * The test device's position lies about 0.0003 degrees from the first row, so a reverse lookup
     * from here returns that row.
     */
    static final double HERE_LAT = 26.5832, HERE_LNG = 106.7128;
    static final Object[][] PLACES = {
            {"喷水池", 26.5830, 106.7130, "云岩区", "中华北路"},
            {"花果园", 26.5660, 106.6930, "南明区", "花果园大街"},
            {"贵阳北站", 26.6260, 106.6790, "观山湖区", "北站路"},
            {"贵阳火车站", 26.5580, 106.7120, "南明区", "遵义路"},
            {"观山湖公园", 26.6150, 106.6290, "观山湖区", "林城西路"},
    };

    static Address address(Object[] p) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName((String) p[0]);
        a.setLatitude((Double) p[1]);
        a.setLongitude((Double) p[2]);
        a.setSubLocality((String) p[3]);
        a.setThoroughfare((String) p[4]);
        a.setLocality("贵阳市");
        a.setPostalCode("0851");
        return a;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
        // The comparison is strict, so a tie keeps the earlier row, and max is not used: the
        // result always holds exactly one address.
        Object[] nearest = PLACES[0];
        for (Object[] p : PLACES) {
            if (Math.hypot((Double) p[1] - lat, (Double) p[2] - lng)
                    < Math.hypot((Double) nearest[1] - lat, (Double) nearest[2] - lng)) {
                nearest = p;
            }
        }
        List<Address> found = new ArrayList<Address>();
        found.add(address(nearest));
        listener.onGeocode(found);
    }

    @Implementation
    protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
        String keyword = name.split(" ")[0];
        List<Address> found = new ArrayList<Address>();
        for (Object[] p : PLACES) {
            // The size check caps the list at max, and a max of 0 gives an empty list.
            if (((String) p[0]).contains(keyword) && found.size() < max) {
                found.add(address(p));
            }
        }
        listener.onGeocode(found);
    }
}
