package com.google.android.gms.maps;

/** Stand-in for the Maps SDK: told when the map can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
