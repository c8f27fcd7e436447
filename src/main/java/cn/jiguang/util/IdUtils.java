package cn.jiguang.util;

import android.content.Context;

import java.security.MessageDigest;

public final class IdUtils {

    /**
     * 应用的用户 id（系统分配给应用的 uid）
     */
    public static String getUid(Context ctx) {
        // The uid as a decimal string.
        return String.valueOf(ctx.getApplicationInfo().uid);
    }

    public static String getPackageId(Context ctx) {
        return ctx.getPackageName();
    }

    /**
     * MD5 摘要（32 位小写十六进制），失败时返回 null
     */
    public static String digest(String s) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff stops negative bytes from sign-extending, so each byte gives exactly
                // two hex digits, e.g. -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null s also ends here, because s.getBytes throws.
            return null;
        }
    }
}
