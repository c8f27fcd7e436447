/*
 * Runs the daily sign-in screen. It fills the notice and explanation texts from values stored in
 * CzUserConfig and sends a sign-in request as soon as the screen is created. The reply comes back
 * through mBaseHandler into handleBaseMessage. On success it opens CzDrainageDialog, shows the
 * returned text or an error string, and hides the explanation. On failure it shows a dialog with
 * the reason. Both invite controls open CzInviteActivity.
 */
package com.dorlevel.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.quadalor.R;

public class CzTaskEarnMoneyActivity extends CzBaseActivity implements
		View.OnClickListener {

	private TextView SigninNoticeViewFirst;
	private TextView totalGiveDital;
	private TextView SignContentViewFirst;
	private RelativeLayout shareToRl;
	private Button shareToBtn2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_task_earnmoney);
		mTitleTextView.setText(resource.getText(R.string.task_earn));
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		bootLayout.setBackgroundColor(resource.getColor(R.color.cz_gray));
		initView();
		// The request is sent only after initView has assigned the text views that
		// handleBaseMessage writes to.
		CzHttpControl.getInstance(mContext).signFrist(mBaseHandler);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		SigninNoticeViewFirst = (TextView) findViewById(R.id.signin_noticeViewFirst);
		totalGiveDital = (TextView) findViewById(R.id.totalGive_dital);
		SignContentViewFirst = (TextView) findViewById(R.id.SignContentView_First);
		String sign_head = CzUserConfig.getDataString(mContext, "sign_header");
		String sign_explain = CzUserConfig.getDataString(mContext, "sign_explain");
		shareToRl = (RelativeLayout) findViewById(R.id.share_to_rl);
		shareToBtn2 = (Button) findViewById(R.id.share_to_btn2);
		shareToRl.setOnClickListener(this);
		shareToBtn2.setOnClickListener(this);
		// TextUtils.isEmpty treats null and "" alike, so a missing or empty stored header falls
		// back to the built-in daily sign-in prompt.
		SigninNoticeViewFirst.setText(TextUtils.isEmpty(sign_head) ? resource.getString(R.string.everyday_signin_prompt) : sign_head);
		// With no stored explanation the layout's own text stays in place.
		if (!TextUtils.isEmpty(sign_explain)) {
			SignContentViewFirst.setText(sign_explain);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The row and the button share one action, so either tap opens the invite screen.
		case R.id.share_to_rl:
		case R.id.share_to_btn2:
			goActivity(mContext, CzInviteActivity.class);
			break;
		default:
			break;
		}

	}

	/**
	 * Keeps the sign-in result text from the latest success message.
	 */
	String sign_result = "";
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		Bundle data = null;
		switch (msg.what) {
		case CzBaseLogic.SHOW_SUCCEED_MESSAGE:
			sign_result = msg.getData().getString("sign_result");
			Intent intentdrainage = new Intent();
			intentdrainage.setClass(mContext, CzDrainageDialog.class);
			// The dialog activity is started before the result is checked, so it opens whether or
			// not the text is usable.
			startActivity(intentdrainage);
			// Only text longer than two characters counts as a result. For example, "ok" (length
			// 2) shows sign_errer_msg, while "Signed, +5" (length 10) replaces the notice.
			if(sign_result.length()>2){
				SigninNoticeViewFirst.setText(sign_result);
				String sign_count_info = CzUserConfig.getDataString(mContext, "sign_success_header");
				// The stored count header follows the same rule; a value of two characters or
				// fewer leaves totalGiveDital unchanged.
				if(sign_count_info.length()>2){
					totalGiveDital.setText(sign_count_info);
				}
			}else{
				SigninNoticeViewFirst.setText(resource.getString(R.string.sign_errer_msg));
			}
			// The explanation is hidden in both branches once any success message arrives.
			SignContentViewFirst.setVisibility(View.GONE);
			break;
		case CzBaseLogic.SHOW_FAIL_MESSAGE:
			data = msg.getData();
			// The dialog text is taken from the "reason" entry of the message bundle.
			CzDialogManager.getInstance().showMessageDialog(
					CzTaskEarnMoneyActivity.this, R.string.prompt,
					data.getString("reason"));
			break;
		default:
			break;
		}
	}

}
