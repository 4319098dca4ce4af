/*
 * Reports whether any of several runtime permissions is still ungranted, checking them in order
 * and stopping at the first one that is missing.
 */
package com.welvitro.myutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 动态权限检查
 */
public class PermissionsChecker {
    private final Context context;

    public PermissionsChecker(Context context) {
        // The application context is kept so no Activity is held; when no permissions are passed,
        // lacksPermissions returns false.
        this.context = context.getApplicationContext();
    }

    /** 缺少其中任一权限时返回true */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
