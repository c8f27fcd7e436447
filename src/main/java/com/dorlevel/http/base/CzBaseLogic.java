/*
 * Base handler for JSON request results: requsetResult first closes any progress dialog, then
 * turns a response whose "result" is 101 into a SHOW_FAIL_MESSAGE Message that carries "reason"
 * and "result" in a Bundle for mBaseHandler. Every other response goes to the requsetBack hook,
 * whose boolean becomes the return value. The constructors prepare the single Message and Bundle,
 * call the requstData hook and store a "flag" string in that same Bundle, so a failure message
 * carries the flag as well.
 */
package com.dorlevel.http.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.http.inter.IHttpRequsetBack;
import com.dorlevel.widgets.MyProgressdialog;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzBaseLogic implements IHttpRequsetBack {

    /**
     * Values for msg.what; of these, only SHOW_FAIL_MESSAGE is set inside this class.
     */
    public static final int SHOW_SUCCEED_MESSAGE = 1234;
    public static final int SHOW_FAIL_MESSAGE = 2345;
    public static final int SHOW_NOENET_MESSAGE = 3456;
    public static final int LOGIN_HX_FALL = 3457;
    public static final int LOGIN_HX_SUCCEED = 3458;


    protected Context mContext;
    protected Message msg;
    protected Bundle bun;
    protected Handler mBaseHandler;
    protected Resources resource;
    protected Hashtable<String, String> bizparams;

    public MyProgressdialog mProgressDialog;

    /**
     * Both constructors call this before the flag is stored, so an override runs before any
     * subclass field initializers and can rely only on the fields assigned above the call.
     */
    protected void requstData(Hashtable<String, String> bizparams){

    }

    public CzBaseLogic(Context mContext, Hashtable<String, String> bizparams,
                       Handler mBaseHandler) {
        this.mContext = mContext;
        this.mBaseHandler = mBaseHandler;
        msg = new Message();
        bun = new Bundle();
        resource = mContext.getResources();
        requstData(bizparams);
        // The base getFlag returns null, so the "flag" entry stays null unless a subclass
        // overrides it.
        bun.putString("flag", getFlag());
    }

    public CzBaseLogic(Context mContext, Hashtable<String, String> bizparams,
                       Handler mBaseHandler, String action) {
        this.mContext = mContext;
        this.mBaseHandler = mBaseHandler;
        msg = new Message();
        bun = new Bundle();
        resource = mContext.getResources();
        requstData(bizparams);
        // This constructor stores the caller's action as the flag and never calls getFlag.
        bun.putString("flag", action);
    }

    public void loadProgressDialog(String message) {
        // Any earlier dialog is dismissed first, so a repeated call replaces it rather than
        // stacking a second one.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new MyProgressdialog(mContext,
                message);

        mProgressDialog.show();

    }
    public void loadProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new MyProgressdialog(mContext,
                null);

        mProgressDialog.show();

    }

    public void loadProgressDialog(String message,boolean Cancelable){
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new MyProgressdialog(mContext,
                message);
        mProgressDialog.setCancelable(Cancelable);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // The reference is cleared even when the dialog was not showing, so the next
        // loadProgressDialog builds a fresh one.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    @Override
    public final boolean requsetResult(JSONObject root, Context mContext) {
        try {
            dismissProgressDialog();
            // A missing or non-integer "result", or a null root, throws here. The catch prints it
            // and control falls through to requsetBack with the same root.
            if (root.getInt("result") == 101) {

                String wrongResult = CzJsonTool.GetStringFromJSON(root, "reason");
                bun.putString("reason", wrongResult);
                // The code is stored as text, so a failure gives "101" under "result".
                bun.putString("result", root.getString("result"));
                msg.what = SHOW_FAIL_MESSAGE;
                msg.setData(bun);
                // With no handler the failure is not delivered, but false is still returned.
                if(mBaseHandler != null) {
                    mBaseHandler.sendMessage(msg);
                }
                return false;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return requsetBack(root,mContext);
    }

    protected boolean requsetBack(JSONObject root, Context mContext) {
        return false;
    }
    protected String getFlag(){
        return null;
    }
}
