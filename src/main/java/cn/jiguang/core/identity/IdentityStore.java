package cn.jiguang.core.identity;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识：android_id 与 oaid，用 SEPARATOR 连成一个字符串
 */
public final class IdentityStore {
    static final String SEPARATOR = ",";
    // 本机没有 oaid 服务：和 MSA SDK 不支持时一样给全零
    static final String NO_OAID = "00000000-0000-0000-0000-000000000000";

    /**
     * @return "android_id,oaid"
     */
    public static String getIdentity() {
        String androidId = null;
        try {
            // SDK 不持有 Context，取当前进程的 Application
            Context ctx = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        // A null android_id becomes an empty first field, so the separator and the oaid part are
        // always present.
        return (androidId == null ? "" : androidId) + SEPARATOR + NO_OAID;
    }
}
