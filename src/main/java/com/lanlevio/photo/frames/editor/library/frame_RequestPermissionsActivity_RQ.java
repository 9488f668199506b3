/*
 * Gates the app on a fixed set of runtime permissions. A launching activity calls
 * startWithPermissions; if any permission is missing, that activity is replaced by this screen,
 * carrying the original intent. This screen requests the permissions, re-launches the saved intent
 * once all are granted, asks again after a denial that can still be re-shown, and closes
 * otherwise.
 */
package com.lanlevio.photo.frames.editor.library;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Trace;
import android.util.Log;

public class frame_RequestPermissionsActivity_RQ extends Activity {

    /**
     * Shared by hasAllPermissions and the request, so the check and the prompt always cover the
     * same list.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET,
    };
    private Intent previousIntent;

    /**
     * Returns true when the caller has been finished and replaced, so the caller should stop its
     * own setup.
     */
    public static boolean startWithPermissions(Activity activity) {
        if(!hasAllPermissions(activity)) {
            Intent intent = new Intent(activity, frame_RequestPermissionsActivity_RQ.class);
            intent.putExtra("previous_intent", activity.getIntent());
            activity.startActivity(intent);
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes launch through startWithPermissions; started without extras, getExtras() is null
        // and this line throws.
        previousIntent = (Intent) getIntent().getExtras().get("previous_intent");
        // Skips the request when the activity is recreated, for example on rotation, so a second
        // prompt is not stacked on a pending one.
        if (savedInstanceState == null) {
            requestAppPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty result array counts as granted. A denial asks again while the system can still
        // show the request; one it can't (denied for good, or never granted on this platform) ends
        // this screen, since asking again would be denied at once, over and over.
        if(allGranted(grantResults)) {
            // setFlags replaces any flags the saved intent carried with just NO_ANIMATION.
            previousIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(previousIntent);
            Log.d("Hello", "onRequestPermissionsResult");
            finish();
            // Called after finish() to suppress this screen's exit animation.
            overridePendingTransition(0, 0);
        } else {
            Log.d("Hello", " No onRequestPermissionsResult");
            for (int i = 0; i < grantResults.length; i++) {
                // Here permissions is the parameter, the array the system returns to match
                // grantResults, not the static field it shadows.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
                    finish();
                    return;
                }
            }
            requestAppPermissions();
        }
    }

    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestAppPermissions() {
        Trace.beginSection("requestPermissions");
        // Request code 1 is not checked when the result comes back.
        requestPermissions(permissions, 1);
        Trace.endSection();
    }
    public static boolean hasAllPermissions(Context context) {
        Trace.beginSection("hasPermission");
        // The finally block closes the trace section even on the early return.
        try {
            for (String permission : permissions) {
                if(context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } finally {
            Trace.endSection();
        }
    }
}
