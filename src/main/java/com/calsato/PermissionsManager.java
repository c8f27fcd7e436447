package com.calsato;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限：检查是否已授予；请求还没有的权限，结果交给 PermissionsResultAction
 */
public class PermissionsManager {
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager mInstance = null;

    /**
     * Lazy singleton. synchronized keeps two threads from creating two instances.
     */
    public static synchronized PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    /**
     * 权限是否已授予
     */
    public boolean isGetPermission(Context context, String permission) {
        // Checked against this process's pid and uid, so it reflects what the app holds right now.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * NOT_FOUND means the permission is not in the manifest's requested list; onResult treats it
     * as a denial.
     */
    private Permissions getState(Context context, String permission) {
        try {
            String[] declared = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (declared == null || !Arrays.asList(declared).contains(permission)) {
                return Permissions.NOT_FOUND;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return Permissions.NOT_FOUND;
        }
        return isGetPermission(context, permission) ? Permissions.GRANTED : Permissions.DENIED;
    }

    /**
     * 已授予的直接回调；6.0 以上请求还没有的权限，权限对话框关掉、Activity 回到前台时回调结果
     */
    public void requestPermissionsIfNecessaryForResult(final Activity activity, String[] permissions, final PermissionsResultAction action) {
        // Everything is registered before any result, so onGranted can fire only after every
        // permission has been answered.
        action.registerPermissions(permissions);
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            Permissions state = getState(activity, permission);
            // Below API 23 permissions are fixed at install, so DENIED there goes straight to
            // onResult as a denial.
            if (state == Permissions.DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                missing.add(permission);
            } else if (action.onResult(permission, state)) {
                return;
            }
        }
        // Nothing to ask for: every permission was answered in the loop.
        if (missing.isEmpty()) {
            return;
        }
        final Application app = activity.getApplication();
        // Results are read when the Activity resumes, not through onRequestPermissionsResult, so
        // the Activity needs no override.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Set when the permission dialog pauses the Activity. Without it, a resume before the
            // dialog appears would read the state too early.
            private boolean paused = false;

            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    paused = true;
                }
            }

            public void onActivityResumed(Activity a) {
                if (a != activity || !paused) {
                    return;
                }
                // Unregistered before reporting, so a later resume cannot report the same
                // permissions twice.
                app.unregisterActivityLifecycleCallbacks(this);
                for (String permission : missing) {
                    // The state is read again now that the dialog has closed.
                    if (action.onResult(permission, getState(activity, permission))) {
                        return;
                    }
                }
            }

            // If the Activity is destroyed before it resumes, the callback is dropped and the
            // pending permissions are never reported.
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        // Requested only after the callback is registered, so the pause caused by the dialog is
        // seen.
        activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }
}
