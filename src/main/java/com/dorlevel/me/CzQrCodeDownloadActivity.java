package com.dorlevel.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.util.CzShareManager;
import com.quadalor.R;
import com.zbar.encoding.EncodingHandler;

public class CzQrCodeDownloadActivity extends CzBaseActivity{

	private ImageView qrcodeDownImg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_qrcode_download);
		
		mTitleTextView.setText(resource.getString(R.string.scann_qr_code));
		showLeftNavaBtn(R.drawable.cz_back_selecter);//设置标题栏左上角按钮样式	
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		qrcodeDownImg=(ImageView) findViewById(R.id.qrcode_down_img);
		String urlStr = CzShareManager.shareContent();
		int urlIndex = urlStr.indexOf("http://");
		String url = urlIndex >= 0 ? urlStr.substring(urlIndex) : "";
		Bitmap bit = BitmapFactory.decodeResource(resource, R.drawable.icon); 
		Bitmap qrCodebit = null;
		try {
			if(TextUtils.isEmpty(url)){
				url = resource.getString(R.string.wap_url);
			}
			// If encoding throws, qrCodebit stays null and the image view is set to no bitmap.
			qrCodebit= EncodingHandler.createQRCode(url, 300,bit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		qrcodeDownImg.setImageBitmap(qrCodebit);
	}
}
