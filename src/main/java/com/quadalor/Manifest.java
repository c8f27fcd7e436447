/*
 * Groups permission name strings as constants under a nested permission class, in the
 * Manifest.permission shape Android uses, so code can refer to them by field.
 */
package com.quadalor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.kcwangluo.dh.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.kcwangluo.dh.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.kcwangluo.dh.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE = "com.kcwangluo.dh.push.permission.MESSAGE";
    }
}
