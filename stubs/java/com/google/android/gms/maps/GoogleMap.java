/*
 * Lists markers as rows instead of drawing a map; camera moves, map type and my-location have no
 * effect here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Maps SDK's GoogleMap (a renderer, not served). It draws no map: its view lists
 * the markers by title; tapping one shows its info window (from the InfoWindowAdapter, else the
 * snippet) above the list, and tapping that calls the OnInfoWindowClickListener. Camera, map type
 * and my-location are taken and not shown.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final LinearLayout vista;
    private final FrameLayout ventana;
    private final LinearLayout lista;
    private InfoWindowAdapter adaptador;
    private OnInfoWindowClickListener oyente;

    GoogleMap(Context context) {
        vista = new LinearLayout(context);
        vista.setOrientation(LinearLayout.VERTICAL);
        vista.setBackgroundColor(Color.LTGRAY);
        ventana = new FrameLayout(context);
        lista = new LinearLayout(context);
        lista.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(context);
        sv.addView(lista);
        vista.addView(ventana);
        vista.addView(sv);
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        adaptador = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        oyente = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker m = new Marker(options);
        TextView fila = new TextView(vista.getContext());
        fila.setText(m.getTitle());
        fila.setTextColor(Color.BLACK);
        fila.setPadding(16, 16, 16, 16);
        fila.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarVentana(m);
            }
        });
        lista.addView(fila);
        return m;
    }

    private void mostrarVentana(final Marker m) {
        // As in the Maps SDK, getInfoWindow is asked first and getInfoContents next; with neither,
        // this stub shows only the snippet, where the SDK's default window shows the title and
        // snippet.
        View v = adaptador == null ? null : adaptador.getInfoWindow(m);
        if (v == null && adaptador != null) v = adaptador.getInfoContents(m);
        if (v == null) {
            TextView t = new TextView(vista.getContext());
            t.setText(m.getSnippet());
            v = t;
        }
        v.setBackgroundColor(Color.WHITE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (oyente != null) oyente.onInfoWindowClick(m);
            }
        });
        ventana.removeAllViews();
        ventana.addView(v);
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void setMapType(int type) {
    }
}
