/*
 * Builds and shows the app's dialogs through one shared instance: message dialogs with a single OK
 * button, two-button confirm/cancel dialogs, list-style choice dialogs and a progress spinner.
 * Each confirm or choice dialog is assembled with a CustomDialog.Builder or a CustomAlertDialog
 * and shown at once. Some overloads return it so the caller can dismiss it; nothing here keeps a
 * reference to it. The progress dialog is the only shared state: each loadProgressDialog call
 * replaces the tracked one, and dismissProgressDialog closes and forgets it, so callers should
 * pair every load with a dismiss.
 */
package com.dorlevel.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.widgets.CustomAlertDialog;
import com.dorlevel.widgets.CustomDialog;
import com.dorlevel.widgets.MyProgressdialog;
import com.quadalor.R;

import java.util.ArrayList;

/**
 * 对话框管理
 */
public class CzDialogManager {
    /**
     * Returns the one instance held by the nested holder class; the JVM initializes that holder on
     * first access, so creation is lazy and happens once even with concurrent callers.
     */
    public static CzDialogManager getInstance() {

        return Halder.DIALOGMANAGER;
    }

    private static final class Halder {
        private static final CzDialogManager DIALOGMANAGER = new CzDialogManager();
    }

    /**
     * The progress dialog this shared instance currently tracks, or null when none has been loaded
     * or after dismissProgressDialog; it is public, so outside code can also read or replace it.
     */
    public MyProgressdialog mProgressDialog;

    /**
     * Title is a resource id while the message is literal text; the only button is the OK label
     * from resources with a null listener, and the dialog is not returned, so the caller cannot
     * close it in code.
     */
    public void showMessageDialog(Context mContext, int title, String message) {
        CustomDialog.Builder builder;
        builder = new CustomDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(mContext.getResources().getString(R.string.cz_ok),
                null);
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Two-button dialog with every label supplied by the caller; it is returned so the caller can
     * close it later, for example from a listener.
     */
    public Dialog showDialog(Context mContext, String Title, String messageInfo,
                             String OkButton, String CancleButton, android.content.DialogInterface.OnClickListener OkButtonListener, android.content.DialogInterface.OnClickListener CancleButtonListener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(Title);
        builder.setMessage(messageInfo);
        builder.setPositiveButton(OkButton, OkButtonListener);
        builder.setNegativeButton(CancleButton, CancleButtonListener);
        CustomDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Same as showDialog, but the title is a resource id and the buttons use the OK and cancel
     * labels from the given context's resources; l0 handles OK and l handles cancel.
     */
    public Dialog showYesNoDialog(final Context mContext, int title,
                                  String message, DialogInterface.OnClickListener l0,
                                  android.content.DialogInterface.OnClickListener l) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(mContext.getResources().getString(R.string.cz_ok), l0);
        builder.setNegativeButton(mContext.getResources().getString(R.string.cz_cancel), l);
        CustomDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Both title and message are resource ids here, and unlike the String-message overload this
     * one returns nothing.
     */
    public void showYesNoDialog(final Context mContext, int title, int info,
                                DialogInterface.OnClickListener l0,
                                android.content.DialogInterface.OnClickListener l) {

        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(info);
        builder.setPositiveButton(mContext.getResources().getString(R.string.cz_ok),
                l0);
        builder.setNegativeButton(
                mContext.getResources().getString(R.string.cz_cancel), l);
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    public void showYesNoDialog(final Context mContext, String title,
                                String messageInfo, String PositiveButton, String NegativeButton,
                                DialogInterface.OnClickListener Listener0,
                                DialogInterface.OnClickListener Listener,
                                DialogInterface.OnCancelListener cancelListener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(title);
        // Parsing as HTML and then concatenating with an empty string keeps only the plain text,
        // so tags are dropped and entities decoded: "<b>Hi</b> &amp; bye" becomes "Hi & bye" with
        // no bold.
        builder.setMessage("" + Html.fromHtml(messageInfo));
        builder.setPositiveButton(PositiveButton, Listener0);
        builder.setNegativeButton(NegativeButton, Listener);
        builder.setOnCancelListener(cancelListener);
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    public void showYesNoDialog(final Context mContext, String title,
                                String messageInfo, DialogInterface.OnClickListener l0,
                                android.content.DialogInterface.OnClickListener l,
                                DialogInterface.OnCancelListener cancelListener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(title);
        // Same HTML-to-plain-text step as the overload above, but the button labels come from
        // resources.
        builder.setMessage("" + Html.fromHtml(messageInfo));
        builder.setPositiveButton(mContext.getResources().getString(R.string.cz_ok), l0);
        builder.setNegativeButton(mContext.getResources().getString(R.string.cz_cancel), l);
        builder.setOnCancelListener(cancelListener);
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /***
     * 自定义对话框
     *
     * @param mcontxt       当前上下文
     * @param title_name    标题
     * @param click_listener  点击事件
     * @param content_name  内容集合
     */
    public CustomAlertDialog showChoose(Context mcontxt, String title_name,
                                 ArrayList<View.OnClickListener> click_listener, ArrayList<String> content_name) {

        // Copies the labels into a new list, so the caller's list is left unchanged, and appends
        // the cancel label after the last item: ["Edit","Delete"] gives ["Edit","Delete",cancel].
        // An empty list stays empty and gets no cancel entry.
        ArrayList<String> mArrayName = new ArrayList<String>();
        for (int i = 0; i < content_name.size(); i++) {
            mArrayName.add(content_name.get(i));
            if (i == content_name.size() - 1)
                mArrayName.add(DfineAction.RES.getString(R.string.cz_cancel));// 取消
        }

        // click_listener is passed through unchanged; nothing here checks that its size matches
        // the label list.
        CustomAlertDialog mChooseDialog = new CustomAlertDialog(mcontxt, mArrayName, click_listener);
        mChooseDialog.setTitle(title_name);
        mChooseDialog.show();
        return mChooseDialog;
    }

    /**
     * 显示选择对话框（会话记录、联系人、输入框、群关系等选项）
     */
    public CustomAlertDialog showContactsChoose(Context mcontxt, String title_name,
                                         int type, ArrayList<View.OnClickListener> click_listener) {
        // Picks a hard-coded label set by type. Types 1, 2, 5 and 6 end with a cancel entry, 3 and
        // 4 do not, and any other value leaves the list empty.
        ArrayList<String> mArrayName = new ArrayList<String>();
        // 会话记录
        if (type == 1) {
            mArrayName.add("删除该通话记录");
            mArrayName.add("查记录");
            mArrayName.add("取消");
        } else if (type == 2) {
            // 联系人
            mArrayName.add("编辑");
            mArrayName.add("删除该联系人");
            mArrayName.add("取消");
        } else if (type == 3) {
            // 输入框判断
            mArrayName.add("编辑");
            mArrayName.add("删除");
            mArrayName.add("添加联系人");
        } else if (type == 4) {
            // 群关系
            mArrayName.add("查看");
            mArrayName.add("编辑");
            mArrayName.add("删除该联系人");
            mArrayName.add("移出群组");
        }

        // These are separate ifs rather than more else-ifs, but each tests a distinct value, so at
        // most one branch adds labels.
        if (type == 5){
            mArrayName.add("删除记录");
            mArrayName.add("取消");
        }

        if (type == 6){
            mArrayName.add("清空全部");
            mArrayName.add("取消");
        }
        CustomAlertDialog mChooseDialog = new CustomAlertDialog(mcontxt, mArrayName,click_listener);
        mChooseDialog.setTitle(title_name);

        mChooseDialog.show();
        return mChooseDialog;
    }

    /**
     * 一条信息的dialog
     */
    public void showMessageDialog(Context mContext, String title,
                                  String msg) {
        CustomDialog.Builder builder;
        builder = new CustomDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(mContext.getResources().getString(R.string.cz_ok),
                null);
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 加载进度条
     */
    public void loadProgressDialog(Context mContext, String message) {
        // Dismissing the previous dialog before replacing the reference keeps at most one tracked
        // spinner; without it the old one would stay on screen with nothing left to close it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new MyProgressdialog(mContext, message);
        mProgressDialog.show();
    }

    public void loadProgressDialog(Context mContext) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new MyProgressdialog(mContext, null);

        mProgressDialog.show();

    }

    public void loadProgressDialog(Context mContext, String message,
                                   boolean Cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new MyProgressdialog(mContext, message);

        // Applied before show, so the setting is in place from the moment the spinner appears.
        mProgressDialog.setCancelable(Cancelable);
        mProgressDialog.show();
    }

    /**
     * 关闭进度条
     */
    public void dismissProgressDialog() {
        // The isShowing check skips dismissing a dialog that is already closed. The reference is
        // cleared either way, so a later call finds null and does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

}
