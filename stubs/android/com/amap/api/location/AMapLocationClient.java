// Stand-in for the AMap location SDK (not served here): hands on to Android's LocationManager for the
// fix (updates on the providers the option names, else their last known position) and to Android's
// Geocoder for the address. From startLocation until stopLocation it reports one result every interval,
// on the main thread: error code 0 with a fix, AMapLocation.ERROR_NO_FIX when there is none.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private Location fix;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            fix = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable round = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        fix = null;
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: the rounds report ERROR_NO_FIX
            }
        }
        handler.post(round);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(round);
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
    }

    /** GPS for Device_Sensors, network for Battery_Saving; both for Hight_Accuracy or without a mode. */
    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        // Providers the device lacks are dropped here, so positions come only from Android's GPS
        // and network providers rather than from AMap's own location service; with neither left,
        // every round reports ERROR_NO_FIX.
        providers.retainAll(manager.getAllProviders());
        return providers;
    }

    private void locate() {
        Location found = fix;
        for (String provider : providers()) {
            try {
                if (found == null) {
                    found = manager.getLastKnownLocation(provider);
                }
            } catch (SecurityException e) {
                // no location permission: no fix
            }
        }
        if (found == null) {
            report(new AMapLocation(new Location(""), AMapLocation.ERROR_NO_FIX), null);
            return;
        }
        final AMapLocation location = new AMapLocation(found, 0);
        if (!option.isNeedAddress()) {
            report(location, null);
        } else if (Build.VERSION.SDK_INT >= 33) {
            // The address comes from Android's Geocoder, not from AMap's reverse geocoding, so
            // city, district and street may be missing or worded otherwise; when the lookup fails,
            // the fix is still reported, only without them.
            new Geocoder(context).getFromLocation(found.getLatitude(), found.getLongitude(), 1,
                    new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            report(location, addresses);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            report(location, null);
                        }
                    });
        } else {
            new Thread() {
                @Override
                public void run() {
                    List<Address> addresses = null;
                    try {
                        addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
                                location.getLongitude(), 1);
                    } catch (IOException e) {
                        // no address service: the fix goes out without its address
                    }
                    report(location, addresses);
                }
            }.start();
        }
    }

    /** Delivers on the main thread, then schedules the next round, unless stopped meanwhile. */
    private void report(final AMapLocation location, final List<Address> addresses) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                if (addresses != null && !addresses.isEmpty()) {
                    location.setAddress(addresses.get(0));
                }
                listener.onLocationChanged(location);
                if (started) {
                    // The next round is scheduled only after this one has reported, so rounds are
                    // the interval plus the lookup time apart.
                    handler.postDelayed(round, option.getInterval());
                }
            }
        });
    }
}
