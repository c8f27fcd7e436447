package cn.jiguang.util;

public final class StringUtils {

    public static boolean isEmpty(String s) {
        // A whitespace-only string counts as non-empty.
        return s == null || s.length() == 0;
    }
}
