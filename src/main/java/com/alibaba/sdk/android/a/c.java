package com.alibaba.sdk.android.a;

/**
 * 表示上报的数据的状态，用来标记它是否被上报过
 */
public enum c {

    /**
     * 未上报
     */
    UNREPORTED,

    /**
     * 已经上报
     */
    REPORTED,
}
