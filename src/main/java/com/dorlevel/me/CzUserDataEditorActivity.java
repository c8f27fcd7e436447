/*
 * Lets the user edit either their nickname or their gender on one screen, picking the mode from an
 * edit-type value kept in CzUserConfig. onCreate inflates the layout and wires the click handlers,
 * then onResume reads the stored type and shows either the name area or the gender area. Saving a
 * name writes it to CzUserConfig and returns to CzUserDataActivity. Tapping a gender row saves the
 * choice at once.
 */
package com.dorlevel.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.dataprovider.CzUserConfig;
import com.quadalor.R;

/**
 * 编辑用户信息界面
 */
public class CzUserDataEditorActivity extends CzBaseActivity implements
		View.OnClickListener {

	// 昵称编辑
	private LinearLayout nameEditLy;
	/**
	 * Only one of the two layouts is visible at a time; onResume decides which.
	 */
	private LinearLayout sexCheckLy;
	private Button sumit;
	private EditText nameEdit;
	// 性别选择
	private RelativeLayout sexMenRl;
	private RelativeLayout sexWomenRl;
	private ImageView sexMenImg;
	private ImageView sexWomenImg;

	// key
	public static final String ED_TYPE = "USERDATAEDITOR_ED_TYPE";
	/**
	 * Only this exact value selects name editing; SEX_ED, any other value, or no stored value all
	 * fall through to gender selection.
	 */
	public static final String NAME_ED = "NAME_ED";
	public static final String SEX_ED = "SEX_ED";
	// 当前值得编辑状态
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_userdata_editor);
		init();
		initView();
	}

	/**
	 * 设置基本参数
	 */
	private void init() {
		showLeftNavaBtn(R.drawable.cz_back_selecter);
	}

	/**
	 * 初始化用户控件
	 */
	private void initView() {
		nameEditLy = (LinearLayout) findViewById(R.id.name_edit_ly);
		sexCheckLy = (LinearLayout) findViewById(R.id.sex_check_ly);
		// These title and visibility settings are only defaults, because onResume runs after
		// onCreate and sets them again from the stored type.
		mTitleTextView.setText(resource.getString(R.string.user_sex_tv));
		nameEditLy.setVisibility(View.GONE);
		sexCheckLy.setVisibility(View.VISIBLE);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		sumit = (Button) findViewById(R.id.name_edit_btn);
		sexMenRl = (RelativeLayout) findViewById(R.id.sex_men_rl);
		sexWomenRl = (RelativeLayout) findViewById(R.id.sex_women_rl);
		sexMenImg = (ImageView) findViewById(R.id.sex_men_img);
		sexWomenImg = (ImageView) findViewById(R.id.sex_women_img);
		sexMenRl.setOnClickListener(this);
		sexWomenRl.setOnClickListener(this);
		sumit.setOnClickListener(this);

	}

	/**
	 * 根据编辑类型切换标题和编辑区域
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The type is read on every resume, so a caller that stores a new type before this screen
		// comes back gets the matching area.
		type = CzUserConfig.getDataString(mContext, ED_TYPE);
		// 名称编辑
		if (NAME_ED.equals(type)) {
			mTitleTextView.setText(resource
					.getString(R.string.name_edit_update));
			nameEditLy.setVisibility(View.VISIBLE);
			sexCheckLy.setVisibility(View.GONE);
		} else {
			mTitleTextView.setText(resource.getString(R.string.user_sex_check));
			nameEditLy.setVisibility(View.GONE);
			sexCheckLy.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 名称编辑
		case R.id.name_edit_btn:
			// Trimming makes a whitespace-only entry count as empty, so it gets the error toast
			// instead of being saved.
			String name = nameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(mContext, resource.getString(R.string.name_edit_error), Toast.LENGTH_SHORT).show();
			} else {
				CzUserConfig.setData(mContext, "JKEY_USER_NAME", name);
				Intent intent = new Intent(mContext, CzUserDataActivity.class);
				// With CLEAR_TOP, if CzUserDataActivity is already in the back stack, the
				// activities above it, including this one, are finished instead of a new copy
				// being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		// 选择男
		case R.id.sex_men_rl:
			checkSex(true);
			break;
		// 选择女
		case R.id.sex_women_rl:
			checkSex(false);
			break;
		}
	}

	/**
	 * 样式变化
	 * 
	 * @param bool
	 */
	private void checkSex(boolean bool) {
		// True means men. The saved value is the localized label from resources, not a fixed code,
		// so the stored text follows the app's current language.
		if (bool) {
			sexMenImg.setImageResource((R.drawable.dial_set_checked));
			sexWomenImg.setImageResource(R.drawable.dial_set_check);
			CzUserConfig.setData(mContext, "JKEY_GENDER", resource.getString(R.string.men));
		} else {
			sexMenImg.setImageResource((R.drawable.dial_set_check));
			sexWomenImg.setImageResource(R.drawable.dial_set_checked);
			CzUserConfig.setData(mContext, "JKEY_GENDER", resource.getString(R.string.women));
		}
	}
}
