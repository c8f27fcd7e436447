/*
 * On each connectivity broadcast, stores the current network type in GlobalVariables.netmode and
 * starts CzCoreService when CzUtil.isServiceRunning reports it is not running. It then
 * rebroadcasts the state to this app as "action_no_network" or "action_net_change".
 */
package com.dorlevel.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlevel.application.CzApplication;
import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzNetWorkTools;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.service.CzCoreService;
import com.dorlevel.util.CzUtil;

/** 网络连接的变化与断开 */
public class CzNetConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		GlobalVariables.netmode = CzNetWorkTools.getSelfNetworkType(context);
		Intent network_change;
		try {
			// 判断service是否在运行当中，未运行则启动
			if (CzUtil.isServiceRunning(CzApplication.getContext(),
					CzApplication.getContext().getPackageName())) {
				CustomLog.i("DataPack", "service已经运行");
			} else {
				CustomLog.i("DataPack", "service没有运行");
				Intent sendIntent = new Intent(CzApplication.getContext(),
						CzCoreService.class);
				context.startService(sendIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A separate try block, so a failure while checking or starting the service still lets the
		// network broadcast go out.
		try {
			if (!CzNetWorkTools.isConnected(context)) {// 检测网络是否可用
				// setPackage limits delivery to receivers in this app's own package.
				network_change = new Intent("action_no_network")
						.setPackage(context.getPackageName());
				context.sendBroadcast(network_change);
			} else {
				network_change = new Intent("action_net_change")
						.setPackage(context.getPackageName());
				context.sendBroadcast(network_change);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
