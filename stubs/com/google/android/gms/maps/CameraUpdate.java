// Stands in for Google Play services' CameraUpdate: a camera move, bounds fitted to the map view's size in 256 dp tiles.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(View view) {
        if (bounds == null) {
            return CameraPosition.fromLatLngZoom(target, zoom);
        }
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double tile = 256 * view.getResources().getDisplayMetrics().density;
        // A view that has not been laid out still gets a zoom here, because width and height are
        // taken as at least 1 pixel; Google Maps throws for a bounds update before layout.
        double width = Math.max(view.getWidth() - 2 * padding, 1), height = Math.max(view.getHeight() - 2 * padding, 1);
        double spanX = (ne.longitude - sw.longitude) / 360;
        double spanY = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
        double fit = Math.min(width / (tile * spanX), height / (tile * spanY));
        float fitZoom = (float) Math.max(2, Math.min(21, Math.log(fit) / Math.log(2)));
        return CameraPosition.fromLatLngZoom(
                new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), fitZoom);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
