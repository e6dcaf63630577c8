package co.brivatro.simeio.utility;

import lib.common.base.tools.helpers.AppUtils;
import android.support.v4.content.ContextCompat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ContextThemeWrapper;

import app.base.core.policy.TrackingPolicy;
import lib.app.core.data.sync.SyncInfoStore;
import main.app.core.database.prefs.PreferenceReader;

import co.brivatro.simeio.MyApplication;

/**
 * Reads a position once, at construction, and also registers this object for updates until the
 * device has a fix. The updates never change latitude or longitude.
 */
public class GPSTracker extends Service implements LocationListener {

    public final Context context;
    public final MyApplication application;

    // flag for provider availability
    public boolean providerAvailable = false;

    public Location location; // location
    public double latitude; // latitude
    public double longitude; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 20; // 20
                                                                    // meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 10; // 10
                                                                    // minutes

    public GPSTracker() {
        // The system makes a service before attaching its base context, so the app stands in.
        context = MyApplication.getInstance();
        application = MyApplication.getInstance();
    }

    public GPSTracker(Context context, MyApplication application) {
        this.context = context;
        this.application = application;

        // Leaves providerAvailable false and registers no update requests, so getLatitude and
        // getLongitude return 0.
        if (!isTrackingAllowed(application)) {
            // Device tracking not allowed, so no location data for now
            latitude = 0;
            longitude = 0;
            location = null;
            return;
        }

        try {
            LocationManager locationManager = (LocationManager) this.context
                    .getSystemService(LOCATION_SERVICE);

            // getting GPS status
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // providerAvailable becomes true when either provider is enabled, even if neither
            // permission is granted and no fix is obtained.
            if (isGPSEnabled || isNetworkEnabled) {
                this.providerAvailable = true;
                // First get location from GPS Provider
                if (isGPSEnabled) {

                    if (location == null) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                            this.location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (this.location != null) {
                                this.updateLocation();
                            }
                        }
                    }
                }

                // then get location from Network Provider
                if (isNetworkEnabled) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                        // A network fix replaces the GPS one. If the network has none, location
                        // becomes null, but latitude and longitude keep the GPS values that
                        // updateLocation already copied and saved.
                        this.location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (this.location != null) {
                            this.updateLocation();
                        }
                    }

                }

                // With a position in hand no updates are needed
                if (this.latitude != 0 || this.longitude != 0) {
                    locationManager.removeUpdates(this);
                }
            }

        } catch (Exception e) {
            AppUtils.log("GPSTracker: " + e.getMessage(), false);
        }
    }

    /**
     * Coordinates are rounded to 6 decimals, and each axis outside its valid range is stored as 0.
     * For example, latitude 91.2 is saved as "0.0". The null where clause rewrites every row in
     * the table.
     */
    public static void saveLastSyncLocation(
            MyApplication application, double latitude, double longitude) {
        latitude = AppUtils.round(latitude, 6); // round to 6th digit
        longitude = AppUtils.round(longitude, 6); // round to 6th digit

        if (latitude > 90 || latitude < -90) {
            latitude = 0;
        }

        if (longitude > 180 || longitude < -180) {
            longitude = 0;
        }

        SyncInfoStore syncDatabase = new SyncInfoStore(application);

        if (syncDatabase.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put("SynLatitude", String.valueOf(latitude));
            cv.put("SyncLongitude", String.valueOf(longitude));

            syncDatabase.database.update("SIMEIO_LAST_SYNC_TABLE", cv, null, null);
        }
    }

    public static boolean isTrackingAllowed(MyApplication application) {
        PreferenceReader pref = new PreferenceReader(application);

        return pref.readBoolean(new TrackingPolicy());
    }

    public boolean isProviderAvailable() {
        return this.providerAvailable;
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude() {
        // A held location takes priority over the stored field. Out-of-range values become 0, so 0
        // covers both missing data and a real position on the equator.
        if (this.location != null) {
            this.latitude = this.location.getLatitude();
        }

        if (this.latitude > 90 || this.latitude < -90)
            this.latitude = 0;

        return this.latitude;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude() {
        if (this.location != null) {
            this.longitude = this.location.getLongitude();
        }

        if (this.longitude > 180 || this.longitude < -180)
            this.longitude = 0;

        return this.longitude;
    }

    /**
     * Function to show an alert that location services are required; pressing
     * OK kills the process
     * */
    public void showGpsSettingsAlert() {

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
                context, android.R.style.Theme_Holo_Light_Dialog);

        // build dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                contextThemeWrapper);

        // Setting Dialog Title
        alertDialog.setTitle("GPS Settings Alert");

        // Setting Dialog Message
        alertDialog
                .setMessage("GPS Location is mandatory to use this application, enable location services and try again.");

        // On pressing OK button
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the process at once. Nothing in this class returns the user to
                        // settings.
                        android.os.Process.killProcess(android.os.Process
                                .myPid());
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Update GPSTracker latitude and longitude
     * */
    public final void updateLocation() {
        // Requires location to be non-null; both callers check this first.
        this.latitude = this.location.getLatitude();
        this.longitude = this.location.getLongitude();

        // save to db
        saveLastSyncLocation(this.application, this.latitude, this.longitude);
    }

    /**
     * Updates requested in the constructor arrive here; the first one ends them.
     */
    @Override
    public void onLocationChanged(Location location) {
        ((LocationManager) context.getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported.
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
