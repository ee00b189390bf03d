package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK: a marker on the map, made from its MarkerOptions. */
public final class Marker {

    private final MarkerOptions opciones;

    public Marker(MarkerOptions opciones) {
        this.opciones = opciones;
    }

    public String getTitle() {
        return opciones.title;
    }

    public String getSnippet() {
        return opciones.snippet;
    }
}
