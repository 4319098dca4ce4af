/*
 * Asks for the permissions named in its launching Intent and reports the outcome through its
 * result code, with no layout of its own. startActivityForResult packs the names into one extra,
 * onCreate requests them at once, and onRequestPermissionsResult sets RESULT_OK or RESULT_CANCELED
 * and then finishes.
 */
package com.welvitro.myutils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 申请传入的权限，全部授予时返回RESULT_OK，否则返回RESULT_CANCELED
 */
public class PermissionsActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity.requestPermissions needs API 23 or later; the request code 0 is not checked in
        // the callback.
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, which the system returns when a request is interrupted, counts as
        // denied; {GRANTED, DENIED} also ends false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
