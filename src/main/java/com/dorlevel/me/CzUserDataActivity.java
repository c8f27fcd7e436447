/*
 * Runs the user profile screen. It shows the user id, birthday, name, gender, phone, avatar and
 * VIP status, all read from CzUserConfig. Taps lead to editor screens, a birthday wheel dialog,
 * the phone and password screens, the VIP page and a logout confirmation. onResume re-reads the
 * name, gender, phone and avatar each time, so values saved elsewhere appear on return. The avatar
 * flow passes a camera file or a gallery Uri to ImageUtils.startPhotoZoom. A
 * REQUEST_CODE_SHOW_IMAGE result is then saved as a JPEG head file and displayed. Handler message
 * codes update the VIP label or toast a reason.
 */
package com.dorlevel.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.util.CzUtil;
import com.dorlevel.util.ImageUtils;
import com.dorlevel.util.ViewUtil;
import com.dorlevel.widgets.CustomDialog;
import com.dorlevel.widgets.RoundCornersImageView;
import com.date.view.wheelview.JudgeDate;
import com.date.view.wheelview.ScreenInfo;
import com.date.view.wheelview.WheelMain;
import com.quadalor.R;
import com.calsato.PermissionsManager;
import com.calsato.PermissionsResultAction;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 用户资料
 * 
 */
public class CzUserDataActivity extends CzBaseActivity implements
		View.OnClickListener {
	// 设置头像
	private RelativeLayout setAvatarsLy;
	// 昵称
	private RelativeLayout setNameLy;
	// 设置性别
	private RelativeLayout setSexLy;
	// 选择生日
	private RelativeLayout setBirthdayLy;
	// 修改密码
	private RelativeLayout setChangePwdLy;
	// 更换手机
	private RelativeLayout changePhoneLy;

	// 我的 统一账户
	private TextView setPhoneTv;
	// vip信息
	private RelativeLayout setVipLy;
	// 名称
	private TextView setNameTv;
	// 性别
	private TextView setSexTv;
	// 生日
	private TextView setBirthdayTv;
	// 退出
	private Button userExitBt;
	// 展示头像
	private RoundCornersImageView setAvatarsImg;
	private TextView vipTv;
	private TextView uidTv;
	WheelMain wheelMain;
	/**
	 * This pattern must match the one passed to JudgeDate.isDate below, e.g. "1990-03-15".
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_userdata_layout);
		mTitleTextView.setText(resource.getString(R.string.user_info_title));
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		setTheBackgroundColor(resource.getColor(R.color.cz_gray));
		// The reply to this request arrives through mBaseHandler in handleBaseMessage.
		CzHttpControl.getInstance(mContext).getBalance(mBaseHandler);
		// 初始化组件
		initView();
		// 设置监听器
		setListeners();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// 设置头像
		setAvatarsLy = (RelativeLayout) findViewById(R.id.set_avatars_ly);
		// 昵称
		setNameLy = (RelativeLayout) findViewById(R.id.set_name_ly);
		// 设置性别
		setSexLy = (RelativeLayout) findViewById(R.id.set_sex_ly);
		// 选择生日
		setBirthdayLy = (RelativeLayout) findViewById(R.id.set_birthday_ly);
		// 修改密码
		setChangePwdLy = (RelativeLayout) findViewById(R.id.set_change_pwd_ly);
		// 更换手机
		changePhoneLy = (RelativeLayout) findViewById(R.id.change_phone_ly);
		// 我的 统一账户
		setPhoneTv = (TextView) findViewById(R.id.set_phone_tv);
		// vip信息
		setVipLy = (RelativeLayout) findViewById(R.id.set_vip_ly);
		// 名称
		setNameTv = (TextView) findViewById(R.id.set_name_tv);
		// 性别
		setSexTv = (TextView) findViewById(R.id.set_sex_tv);
		// 生日
		setBirthdayTv = (TextView) findViewById(R.id.set_birthday_tv);
		// 退出
		userExitBt = (Button) findViewById(R.id.user_exit_bt);
		// 展示头像
		setAvatarsImg = (RoundCornersImageView) findViewById(R.id.set_acatars_img);
		// vip信息
		vipTv = (TextView) findViewById(R.id.set_vip_tv);
		// 用户ID
		uidTv = (TextView) findViewById(R.id.set_uid_tv);
		// The id and birthday are filled once here; the other profile texts are refreshed in
		// onResume.
		uidTv.setText(CzUserConfig.getDataString(mContext, "jkey_user_id"));
		String birthday = CzUserConfig.getDataString(mContext, "jkey_birthday");
		// When the birthday is empty the placeholder is shown. That placeholder then fails the
		// date check in the picker, so the wheel starts at today's date.
		setBirthdayTv.setText(TextUtils.isEmpty(birthday) ? resource.getString(R.string.user_no_tv): birthday);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runtime permission requests apply only from API 23 on. The request repeats on every
		// onStart, and the empty callbacks mean the outcome is not acted on here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = new String[] {
					android.Manifest.permission.READ_EXTERNAL_STORAGE,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					android.Manifest.permission.CAMERA };
			PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
					this, permissions, new PermissionsResultAction() {
						@Override
						public void onGranted() {

						}

						@Override
						public void onDenied(String permission) {

						}
					});
		}
	}
	/**
	 * 设置监听器
	 */
	private void setListeners() {
		setAvatarsLy.setOnClickListener(this);
		setNameLy.setOnClickListener(this);
		setSexLy.setOnClickListener(this);
		setBirthdayLy.setOnClickListener(this);
		setChangePwdLy.setOnClickListener(this);
		userExitBt.setOnClickListener(this);
		changePhoneLy.setOnClickListener(this);
		setVipLy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 设置头像
		case R.id.set_avatars_ly:
			// Whatever the chooser starts reports back through onActivityResult with one of the
			// request codes declared below.
			ImageUtils.selectSingleChoice(mContext);
			break;
		// 昵称
		case R.id.set_name_ly:
			Intent intent = new Intent();
			intent.setClass(mContext, CzUserDataEditorActivity.class);
			// The editor mode is handed over by storing it under ED_TYPE in CzUserConfig before
			// the start, not as an intent extra.
			CzUserConfig.setData(mContext,CzUserDataEditorActivity.ED_TYPE, CzUserDataEditorActivity.NAME_ED);
			startActivity(intent);
			break;
		// 设置性别
		case R.id.set_sex_ly:
			Intent intents = new Intent();
			intents.setClass(mContext, CzUserDataEditorActivity.class);
			CzUserConfig.setData(mContext,CzUserDataEditorActivity.ED_TYPE, CzUserDataEditorActivity.SEX_ED);
			startActivity(intents);
			break;
		// 选择生日
		case R.id.set_birthday_ly:
			LayoutInflater inflater = LayoutInflater.from(mContext);
			final View timepickerview = inflater.inflate(R.layout.timepicker,
					null);
			ScreenInfo screenInfo = new ScreenInfo(mContext);
			// A new WheelMain is bound to the freshly inflated view on every tap, and the OK
			// listener reads from this instance.
			wheelMain = new WheelMain(timepickerview);
			wheelMain.screenheight = screenInfo.getHeight();
			// The starting date comes from the displayed text, not from stored config.
			String time = setBirthdayTv.getText().toString();
			Calendar calendar = Calendar.getInstance();
			if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so March arrives here as 2, and it is passed on
			// unchanged.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			wheelMain.initDateTimePicker(year, month, day);

			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle(resource.getString(R.string.user_birthday_a));
			builder.setContextView(timepickerview);
			builder.setPositiveButton(resource.getString(R.string.cz_ok),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen date is shown and saved under jkey_birthday, the key
							// initView reads on the next launch.
							setBirthdayTv.setText(wheelMain.getTime());
							CzUserConfig.setData(mContext, "jkey_birthday",wheelMain.getTime());
						}
					});
			builder.setNegativeButton(resource.getString(R.string.cz_cancel),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			builder.create().show();

			break;
		// 更换手机
		case R.id.change_phone_ly:
			goActivity(mContext, CzChangePhoneActivity.class);
			break;
		// vip 信息
		case R.id.set_vip_ly:
			// Opens the VIP page through CzUtil's code-based routing, with no extra data.
			CzUtil.startActivity(mContext, "3005", null);
			break;
		// 修改密码
		case R.id.set_change_pwd_ly:
			goActivity(mContext, CzChangePasswordActivity.class);
			break;
		// 退出
		case R.id.user_exit_bt:
			CzDialogManager.getInstance().showDialog(
					CzUserDataActivity.this,
					resource.getString(R.string.prompt),
					resource.getString(R.string.user_exit_info),
					resource.getString(R.string.cz_ok),
					resource.getString(R.string.cz_cancel), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The app exit runs before the dialog is dismissed.
							CzUtil.exitsApp(mContext);
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			break;
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		Bundle data = null;
		switch (msg.what) {

		// The label depends only on whether the stored VipValidtime parses as an integer. For
		// example, "30" gives vip_opened, while "" or "abc" gives vip_closed.
		case 1234:
			if (CzUtil.isInteger(CzUserConfig.getDataString(mContext,"VipValidtime"))) {
				vipTv.setText(resource.getString(R.string.vip_opened));
			} else {
				vipTv.setText(resource.getString(R.string.vip_closed));
			}
			break;
		case 2345:
			data = msg.getData();
			// The toast text comes from the "reason" entry of the message bundle.
			Toast.makeText(mContext, data.getString("reason"), Toast.LENGTH_SHORT).show();
			break;
		}// switch
	}


	@Override
	public void onResume() {
		super.onResume();
		// The avatar is reloaded on each resume, so a newly saved head file shows up. Its 22dp
		// corner radius is converted to pixels for the current screen.
		Bitmap bitmap = ImageUtils.drawableToBitmap(mContext,ImageUtils.getSd(mContext));
		if(bitmap!=null){
			float imgR = ViewUtil.dip2px(mContext , 22f);
			setAvatarsImg.setRadius(imgR,imgR);
			setAvatarsImg.setImageBitmap(bitmap);
		}else{
			// The fallback is set as a background resource, not as the image bitmap.
			setAvatarsImg.setBackgroundResource(R.drawable.user_img);
		}
		
		String txt_no_tv = resource.getString(R.string.user_no_tv);
		String name = CzUserConfig.getDataString(mContext,"JKEY_USER_NAME");
		// Gender defaults to the "men" string when the key is absent; an empty stored value shows
		// the placeholder instead.
		String sex = CzUserConfig.getDataString(mContext,"JKEY_GENDER", resource.getString(R.string.men));
		setNameTv.setText(TextUtils.isEmpty(name)?txt_no_tv:name);
		setSexTv.setText(TextUtils.isEmpty(sex)?txt_no_tv:sex);
		setPhoneTv.setText(CzUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER"));
	}

	// 图片选择相关的类型和请求码
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * These codes tell the returns apart; onActivityResult handles only GALLERY, SHOW_IMAGE and
	 * TAKE_A_PICTURE.
	 */
	public static final int REQUESTCODE_GALLERY = 0x2;
	public static final int REQUEST_CODE_SHOW_IMAGE = 3;
	public static final int REQUEST_CODE_SHOW_IMAGE_GLLERY = 4;
	public static final int REQUESTCODE_TAKE_A_PICTURE = 5;
	/**
	 * 选择结果返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		// 调用相机
		if (requestCode == REQUESTCODE_TAKE_A_PICTURE && resultCode == RESULT_OK) {
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/bxy_temp.jpg");
			uri = Uri.fromFile(f);
			ImageUtils.startPhotoZoom(mContext, uri);
		}

		// 如果点击取消返回键，直接返回
		if (data == null) {
			return;
		}
		// 相册
		if (requestCode == REQUESTCODE_GALLERY) {
			// The gallery Uri is passed to the same zoom step used for camera pictures.
			uri = data.getData();
			ImageUtils.startPhotoZoom(mContext, uri);
			CustomLog.i("piccount", "REQUESTCODE_GALLERY 相册了");
		}
		if (requestCode == REQUEST_CODE_SHOW_IMAGE) {
			CustomLog.i("piccount","返回 结果了" + " 相册了");
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The head file path is built from the stored user id, which defaults to "" when
				// absent.
				String mPictureLocal = ImageUtils.createUserHeadFile(mContext, CzUserConfig.getDataString(mContext,"jkey_user_id",""));
				CustomLog.i("piccount", "保佑==" + mPictureLocal);
				File file = new File(mPictureLocal);
				Bitmap bitmap = extras.getParcelable("data");
				if (bitmap != null) {
					try {
						FileOutputStream baos = new FileOutputStream(file);
						// The bitmap is written at JPEG quality 75. The image view is updated only
						// after the write and close succeed; any exception leaves the old avatar
						// and shows a failure toast.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 75,baos);
						baos.close();
						float imgR = ViewUtil.dip2px(mContext , 22f);
						setAvatarsImg.setRadius(imgR,imgR);
						setAvatarsImg.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "头像保存失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}// if
	}// func
}// class
