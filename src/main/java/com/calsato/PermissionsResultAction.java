package com.calsato;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 权限请求的结果回调：请求的权限全部授予时 onGranted()，
 * 有一个被拒绝（或清单里没有声明）时 onDenied(permission)，之后不再回调。
 */
public abstract class PermissionsResultAction {
    /**
     * Permissions still waiting for a result.
     */
    private final Set<String> mPermissions = new HashSet<>();
    private boolean mDone = false;

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    final synchronized void registerPermissions(String[] permissions) {
        // A set, so a permission passed twice is waited for only once.
        Collections.addAll(mPermissions, permissions);
    }

    /**
     * 一个权限的结果
     *
     * @return true 表示已回调完毕
     */
    final synchronized boolean onResult(String permission, Permissions result) {
        // Once finished, later results are ignored and the caller is told to stop.
        if (mDone) {
            return true;
        }
        mPermissions.remove(permission);
        // The first result that is not GRANTED (DENIED or NOT_FOUND) ends it, even while others
        // are pending.
        if (result != Permissions.GRANTED) {
            mDone = true;
            onDenied(permission);
        } else if (mPermissions.isEmpty()) {
            mDone = true;
            onGranted();
        }
        return mDone;
    }
}
