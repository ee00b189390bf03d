/*
 * Location helper that reads the device position when constructed: getLocation picks the GPS
 * provider when it is enabled, otherwise the network provider when the secure settings list a
 * location provider. With permissions granted, it registers this object for updates and copies the
 * last known fix into latitude and longitude. onLocationChanged then refreshes those fields with
 * each update until stopUsingGPS unregisters it. Missing permissions are requested from the
 * context cast to an Activity, and with no provider an alert offers to open the location settings.
 * The GoogleApiClient callbacks only log a connection failure.
 */
package jalvolix.uti;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class ServicioGPS extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = ServicioGPS.class.getSimpleName();

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 30 * 1; // half minute

    /**
     * Used for every system call and dialog; it must be an Activity whenever permissions are
     * missing, because compruebaPermisos casts it.
     */
    private final Context mContext;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for location availability
    boolean canGetLocation = false;

    Location location; // location
    double latitude; // latitude
    double longitude; // longitude

    // Declaring a Location Manager
    protected LocationManager locationManager;
    public static final String BROADCAST_ACTION = "terandroid.LOCATION_UPDATE";

    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;
    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Last result of compruebaPermisos; getLocation registers for updates only while it is true.
     */
    private boolean plPermiso = true;


    /**
     * Built directly with a context and queries the position at once, so the getters can be read
     * right after construction.
     */
    public ServicioGPS(Context context) {
        mContext = context;
        getLocation();
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        String provider = "";

        try {
            //CON ESTO COMPROBAMOS HABILITADOS LOS PROVIDES
            //NETWORK
            //GPS
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            // Obtenemos el estado del GPS
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Obtenemos el estado del proveedor de red
            isNetworkEnabled = false;

            // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of providers; a null value, or
            // one naming neither provider, leads to the settings alert when GPS is off.
            provider = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            // Coordinates and the flag are cleared on each call, so they hold values only where a
            // branch below sets them.
            latitude = 0.0;
            longitude = 0.0;
            canGetLocation = false;

            if (!isGPSEnabled) {
                // With GPS off, the network provider is used when the allowed list mentions either
                // gps or network.
                if (provider != null && (provider.contains("gps") || provider.contains("network"))) {
                    // Registration happens only while no fix is stored, so later calls after a fix
                    // do not register again.
                    if (location == null) {
                        //PARA LOS PERMISOS
                        compruebaPermisos();
                        //--
                        if (plPermiso) {
                            //PROVIDER NETWORK
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            Log.d("GPS Enabled", "GPS Enabled");
                            if (locationManager != null) {
                                // canGetLocation becomes true once updates are registered, even
                                // when there is no last known fix and the coordinates stay 0.0.
                                canGetLocation = true;
                                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                }
                            }
                        }
                    }
                } else {
                    // No hay proveedores habilitados.
                    showSettingsAlert();
                }
            } else {
                // GPS on: the same steps as the network branch, using the GPS provider.
                if (location == null) {
                    //PARA LOS PERMISOS
                    compruebaPermisos();
                    //--
                    if (plPermiso) {
                        //PROVIDER GPS
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            canGetLocation = true;
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a denied location call or a context that is not an Activity, is
            // logged and the stored location is returned unchanged.
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }
        return location;
    }

    private boolean compruebaPermisos() {
        // Both coarse and fine location must be granted; otherwise the request is sent and false
        // returns at once, because the user's answer arrives later through the Activity.
        if (ActivityCompat.checkSelfPermission(mContext, permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            plPermiso = true;
        } else {
            plPermiso = false;
            ActivityCompat.requestPermissions((Activity) mContext, permissions, MULTIPLE_PERMISSIONS_REQUEST_CODE);
        }
        return plPermiso;
    }

    /**
     * Deja de recibir actualizaciones de ubicacion
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            // Unregisters this listener; the coordinates then keep their last values.
            locationManager.removeUpdates(ServicioGPS.this);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * True only after a branch of getLocation registered for updates.
     */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Function to show settings alert dialog
     */
    @SuppressWarnings("deprecation")
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle("Funcion GPS");

        // Setting Dialog Message
        alertDialog.setMessage("EL GPS no esta habilitado. ¿Desea abrir las opciones para habilitarlo?");

        // on pressing the settings button
        alertDialog.setPositiveButton("Opciones", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location source settings so the user can enable a provider.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the coordinate fields are refreshed; the stored location stays the one read in
        // getLocation.
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; returning null turns down bind requests.
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // The connection callbacks do nothing except this log.
        Log.d(TAG, "Location Callback. onConnectionFailed");

    }

}
