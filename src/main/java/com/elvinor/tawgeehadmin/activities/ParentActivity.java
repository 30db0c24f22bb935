/*
 * Base activity that the screens extend. onCreate stores the activity in a protected field that
 * callbacks and dialogs can use. getServiceAPI returns the shared Retrofit service,
 * isPermissionsAllowed requests only the permissions not yet granted, and the action bar's home
 * arrow finishes the screen once enableBackButton has shown it.
 */
package com.elvinor.tawgeehadmin.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.elvinor.tawgeehadmin.connections.RetrofitClientInstance;
import com.elvinor.tawgeehadmin.connections.ServiceAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the activity itself, the API, the permission request and the back arrow.
 */
public class ParentActivity extends Activity {

    public static final int REQ_CAMERA_PERMISSIONS = 100;

    /**
     * All missing permissions are requested together, and the single result arrives in
     * onRequestPermissionsResult under REQ_CAMERA_PERMISSIONS.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity stays null until this runs, so subclasses must call super.onCreate before using
        // it.
        activity = this;
    }

    /**
     * Built for the current RetrofitClientInstance.BASE_URL, which login may change.
     */
    public ServiceAPI getServiceAPI() {
        return RetrofitClientInstance.getServiceAPI();
    }

    /**
     * True when every permission the app uses is granted; otherwise asks for the missing ones
     * under REQ_CAMERA_PERMISSIONS and returns false.
     */
    public boolean isPermissionsAllowed() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Example: camera granted and phone state not granted means only READ_PHONE_STATE is
            // requested and false is returned. The caller then has to try again after the result.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty()) return true;
        requestPermissions(missing.toArray(new String[0]), REQ_CAMERA_PERMISSIONS);
        return false;
    }

    public void enableBackButton() {
        // A theme without an action bar gives null here, and no arrow is shown.
        if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled here; every other item goes to the platform's default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
