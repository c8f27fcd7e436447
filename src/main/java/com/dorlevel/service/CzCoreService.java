/*
 * A long-running background service that watches the system contacts and call log, fetches app
 * configuration each time it is started, and turns newly missed calls into a single notification.
 * onCreate registers two content observers and one broadcast receiver, and onDestroy unregisters
 * all three. Config results come back through mBaseHandler and may write a callback contact name
 * on a pool thread. Missed-call checks share persisted settings: a last-checked call date that
 * limits each scan, and a comma-joined list of caller names or numbers that grows with every
 * notification so that repeat counts add up.
 */
package com.dorlevel.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.dorlevel.application.CzApplication;
import com.dorlevel.common.CustomLog;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalFuntion;
import com.dorlevel.db.provider.CzPhoneCallHistory;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.logic.CzAppConfigLogic;
import com.dorlevel.item.CzMissCall;
import com.dorlevel.netPhone.SplashActivity;
import com.dorlevel.softphone.AnswerCallDialog;
import com.dorlevel.util.CzCallUtil;
import com.quadalor.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CzCoreService extends Service {
	
	private final String TAG = CzCoreService.class.getSimpleName();
	
	/**
	 * The service itself serves as the Context for every settings read and write, resource lookup
	 * and activity launch below.
	 */
	public Context mContext = this;
	
	private Handler mHandler, mBaseHandler;
	
	private  NotificationManager manager;
	
	private Notification notif;

	/**
	 * Fires for changes anywhere under the contacts URI, because it is registered with
	 * notifyForDescendants true. It refreshes the stored contact count and reloads contacts.
	 */
	public ContentObserver mObserver = new ContentObserver(mHandler)
	{
		@Override
		public void onChange(boolean selfChange)
		{
			CustomLog.i(TAG, "ContentObserver, change is " + selfChange);
			againLoadContact();
		}
	};
	
	private ContentObserver mCallLogObserver = new ContentObserver(mHandler) {
		public void onChange(boolean selfChange) {
			CustomLog.i(TAG, "mCallLogObserver changed selfChange = " + selfChange);
			// The call log is reloaded only once the first-load flag has been set to false (it
			// defaults to true when unset), but the missed-call check runs on every change.
			boolean isFristLoad = CzUserConfig.getDataBoolean(mContext, CzUserConfig.JKEY_FRIST_LOAD_CALLLOG, true);
			if(!isFristLoad){
				CzPhoneCallHistory.loadCallLog();
			}
			checkMissedCallLog();
		};
	};
	
	public void againLoadContact(){
		try {
			// A failure to count contacts is only printed, so the reload below still runs.
			CzUserConfig.setData(mContext, "ContactLocalNum", CzCallUtil.getContactsCount(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		CzPhoneCallHistory.loadContacts(mContext);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mHandler = new Handler();
		
		// Receives the results of the config requests sent in start() and passes them to
		// myHandlerMessage.
		mBaseHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				myHandlerMessage(msg);
			}
		};
		
		registerReceiver(CallBackReceiver, new IntentFilter("action_start_listen_system_phone"));
		
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
				mObserver);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
		//判断是否安装北京联通启动开屏广告
		CzUserConfig.getDataString(mContext, "JKEY_IS_UNICON_SPLASH_AD");
	}
	
	/**
	 * Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK, since the service
	 * has no task of its own.
	 */
	private BroadcastReceiver CallBackReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent dialogIntent = new Intent(CzCoreService.this, AnswerCallDialog.class);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialogIntent);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		start(intent);
		// START_STICKY lets the system recreate the service after it is killed. start() never
		// reads its intent, so a null redelivered intent does no harm.
		return Service.START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns null, so clients cannot bind to this service.
		return null;
	}
	
	private void start(Intent intent){
		CzHttpControl.getInstance(mContext).getAppConfig(mBaseHandler);
		// Only the second config request is wrapped in try/catch, so an exception from
		// getAppConfig stops start() before the install report.
		try {
			CzHttpControl.getInstance(mContext).getAppConfig2(mBaseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The install statistic is sent while this flag is true, and it defaults to true when the
		// flag has never been stored.
		if (CzUserConfig.getDataBoolean(mContext, "recordinstall_no_uid", true)) {
			CzHttpControl.getInstance(mContext).insntallStatistical();
		}
	}
	
	private void myHandlerMessage(Message msg){
		// Both values are read before the switch. The name defaults to the product name followed
		// by "专线", and the switch defaults to on.
		final String callbackName = CzUserConfig.getDataString(mContext, "call_back_name", DfineAction.product + "专线");
		final boolean isShow = CzUserConfig.getDataBoolean(mContext, "call_back_switch", true);
		switch (msg.what) {
		case CzBaseLogic.SHOW_FAIL_MESSAGE:
			Runnable addCallbackNameIfMissing = new Runnable(){
				@Override
				public void run() {
					// On a failure message, the name is added only if no contact already has it
					// and the switch is on. SHOW_CALLBACK_NAME below writes it unconditionally.
					if(!CzCallUtil.isContactName(mContext, callbackName) && isShow){
						CzCallUtil.setCallbackName(mContext, callbackName);
					}
				}};
				GlobalFuntion.fixedThreadPool.execute(addCallbackNameIfMissing);
			break;
			
		case CzAppConfigLogic.SHOW_CALLBACK_NAME:
			Runnable updateCallbackName = new Runnable(){
	
				@Override
				public void run() {
					CzCallUtil.setCallbackName(mContext, callbackName);
				}};
				GlobalFuntion.fixedThreadPool.execute(updateCallbackName);
			break;
		}
	}
	
	/**
	 * Synchronized so that overlapping observer callbacks do not both read the same last-checked
	 * time. On the first run (stored time 0), only the newest 50 rows are scanned. Later runs take
	 * every row newer than the stored time, with no limit.
	 */
	private synchronized void checkMissedCallLog(){
		CustomLog.i(TAG, "checkCallLog(), ");
		Cursor c = null;
		String sortOrder = "date desc limit 50";
		String selection = null;
		ArrayList<CzMissCall> list = new ArrayList<CzMissCall>();
		long lastTime = CzUserConfig.getDataLong(CzApplication.getContext(), "JKey_CheckSysMissedCallLogLastTime");
		if(0 == lastTime) {
			selection=null;
		} else {
			selection="date > '" + lastTime +"'";
			sortOrder = "date desc ";
		}
		try{
			c = CzApplication.getContext().getContentResolver().query(
					CallLog.Calls.CONTENT_URI,
					null,
					selection, null, sortOrder);
			if(c != null && c.moveToFirst()){
				int iPos = 0;
				boolean bRead = false;
				boolean bNew = false;
				
				int typeIdx = c.getColumnIndex("type");
				int IS_READ = -1;
				int IS_STAT_NEW = -1;
				// is_read is only looked up from API 14 on. Otherwise IS_READ stays -1 and every
				// row counts as unread.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					IS_READ = c.getColumnIndex("is_read");
				}
				
				// Coolpad models also track the new state in a statNew column
				if(Build.MODEL.contains("Coolpad")){
					IS_STAT_NEW = c.getColumnIndex("statNew");
				}
				
				int numberIdx = c.getColumnIndex("number");
				int nameIdx = c.getColumnIndex("name");
				int callTimeIdx = c.getColumnIndex("date");
				int newIdx = c.getColumnIndex("new");
				do{
					int type = c.getInt(typeIdx);
					// bRead stays false unless the is_read column was found at an index above 0.
					bRead = (IS_READ > 0)? (c.getInt(IS_READ)==1): false;
					bNew = c.getInt(newIdx)==1;
					
					if(IS_STAT_NEW > 0){
						// On Coolpad models a row counts as new only if both "new" and "statNew"
						// are 1.
						bNew = bNew &&  (c.getInt(IS_STAT_NEW) == 1);
					}
					
					String phoneNum =c.getString(numberIdx);
					String contactName = c.getString(nameIdx);
					long callTime = c.getLong(callTimeIdx);
					
					// Rows arrive newest first, so the first row's date becomes the next lower
					// bound, even when that row is not a missed call.
					if(iPos == 0) {
						CzUserConfig.setData(CzApplication.getContext(), "JKey_CheckSysMissedCallLogLastTime", callTime);
						Log.i(TAG, "checkMissedCallLog(), i == 0 and callTimeL = " + callTime);
						iPos++;
					}
					
					// Only rows with type 3 that are new and unread are collected.
					if(type == 3 && bNew && !bRead){
						CzMissCall call = new CzMissCall();
						call.setDate(callTime);
						call.setName(contactName);
						call.setNew(bNew);
						call.setNumber(phoneNum);
						call.setRead(bRead);
						call.setType(type);
						list.add(call);
					}
				}while(c.moveToNext());
			}
			} catch(Exception e){
				CustomLog.e(TAG, "checkCallLog(), error:" +e.getMessage());
			}finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
			// Kept in finally, so calls collected before a cursor error are still notified.
			if(list.size() > 0){
				//调出通知栏，code,打开未接听列表
				showNotification(list);
			}
			}
	}
	
	/**
	 * Example: new calls "Ann,555" and stored "555,Bob" give "Ann,555,555,Bob" with size 4. The
	 * title is the cz_miss_call_d format filled with 4, and incomingNumber becomes
	 * "Ann,555(2),Bob". The second 555 is skipped because ",555(" is already present.
	 */
	private void showNotification(ArrayList<CzMissCall> list){
		if(list == null || list.size() == 0){
			return;
		}
		String str = callToString(list);
		CustomLog.d(TAG, "showNotification(), str is " + str);
		String missedCall = CzUserConfig.getDataString(mContext, "JKey_missed_call");
		CustomLog.d(TAG, "showNotification(), missedCall is " + missedCall);
		if(!TextUtils.isEmpty(missedCall)){
			str = str + "," + missedCall;
		}
		CustomLog.d(TAG, "showNotification(), str is " + str);
		String[] tmpList = toArray(str);
		int size = tmpList.length;
		CustomLog.d(TAG, "showNotification(), incomingNumber size is "+size);
		
		Intent notificationIntent = new Intent(mContext, SplashActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = "";
		String incomingNumber = "";
		// A title is built only for more than one entry. With exactly one entry, the content text
		// falls back to incomingNumber, which is just that name.
		if(size > 1){
			String missString = mContext.getResources().getString(R.string.cz_miss_call_d);
			title =String.format(missString, size);
		}
		for(int i = 0; i < size; i++) {
			String tmpNumber = tmpList[i];
			if(TextUtils.isEmpty(incomingNumber)){
				int count = getCountInList(tmpNumber, tmpList);
				if(count <= 1) {
					incomingNumber = tmpNumber;
				} else {
					incomingNumber = tmpNumber + "(" + count + ")";
				}
			} else if(incomingNumber.startsWith(tmpNumber + "(") || incomingNumber.contains("," + tmpNumber + "(")) {
				continue;
			} else {
				int count = getCountInList(tmpNumber, tmpList);
				if(count <= 1) {
					incomingNumber = incomingNumber + "," + tmpNumber;
				} else {
					incomingNumber = incomingNumber + "," + tmpNumber + "(" + count + ")";
				}
			}
		}
		CustomLog.i(TAG, "showNotification(), title is " + incomingNumber);
		CustomLog.i(TAG, "showNotification(), incomingNumber is " + title);
		// The full merged list, duplicates included, is stored, so the next notification counts
		// these entries again along with any new calls.
		CzUserConfig.setData(mContext, "JKey_missed_call", toString(tmpList));
		Notification.Builder builder = new Notification.Builder(mContext).setSmallIcon(R.drawable.icon)
				.setContentTitle(DfineAction.RES.getString(R.string.cz_miss_call))
				.setContentText(TextUtils.isEmpty(title) ? incomingNumber : title)
				.setContentIntent(pIntent)
				.setWhen(System.currentTimeMillis());
		notif = builder.build();
		// Assigning replaces any flags the builder set, leaving only auto-cancel.
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		// The fixed id makes each new notification replace the previous one instead of stacking.
		manager.notify(861927, notif);
		
		clearSysMissCallNotify();
	}
	
	private String[] toArray(String str){
		// String.split drops trailing empty strings, and an empty input gives a one-element array
		// holding "".
		return str.split(",");
	}
	
	private String toString(String[] list){
		StringBuffer sb = new StringBuffer();
		for(String i : list){
			if(sb.length() == 0){
				sb.append(i);
			} else{
				sb.append(",");
				sb.append(i);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Counts exact matches. An empty number or an empty array yields 0.
	 */
	private int getCountInList(String tmpNumber, String[] list){
		int iRet = 0;
		if(TextUtils.isEmpty(tmpNumber) || list == null || list.length == 0){
			return iRet;
		}
		for(String i : list){
			if(tmpNumber.equals(i)) iRet++;
		}
		return iRet;
	}
	
	/**
	 * Each call contributes its contact name, or its number when the name is empty, joined by
	 * commas.
	 */
	private String callToString(ArrayList<CzMissCall> list){
		StringBuffer sb = new StringBuffer();
		for(CzMissCall i : list){
			String name = "";
			if(TextUtils.isEmpty(i.getName())){
				name = i.getNumber();
			} else{
				name = i.getName();
			}
			if(sb.length() == 0){
				sb.append(name);
			}else{
				sb.append(",");
				sb.append(name);
			}
		}
		
		return sb.toString();
	}
	
	private void clearSysMissCallNotify(){
		try{
			openSysCallHistoryActivity();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses which app to launch by device model, with a 2000 ms delay for Coolpad and 200 ms
	 * otherwise. If the package has no launch intent, nothing is started and no return home is
	 * scheduled.
	 */
	private void openSysCallHistoryActivity() throws Exception{
		Intent i = getPackageManager().getLaunchIntentForPackage("com.android.contacts");
		long delayTime = 200;
		if(Build.MODEL.contains("Coolpad")){
			i = getPackageManager().getLaunchIntentForPackage("com.yulong.android.callhistory");
			delayTime = 2000;
		} else if(Build.MODEL.contains("MX")){
			i = getPackageManager().getLaunchIntentForPackage("com.android.dialer");
		}
		if(i != null){
			CustomLog.i(TAG, "launch intent is not null");
			startActivity(i);
			mHandler.postDelayed(mCloseCallActivityRun, delayTime);
		} else{
			CustomLog.i(TAG, "launch intent is null");
		}
	}
	
	/**
	 * Brings up the home screen after the delay, moving the call-history app just launched into
	 * the background.
	 */
	private Runnable mCloseCallActivityRun = new Runnable(){

		@Override
		public void run() {
			CustomLog.i(TAG, "launch intent closeing....");
			Intent home=new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onCreate always registers these, so unregistering here keeps the registrations balanced.
		// unregisterReceiver throws for a receiver that was never registered.
		if (null != mObserver) {
			getContentResolver().unregisterContentObserver(mObserver);
		}
		if (null != mCallLogObserver) {
			getContentResolver().unregisterContentObserver(mCallLogObserver);
		}
		if(CallBackReceiver != null){
			unregisterReceiver(CallBackReceiver);
		}
	}
	
	/**
	 * Gives a holder of this binder direct access to the running service instance.
	 */
	public class MyBinder extends Binder {
		   public CzCoreService getService(){
		    CustomLog.i(TAG, "getService....");
		    return CzCoreService.this;
		   }
	}
}
