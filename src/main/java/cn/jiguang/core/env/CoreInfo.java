package cn.jiguang.core.env;

public final class CoreInfo {

    /**
     * 上报记录的时间戳（毫秒）
     */
    public static long getStamp() {
        // Wall-clock time, so it jumps if the device clock is changed.
        return System.currentTimeMillis();
    }
}
