/*
 * Carries the data for one HTTP request: each subclass fixes an auth type string and a target path
 * through the two abstract getters, while the constructor keeps the caller's context, business
 * parameters and async listener for later reads.
 */
package com.dorlevel.http.base;

import android.content.Context;

import com.dorlevel.http.inter.IHttpRequsetBack;

import java.util.Hashtable;

/**
 * 请求具体内容的基类对象
 */
public abstract class BaseInfo {

    // 请求认证类型
    protected String authType;
    // 请求认证类型
    public abstract String getAuthType();
    // 请求路径地址
    protected String target;

    // 请求路径地址
    public abstract String getTarget();
    // 请求的业务参数
    protected Hashtable<String, String> reqParam;
    // 请求的上下文
    protected Context mContext;

    // 异步请求中使用到的监听器
    protected IHttpRequsetBack ihr;
    /**
     * Keeps the given references as they are, with no null checks, so the caller's parameter table
     * is shared rather than copied.
     */
    public BaseInfo(Context mContext,Hashtable<String, String> reqParam,IHttpRequsetBack ihr){
        this.mContext = mContext;
        this.reqParam = reqParam;
        this.ihr = ihr;
    }

    public Hashtable<String, String> getReqParam() {
        return reqParam;
    }

    public Context getmContext() {
        return mContext;
    }

    public IHttpRequsetBack getIHttpRequsetBack(){
        return ihr;
    }
}
