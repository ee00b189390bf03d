package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK: a marker icon. */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
