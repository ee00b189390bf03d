/*
 * Supplies the Google Maps info window body for a marker: the marker's title and snippet go into
 * two TextViews of a layout inflated on each call.
 */
package jalvolix.zoom;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import jalvolix.app.R;

/**
 * Info window of a route marker: the client's title above the address, which may take several
 * lines.
 */
public class PopupAdapterMapa implements GoogleMap.InfoWindowAdapter {
    private final LayoutInflater inflater;

    public PopupAdapterMapa(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame and makes the map call getInfoContents for
        // the body.
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {
        View popup = inflater.inflate(R.layout.popup_mapa, null);
        ((TextView) popup.findViewById(R.id.title)).setText(marker.getTitle());
        ((TextView) popup.findViewById(R.id.snippet)).setText(marker.getSnippet());
        return popup;
    }
}
