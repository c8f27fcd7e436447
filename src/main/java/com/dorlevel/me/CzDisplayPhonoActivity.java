/*
 * Shows and toggles a call-display service. Opening the screen sends a "search" request, and each
 * tap on the switch image sends "stop" or "open" through CzHttpControl.displayPhone. On success
 * the screen reads the status and validity time from CzUserConfig rather than from the message.
 * isOpen follows the switch image and decides whether the next tap stops or opens the service.
 */
package com.dorlevel.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.quadalor.R;

import java.util.Hashtable;

public class CzDisplayPhonoActivity extends CzBaseActivity implements
		View.OnClickListener {
	private ImageView cidOpenClose;
	private TextView displayPhoneTime;
	/**
	 * Mirrors the switch image and is changed only by setIsOpenImg, so it stays false until a
	 * status of 1 is shown.
	 */
	private boolean isOpen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_display_phone);
		mTitleTextView.setText(resource.getString(R.string.display_phone_title));
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		setTheBackgroundColor(resource.getColor(R.color.cz_gray));
		initView();
		operateCallDisplay("search");
	}

	private void initView() {
		cidOpenClose = (ImageView) findViewById(R.id.cid_open_close);
		displayPhoneTime = (TextView) findViewById(R.id.display_phone_time);
		cidOpenClose.setOnClickListener(this);
	}

	private void sendRequestService(String operate) {
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("operate", operate);
		CzHttpControl.getInstance(mContext).displayPhone(bizparams, mBaseHandler);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case CzBaseLogic.SHOW_SUCCEED_MESSAGE:
			// After any successful request, whether search, open or stop, the stored status and
			// time drive the display.
			int status = CzUserConfig.getDataInt(mContext, "JKey_IsCallDispalystatus");
			String time = CzUserConfig.getDataString(mContext, "ValidityTime");
			callDisplayState(status);
			displayPhoneTime.setText(time);
			Toast.makeText(mContext, msg.getData().getString("reason"), Toast.LENGTH_SHORT).show();
			break;
		case CzBaseLogic.SHOW_FAIL_MESSAGE:
			Toast.makeText(mContext, msg.getData().getString("reason"), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Statuses 0 and 2 both show the closed image and 1 shows the open one; any other value leaves
	 * the image and isOpen unchanged.
	 */
	private void callDisplayState(int status) {
		switch (status) {
		case 0:// 未开通
			setIsOpenImg(false);
			break;
		case 1:// 已开通
			setIsOpenImg(true);
			break;
		case 2:// 已关闭
			setIsOpenImg(false);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (isOpen) {
			operateCallDisplay("stop");
		} else {
			// When the service is not shown as open, status 0 asks for confirmation first unless
			// the brand id is "feiin"; any other status opens it directly.
			int status = CzUserConfig.getDataInt(mContext, "JKey_IsCallDispalystatus");
			if (status == 0) {
				if (DfineAction.brandid.equals("feiin")) {
					operateCallDisplay("open");
				} else {
					CzDialogManager.getInstance().showYesNoDialog(this,
							R.string.prompt,
							R.string.open_phone_msg,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The open request goes out only when the user confirms; the
									// other button just closes the dialog.
									operateCallDisplay("open");
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				}
			} else {
				operateCallDisplay("open");
			}
		}
	}

	private void operateCallDisplay(String operate) {
		sendRequestService(operate);
	}

	private void setIsOpenImg(boolean bool) {
		if (bool) {
			cidOpenClose.setImageResource(R.drawable.check_open_img);
		} else {
			cidOpenClose.setImageResource(R.drawable.check_close_img);
		}
		isOpen = bool;
	}
}
