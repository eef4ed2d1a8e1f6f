/*
 * Sends the user to the system permission prompt and, once every permission asked for is granted,
 * opens the screen that was waiting for them. The caller calls start with the intent to open
 * afterwards and the permission list, and both ride as extras on this screen's own intent.
 * onCreate asks once, and onRequestPermissionsResult reads the target back from the same intent
 * before the screen closes.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks the user for the permissions that the app still lacks, then starts the screen that asked
 * (the splash) again; without them the app does not go on.
 */
public class PermissionActivity extends Activity {

    private static final String EXTRA_TARGET = "permission_target";
    private static final String EXTRA_PERMISSIONS = "permission_list";
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * The target intent is stored as a parcelable extra and the permissions as a string array;
     * onCreate and onRequestPermissionsResult read them back under the same keys.
     */
    public static void start(Activity activity, Intent target, String[] permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_TARGET, target);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asking only when there is no saved state keeps a recreated screen, for example after
        // rotation, from asking a second time while the first prompt is still pending.
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as refused, so a prompt that ended without answers never
        // opens the target.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Intent target = getIntent().getParcelableExtra(EXTRA_TARGET);
        if (granted && target != null) {
            startActivity(target);
        }
        // The screen closes whether or not the target was started.
        finish();
    }
}
