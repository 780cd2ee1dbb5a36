// Stand-in for the AMap maps SDK (not served here; a map renderer is not rebuilt): a plain view that
// draws each marker as a dot with its title, the markers' points scaled into the view.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map.markers.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (MarkerOptions marker : map.markers) {
            LatLng p = marker.getPosition();
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        float density = getResources().getDisplayMetrics().density;
        float pad = 48 * density;
        float width = getWidth() - 2 * pad;
        float height = getHeight() - 2 * pad;
        paint.setTextSize(14 * density);
        for (MarkerOptions marker : map.markers) {
            LatLng p = marker.getPosition();
            // Points are stretched to fill the padded view, not placed by a camera and zoom as on
            // AMap's tiled map; a single marker, or markers all on one line, sits at the centre.
            float x = pad + (maxLng == minLng ? width / 2 : (float) ((p.longitude - minLng) / (maxLng - minLng)) * width);
            float y = pad + (maxLat == minLat ? height / 2 : (float) ((maxLat - p.latitude) / (maxLat - minLat)) * height);
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, 6 * density, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(marker.getTitle(), x + 10 * density, y + 5 * density, paint);
            }
        }
    }
}
