/*
 * An upgrade prompt dialog. The OK button opens the upgrade URL stored in CzUserConfig in an
 * outside viewer, and the cancel button lowers a stored cancel counter by one. Callers fill in the
 * version and notes with setText before showing the dialog, and either button dismisses it.
 */
package com.dorlevel.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.dataprovider.CzUserConfig;
import com.quadalor.R;

/**
 * 升级提示：立即更新打开升级地址（JKey_UpgradeUrl）；可取消时“以后再说”用掉一次取消次数（JKEY_CANCEL_NUMBER）
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private TextView versionTv, infoTv;

	public UpdateDialog(Context context, boolean cancelable) {
		super(context, R.style.CommonDialogStyle);
		mContext = context;
		View layout = LayoutInflater.from(context).inflate(R.layout.cz_update_dialog, null);
		versionTv = (TextView) layout.findViewById(R.id.update_version_tv);
		infoTv = (TextView) layout.findViewById(R.id.update_info_tv);
		layout.findViewById(R.id.update_ok_btn).setOnClickListener(this);
		View cancelBtn = layout.findViewById(R.id.update_cancel_btn);
		cancelBtn.setOnClickListener(this);
		// A non-cancelable dialog hides the cancel button and ignores the back key, so the user's
		// only choice is to update.
		cancelBtn.setVisibility(cancelable ? View.VISIBLE : View.GONE);
		setCancelable(cancelable);
		// The width is fixed at 280dp converted to pixels, and the height wraps the content.
		setContentView(layout, new ViewGroup.LayoutParams(
				(int) (280 * context.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** 新版本号、更新说明 */
	public void setText(String version, String info) {
		versionTv.setText(mContext.getString(R.string.update_title, version));
		infoTv.setText(info);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.update_ok_btn) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(CzUserConfig.getDataString(mContext, "JKey_UpgradeUrl")));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else {
			// Any click other than OK ends up here; closing the dialog with the back key does not
			// call onClick and leaves the counter unchanged.
			CzUserConfig.setData(mContext, "JKEY_CANCEL_NUMBER",
					CzUserConfig.getDataInt(mContext, "JKEY_CANCEL_NUMBER") - 1);
		}
		dismiss();
	}
}
