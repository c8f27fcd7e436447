package com.mimeno.api.promotesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionChecker {


    public static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Below API 23 storage permissions are granted at install time, so this returns true. From API
     * 23 both read and write must be granted.
     */
    public static boolean hasStoragePermissions(Context context) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		for (String permission : permissions) {
    			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
    				return false;
    			}
    		}
    	}
		return true;
	}
}
