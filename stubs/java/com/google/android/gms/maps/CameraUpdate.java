package com.google.android.gms.maps;

/** Stand-in for the Maps SDK: a camera move. */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
