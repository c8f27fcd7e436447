/*
 * Screen that shows the device's current firmware version, checks the server for an update,
 * downloads the update package and pushes it to the device. initData sends the current version and
 * the stored password. The reply arrives on mBaseHandler as SHOW_SUCCEED_MESSAGE, and the stored
 * upgrade URL then decides whether the button stays active. Pressing the button runs DownLoad,
 * which saves the package as version.tgz under mifiUpdateDirPath and then posts DOWNLOAD_END. That
 * message uploads the same file to the device's /vad path, and the INSTALL_FIRMWARE_FLAG reply
 * shows the outcome. Download and upload both build the file name from JKey_Mifi_version, so the
 * names match only if that preference does not change in between.
 */
package com.dorlevel.mifi;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.CzHttpTools;
import com.dorlevel.http.UdpHelper;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.util.FileUtils;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import okhttp3.MediaType;

/**
 * 移Wifi升级界面
 */
@SuppressLint("ResourceAsColor")
public class CzMifiUpdateActivity extends CzBaseActivity implements View.OnClickListener {
    private final char GET_MIFI_MSG_FLAG = 0x65;
    private final char INSTALL_FIRMWARE_FLAG = 0x66;
    public static final char DOWNLOAD_END = 0x2174;

    private TextView mifiVersionInfo;
    private TextView mifiUpdateVersion;
    private Button mifiUpdateBtn;
    private String mv = null;
    private static final int UPDATE = 2;
    public final String mifiUpdateDirPath = Environment.getExternalStorageDirectory() + File.separator + "data" 
	    + File.separator + "wldh" + File.separator + "MifiUpdate" + File.separator;
    /**
     * Length the server reports for the download. HttpURLConnection gives -1 when it is unknown,
     * and then no progress is shown.
     */
    private long contentLen;
    
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentMyView(R.layout.cz_mifi_update);
	initView();
	initData();
	MobclickAgent.onEvent(mContext, "Mifi_Update_Page");
    }
    
    private void initView() {
	mifiVersionInfo = (TextView) findViewById(R.id.mifi_version_info);
	mifiUpdateVersion= (TextView) findViewById(R.id.mifi_update_version_info);
	mifiUpdateBtn = (Button) findViewById(R.id.mifi_update_btn);
	mifiUpdateBtn.setOnClickListener(this);
  	showLeftNavaBtn(R.drawable.cz_back_selecter);
  	mTitleTextView.setText("固件升级");
    }
    
    private void initData() {
	String mifi_v = this.getIntent().getStringExtra("mifi_v");
	// Keeps the text before the first '(', so "1.2.3(b5)" becomes "1.2.3". The extra must be
	// present and must contain '(', otherwise this line throws.
	mv = mifi_v.substring(0, mifi_v.indexOf("("));
	mifiVersionInfo.setText(mv);
	Hashtable<String,String> bizparams = new Hashtable<String,String>();
        bizparams.put("mv", mv);
        bizparams.put("pwd", CzUserConfig.getDataString(mContext, "jkey_user_password"));
	CzHttpControl.getInstance(mContext).getMifiUpdate(mBaseHandler,
		bizparams);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.mifi_update_btn:
	    MobclickAgent.onEvent(mContext, "Mifi_Update_click");
	    String mifiUpdateUrl = CzUserConfig.getDataString(mContext, "JKey_Mifi_UpgradeUrl");
	    // A stored URL of five characters or fewer means no update is available.
	    if(mifiUpdateUrl.length() > 5){
		new DownLoad().execute();
	    }else{
		Toast.makeText(mContext, "已经是最新版本无需更新！", Toast.LENGTH_SHORT).show();
	    }
	    break;
	default:
	    break;
	}
    }
    
    @Override
    protected void handleBaseMessage(Message msg) {
	super.handleBaseMessage(msg);
	String mifiUpdateVersionStr = CzUserConfig.getDataString(mContext, "JKey_Mifi_version");
	String mifiUpdateUrl =CzUserConfig.getDataString(mContext, "JKey_Mifi_UpgradeUrl");
	switch (msg.what) {
	case CzBaseLogic.SHOW_SUCCEED_MESSAGE:
	    // With no usable upgrade URL, the current version is shown as the latest and the button is
	    // greyed out and disabled.
	    if(mifiUpdateUrl.length() < 5){
    		mifiUpdateVersion.setText(mv);
    		mifiUpdateBtn.setBackgroundResource(R.color.activity_backgroud_color);
    		mifiUpdateBtn.setClickable(false);
	    }else{
		mifiUpdateVersion.setText(mifiUpdateVersionStr);
	    }
	    // The device is queried with a GET message whatever the check returned. Its reply comes
	    // back tagged GET_MIFI_MSG_FLAG, which has no case in this switch.
	    CzHttpTools.getInstance(mContext).sendMsg(
			    "{\"msg\":\"GET\",\"seq\":4294967295}", mBaseHandler,
			    GET_MIFI_MSG_FLAG);
	    break;
	case DOWNLOAD_END:
	    String updateUrl = "http://" + UdpHelper.mifi(R.string.udp_mifi_ip) + ":" + UdpHelper.mifi(R.string.mifi_http_port) + "/vad";
	    MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain;charset=UTF-8");
	    // Rebuilds the path DownLoad wrote to, using the version read at the top of this method.
	    File file = new File(mifiUpdateDirPath + mifiUpdateVersionStr + ".tgz");
	    CzHttpTools.getInstance(mContext).put(MEDIA_TYPE_TEXT, updateUrl, file, mBaseHandler, INSTALL_FIRMWARE_FLAG);
	    break;
        case INSTALL_FIRMWARE_FLAG:
            // The reply must end in ':' plus a 2xx status. For example "ok:200" passes, while
            // "ok:500" fails, and so does a null obj, which becomes the text "null". (?s) lets the
            // body span several lines.
            if (!String.valueOf(msg.obj).matches("(?s).*:2\\d\\d")) { // 设备未装上（回复为 内容:状态码）
                mifiUpdateBtn.setText("升级失败");
                break;
            }
            mv = CzUserConfig.getDataString(mContext, "JKey_Mifi_version");
            mifiVersionInfo.setText(mv);
            mifiUpdateBtn.setText("升级成功");
            mifiUpdateBtn.setClickable(false);
            Toast.makeText(mContext, "升级成功", Toast.LENGTH_SHORT).show();
	default:
	    break;
	}
    }

    class DownLoad extends AsyncTask<String, Integer, String>{


	protected void onPreExecute() {
	    super.onPreExecute();
	    mifiUpdateBtn.setText("正在下载...0%");
	}

	protected String doInBackground(String...params) {
		try{
		    URL url = new URL(CzUserConfig.getDataString(mContext, "JKey_Mifi_UpgradeUrl"));
		    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		    contentLen = connection.getContentLength();
		    BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
		    String mifiUpdateVersionStr = CzUserConfig.getDataString(mContext, "JKey_Mifi_version");
            	    File tempfile = FileUtils.createFile(mifiUpdateDirPath + mifiUpdateVersionStr + ".tgz");
            	    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempfile));
        	    byte[] bytes = new byte[1024];
        	    int len;
        	    long num = 0;
        	    try {
        	    while ((len = bis.read(bytes)) != -1) {
        		bos.write(bytes, 0, len);
        		bos.flush();
        		num += len;
        		// Progress is sent as the pair (UPDATE, percent), so onProgressUpdate reads index
        		// 1. For example, 512 of 2048 bytes gives 25. The check on contentLen keeps an
        		// unknown length from dividing by zero or producing negative percentages.
        		if (contentLen > 0) publishProgress(UPDATE,(int) (100 * num / contentLen) );
        	    }
        	    } finally {
                    bos.close();
                    bis.close();
        	    }
                }catch(Exception e){
        	    e.printStackTrace();
        	    return null;
        	}
	
	    // Any non-null result counts as success, because onPostExecute checks only for null.
	    return "下载完成";
	    }


	protected void onProgressUpdate(Integer... values) {
	    super.onProgressUpdate(values);
	    mifiUpdateBtn.setText("正在下载："+values[1] + "%");
	}

	protected void onPostExecute(String s) {
	    super.onPostExecute(s);
	    if (s == null) {
		mifiUpdateBtn.setText("下载失败");
		return;
	    }
	    // Posting DOWNLOAD_END hands the upload to handleBaseMessage on the handler's thread
	    // instead of starting it here.
	    mifiUpdateBtn.setText("正在安装...");
	    Message msg = new Message();
	    msg.what = DOWNLOAD_END;
	    mBaseHandler.sendMessage(msg);
	}
    }
}
