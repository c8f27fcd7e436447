/*
 * Settings screen whose rows open the display, dial-type and about screens, whose checkbox stores
 * the auto-update preference, and whose log row submits logs. For log submission it either emails
 * zipped logs on a worker thread when mifiLog.isSaveZipLog() is true, or sends a UDP request and,
 * on a success reply, asks the user before downloading logs. Every outcome comes back as a Message
 * to mBaseHandler and is handled in handleBaseMessage, which first dismisses the progress dialog
 * opened by the click. onResume re-reads the stored config each time the screen returns, so the
 * checkbox and dial-type label reflect changes made on other screens.
 */
package com.dorlevel.set;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.UdpHelper;
import com.dorlevel.me.CzAboutActivity;
import com.dorlevel.me.CzDisplayPhonoActivity;
import com.dorlevel.mifi.CzMifiLogLogic;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

public class CzSetActivity extends CzBaseActivity implements View.OnClickListener {

    private RelativeLayout meOpenToLayout;

    private RelativeLayout meAboutLayout;

    private RelativeLayout dialSetLy;

    private TextView dialSetTv;

    private CheckBox setUpdateCb;

    private RelativeLayout setSumitLogLayout;

    /**
     * Shared by the click handler and the confirmation dialog callback, so one instance serves
     * both the email and the download paths.
     */
    final CzMifiLogLogic mifiLog = new CzMifiLogLogic();

    /**
     * Created lazily on the first submission that takes the UDP path, then reused for later
     * clicks.
     */
    private UdpHelper udpHelper = null;

    /**
     * Persists the checkbox state under "jkey_open_autoupdate", the same key onResume reads. A
     * setChecked call there that changes the state also fires this listener and writes the value
     * back.
     */
    private CompoundButton.OnCheckedChangeListener setUpdateCbListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                CzUserConfig.setData(mContext, "jkey_open_autoupdate", true);
            } else {
                CzUserConfig.setData(mContext, "jkey_open_autoupdate", false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because every findViewById there depends on this layout being
        // set.
        setContentMyView(R.layout.cz_set_layout);
        mTitleTextView.setText(resource.getString(R.string.set_name));
        showLeftNavaBtn(R.drawable.cz_back_selecter);

        setTheBackgroundColor(resource.getColor(R.color.cz_gray));
        initView();
    }

    private void initView() {
        dialSetLy = (RelativeLayout) findViewById(R.id.dial_set_ly);
        meOpenToLayout = (RelativeLayout) findViewById(R.id.open_to_layout);
        meAboutLayout = (RelativeLayout) findViewById(R.id.me_about_layout);
        dialSetTv = (TextView) findViewById(R.id.dial_set_tv);
        setUpdateCb = (CheckBox) findViewById(R.id.set_update_cb);
        setSumitLogLayout = (RelativeLayout) findViewById(R.id.set_sumitlog_layout);
        dialSetLy.setOnClickListener(this);
        meOpenToLayout.setOnClickListener(this);
        meAboutLayout.setOnClickListener(this);
        setSumitLogLayout.setOnClickListener(this);
        setUpdateCb.setOnCheckedChangeListener(setUpdateCbListener);
        // The dial-type row appears only when DfineAction.isSafeCall is set; otherwise GONE
        // removes it from the layout entirely.
        if (DfineAction.isSafeCall) {
            dialSetLy.setVisibility(View.VISIBLE);
        } else {
            dialSetLy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Built for every click but only used by the two cases that start an activity with
        // startActivity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.open_to_layout:
                MobclickAgent.onEvent(mContext, "Me_ToShow");
                intent.setClass(mContext, CzDisplayPhonoActivity.class);
                startActivity(intent);
                break;
            case R.id.dial_set_ly:
                goActivity(mContext, CzDialSetTypeActivity.class);
                break;
            case R.id.me_about_layout:
                MobclickAgent.onEvent(mContext, "Me_About");
                intent.setClass(mContext, CzAboutActivity.class);
                startActivity(intent);
                break;
            case R.id.set_sumitlog_layout:
                // Opened before either branch; it is closed in handleBaseMessage when the first
                // reply of any kind arrives.
                loadProgressDialog();
                if (mifiLog.isSaveZipLog()) {
                    new Thread() {
                        @Override
                        public void run() {
                            // Runs off the main thread. A return of 0 maps to what 100 and
                            // anything else to 505, while arg1 keeps the raw code. For example, a
                            // return of 3 gives what 505 with arg1 3.
                            int i = mifiLog.sendLogEMail(mContext);
                            Message msg = new Message();
                            msg.what = i == 0 ? 100 : 505;
                            msg.arg1 = i;
                            // The result reaches the UI only through mBaseHandler, so no toast is
                            // shown from this worker thread.
                            mBaseHandler.sendMessage(msg);
                        }
                    }.start();
                } else {
                    if (udpHelper == null) {
                        udpHelper = new UdpHelper();
                    }
                    // The reply arrives on mBaseHandler and is handled below as
                    // UdpHelper.SUCCESS_CODE or UdpHelper.FAIL_CODE.
                    udpHelper.sendMsg("{\"msg\":\"GET\",\"seq\":4294967295}", mBaseHandler, 1);
                }
                break;
        }

    }

    @Override
    protected void handleBaseMessage(Message msg) {
        // Dismissed first, for every message including unlisted ones, so the dialog never outlives
        // a reply.
        dismissProgressDialog();
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case 100:
                Toast.makeText(mContext, "日志提交成功！", Toast.LENGTH_LONG).show();
                break;

            case 505:
                Toast.makeText(mContext, "日志提交失败！", Toast.LENGTH_LONG).show();
                break;

            case UdpHelper.SUCCESS_CODE:
                // Yes reopens the progress dialog and starts downloadLogs with the same handler,
                // so its results return through this method. No only closes the dialog.
                CzDialogManager.getInstance().showYesNoDialog(mContext, R.string.prompt, R.string.sumit_log_promt,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadProgressDialog();
                                mifiLog.downloadLogs(mBaseHandler, mContext);
                                dialog.dismiss();

                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });
                break;
            case UdpHelper.FAIL_CODE:
                Toast.makeText(mContext, "下载日志失败！", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(mContext, "set_show");
        // Defaults to true, so auto-update shows as enabled until the user turns it off.
        if (CzUserConfig.getDataBoolean(mContext, "jkey_open_autoupdate", true)) {
            setUpdateCb.setChecked(true);
        } else {
            setUpdateCb.setChecked(false);
        }
        // Fallback chain: the saved callback type, else the saved default type, else the resource
        // string.
        String call_default_type = CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_DEFAULT_CALLBACK_TYPE,
                getResources().getString(R.string.call_default_type));

        String callType = CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_CALLBACK_TYPE, call_default_type);
        // Codes "0" to "4" each select a label. Any other value leaves the label with whatever
        // text it already had.
        if (callType.equals("0")) {
            dialSetTv.setText(resource.getString(R.string.call_back_title));
        } else if (callType.equals("1")) {
            dialSetTv.setText(resource.getString(R.string.direct_title));
        } else if (callType.equals("2")) {
            dialSetTv.setText(resource.getString(R.string.call_auto_title));
        } else if (callType.equals("3")) {
            dialSetTv.setText(resource.getString(R.string.call_manual_title));
        } else if (callType.equals("4")) {
            dialSetTv.setText(resource.getString(R.string.safetype_call));
        }

    }

}
