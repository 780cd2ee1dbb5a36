// Stand-in for the AMap search SDK (not served here; AMap's place server can't be had): hands on to
// Android's Geocoder. A keyword finds the places of that name (getFromLocationName, the query's city
// added to the name); an empty keyword with a bound finds the addresses at the bound's centre
// (getFromLocation), kept within its radius. The query's category is not used. The page the query
// names (page size, page number from 0) goes to onPoiSearched on the main thread, with code 1000, or
// NETWORK_ERROR and no places when the Geocoder fails.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static final int SUCCESS = 1000;
    private static final int NETWORK_ERROR = 1804;
    private final Context context;
    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Off the main thread: the Geocoder's own callback from Android 13 on, a thread before. */
    public void searchPOIAsyn() {
        // AMap's place search asks its own server and can filter by category, but here only
        // Android's Geocoder is used: a keyword becomes a place-name lookup, and an empty keyword
        // with a bound becomes an address lookup at the bound's centre.
        final boolean nearby = "".equals(query.keyword) && bound != null;
        final String name = "".equals(query.city) ? query.keyword : query.keyword + " " + query.city;
        // Geocoder has no paging, so every page up to the wanted one is fetched and the page is
        // cut out later; for example, page size 20 and page 2 fetch 60 and keep items 40 to 59.
        final int max = query.pageSize * (query.pageNum + 1);
        final Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            Geocoder.GeocodeListener found = new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    report(addresses, SUCCESS);
                }

                @Override
                public void onError(String errorMessage) {
                    report(new ArrayList<Address>(), NETWORK_ERROR);
                }
            };
            if (nearby) {
                geocoder.getFromLocation(bound.center.getLatitude(), bound.center.getLongitude(), max, found);
            } else {
                geocoder.getFromLocationName(name, max, found);
            }
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        report(nearby ? geocoder.getFromLocation(bound.center.getLatitude(),
                                bound.center.getLongitude(), max) : geocoder.getFromLocationName(name, max), SUCCESS);
                    } catch (IOException e) {
                        report(new ArrayList<Address>(), NETWORK_ERROR);
                    }
                }
            }.start();
        }
    }

    private void report(List<Address> addresses, final int code) {
        ArrayList<PoiItem> items = new ArrayList<PoiItem>();
        for (Address address : addresses) {
            LatLonPoint point = new LatLonPoint(address.getLatitude(), address.getLongitude());
            int distance = -1;
            if (bound != null) {
                distance = (int) AMapUtils.calculateLineDistance(
                        new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
                        new LatLng(point.getLatitude(), point.getLongitude()));
                // Places beyond the radius are dropped only after the lookup, so a page can hold
                // fewer than pageSize places even when more exist.
                if (distance > bound.radius) {
                    continue;
                }
            }
            String snippet = address.getAddressLine(0);
            items.add(new PoiItem(point, address.getFeatureName() == null ? "" : address.getFeatureName(),
                    snippet == null ? "" : snippet, distance));
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(items, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return a.getDistance() - b.getDistance();
                }
            });
        }
        int from = Math.min(items.size(), query.pageNum * query.pageSize);
        final ArrayList<PoiItem> page = new ArrayList<PoiItem>(
                items.subList(from, Math.min(items.size(), from + query.pageSize)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(new PoiResult(query, page), code);
            }
        });
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** ctgr: AMap's place categories, which Android's Geocoder doesn't have. */
        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = isDistanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rcode);

        void onPoiItemSearched(PoiItem item, int rcode);
    }
}
