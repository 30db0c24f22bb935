package com.elvinor.tawgeehadmin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class LocationUtils {
    /**
     * Location Utils class - contains methods that deal with device GPS location
     */

    // GPS
    // check is GPS Is Enabled
    public static boolean isGpsEnabled(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return false;
        }
        return  mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openLocationSettingsActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    /** Get Last Known Location, if GPS is off, ask the user to turn it ON*/
    public static String getLastKnownLocation(Activity activity, int requestCode){
        Location location;

        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // Either fine or coarse permission is enough to continue.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Utils.showShortToast(activity, "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.", 2);
            } else {
                // The result arrives later in the activity's permission callback under
                // requestCode, so this call still returns an empty string.
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            }
            return "";
        } else {
            // The check is on the GPS provider, and the location below is read from it too.
            if(!LocationUtils.isGpsEnabled(activity)){
                // show settings to enable location
                LocationUtils.openLocationSettingsActivity(activity);
                return "";
            }
            try {
                location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Returns "latitude,longitude". A null last-known location throws here and is
                // turned into an empty string.
                return location.getLatitude()+","+location.getLongitude();
            } catch (NullPointerException e) {
                return "";
            }


        }

    }
}
