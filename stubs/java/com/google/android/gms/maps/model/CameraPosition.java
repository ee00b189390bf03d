package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK: where the camera looks from (the stand-in map shows no camera). */
public final class CameraPosition {

    CameraPosition() {
    }

    public static final class Builder {

        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public Builder bearing(float bearing) {
            return this;
        }

        public Builder tilt(float tilt) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition();
        }
    }
}
