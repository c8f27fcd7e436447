package com.dorlevel.bakcontact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.util.CzCallUtil;
import com.quadalor.R;

import java.util.Hashtable;

/** 通讯录备份：查询云端备份信息(/contacts/info)，备份到云端(/contacts/backup)，从云端恢复(/contacts/down) */
public class CzBackUpContactsActivity extends CzBaseActivity implements View.OnClickListener {
	private TextView localNumTv, serverNumTv, bakTimeTv, renewTimeTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_backup_contacts);
		mTitleTextView.setText(resource.getString(R.string.backup_contacts_title));
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		localNumTv = (TextView) findViewById(R.id.backup_local_num);
		serverNumTv = (TextView) findViewById(R.id.backup_server_num);
		bakTimeTv = (TextView) findViewById(R.id.backup_time);
		renewTimeTv = (TextView) findViewById(R.id.backup_renew_time);
		findViewById(R.id.backup_btn).setOnClickListener(this);
		findViewById(R.id.renew_btn).setOnClickListener(this);
		// The local count is refreshed before showInfo, so the first draw shows the current
		// number.
		countLocalContacts();
		showInfo();
		// The server's answer arrives through mBaseHandler, and handleBaseMessage redraws.
		CzHttpControl.getInstance(mContext).contactBackupInfo(mBaseHandler);
	}

	/** 统计本机联系人数，备份成功后作为云端联系人数 */
	private void countLocalContacts() {
		try {
			// Stored for showInfo. If counting fails, the previously stored count stays.
			CzUserConfig.setData(mContext, "ContactLocalNum", CzCallUtil.getContactsCount(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showInfo() {
		// All four values come from CzUserConfig, not directly from a server reply.
		localNumTv.setText(resource.getString(R.string.backup_local_num, CzUserConfig.getDataInt(mContext, "ContactLocalNum")));
		serverNumTv.setText(resource.getString(R.string.backup_server_num, CzUserConfig.getDataInt(mContext, "ContactServerNum")));
		bakTimeTv.setText(resource.getString(R.string.backup_time, CzUserConfig.getDataString(mContext, "ContactBakTime")));
		renewTimeTv.setText(resource.getString(R.string.backup_renew_time, CzUserConfig.getDataString(mContext, "ContactRenewBakTime")));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup_btn: // 备份
			loadProgressDialog();
			CzHttpControl.getInstance(mContext).contactBackup(mBaseHandler);
			break;
		case R.id.renew_btn: // 恢复：会覆盖本机联系人，先确认
			CzDialogManager.getInstance().showYesNoDialog(mContext, R.string.prompt,
					resource.getString(R.string.backup_renew_promt), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Closed in handleBaseMessage on a backup or restore success, or on
							// any failure.
							loadProgressDialog();
							Hashtable<String, String> bizparams = new Hashtable<String, String>();
							bizparams.put("type", "6");
							CzHttpControl.getInstance(mContext).contactDown(bizparams, mBaseHandler);
						}
					}, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		Bundle bun = msg.getData();
		switch (msg.what) {
		case CzBaseLogic.SHOW_SUCCEED_MESSAGE:
			String flag = bun.getString("flag");
			// Only backup and restore results close the dialog and show a toast. The count is
			// recounted because a restore changes the phone's contacts.
			if ("action.backup_contact".equals(flag) || "action.renew_contact".equals(flag)) {
				dismissProgressDialog();
				Toast.makeText(mContext, bun.getString("reason"), Toast.LENGTH_SHORT).show();
				countLocalContacts();
			}
			// Redrawn after every success, including the info query.
			showInfo();
			break;
		case CzBaseLogic.SHOW_FAIL_MESSAGE:
			// Any failure closes the dialog, even when none is showing.
			dismissProgressDialog();
			Toast.makeText(mContext, bun.getString("reason"), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
