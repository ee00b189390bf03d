package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Maps SDK's SupportMapFragment (a renderer, not served): its view is the
 * stand-in GoogleMap's, handed to getMapAsync's callback on the main thread once the view exists.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mapa;
    private OnMapReadyCallback pendiente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapa = new GoogleMap(inflater.getContext());
        if (pendiente != null) {
            avisar(pendiente);
            pendiente = null;
        }
        return mapa.vista;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapa == null) {
            pendiente = callback;
        } else {
            avisar(callback);
        }
    }

    private void avisar(final OnMapReadyCallback callback) {
        final GoogleMap m = mapa;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(m);
            }
        });
    }
}
