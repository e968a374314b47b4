package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/** Test access to the stand-in map: what it holds, and a user's taps on it. */
public final class MapTaps {
    public static List<Marker> markers(MapView view) {
        return view.getMap().markers;
    }

    public static CameraPosition camera(MapView view) {
        return view.getMap().camera;
    }

    public static void tapMarker(MapView view, Marker marker) {
        view.getMap().tapMarker(marker);
    }

    public static void tapInfoWindow(MapView view) {
        view.getMap().tapInfoWindow();
    }
}
