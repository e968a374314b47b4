// Stands in for Google Play services' maps Marker: a kept (undrawn) marker, equal to another by its map-given id.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Marker && ((Marker) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
