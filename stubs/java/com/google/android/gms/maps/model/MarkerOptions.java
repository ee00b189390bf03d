package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK: what a new marker shows; the stand-in map keeps its title and snippet. */
public final class MarkerOptions {

    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
