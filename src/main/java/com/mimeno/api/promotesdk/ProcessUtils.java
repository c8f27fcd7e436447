package com.mimeno.api.promotesdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public final class ProcessUtils {

	/**
	 * Null until the first isSdkProcess call. After that the result is fixed for the life of the
	 * process.
	 */
	private static volatile AtomicBoolean sdkProcessCached = null;
	public static int findDaemonPid(Context context) {
		return findPidBySuffix(context,":apkldaemon");
	}

	@SuppressWarnings("deprecation")
	public static int countProcessesForUid(Context context,int uid) {
		ActivityManager am;
		am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		int n = 0;
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.uid == uid) {
				++n;
			}
		}
		return n;
	}

	/**
	 * Looks only at processes sharing this app's uid. Returns the pid of the first name ending in
	 * suffix, or -1 if there is none.
	 */
	private static int findPidBySuffix(Context context,String suffix) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		int currentUid = Process.myUid();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if(process.uid != currentUid){
				continue;
			}
			String processName = process.processName;
			if(SdkLog.debugEnabled){
				SdkLog.logError("[Found] apkldaemon PID :"+ "suffix="+suffix+processName+",,"+"pid="+process.pid+",uid ="+process.uid);
			}
			if(processName.endsWith(suffix)){
				SdkLog.logWarn("[Found] !!!! ----[ :"+processName+",suffix="+suffix+"]!!!!");
				return process.pid;
			}

		}
        return -1;
	}

	private static boolean endsWithSuffix(String currentProcessName,String suffix){
		boolean isCurrentProcessEndWithSuffix = currentProcessName.endsWith(suffix);
		if(SdkLog.debugEnabled){
			SdkLog.logDebug("isDyProcess>>isCurrentProcessEndWithSuffix>> result="+isCurrentProcessEndWithSuffix+",suffix="+suffix);
		}
		return isCurrentProcessEndWithSuffix;
	}

	/**
	 * True when any ":dyService" process of this uid is running, not only when the caller is that
	 * process.
	 */
	public static boolean isServiceProcess(Context context) {
		int pid = findPidBySuffix(context,":dyService");
		return pid > 0;
	}

	/**
	 * If the current process is not listed, its name is "", which matches no suffix, so false gets
	 * cached.
	 */
	public static boolean isSdkProcess(Context context){
		boolean sdkProcessCurrent = false;
		if(sdkProcessCached != null){
			sdkProcessCurrent = sdkProcessCached.get();

		}else{
			String processName = currentProcessName(context);
			boolean isSdkProcess = endsWithSuffix(processName,":dyService") ||
					endsWithSuffix(processName,":apkldaemon") ||
					endsWithSuffix(processName,":dy_service_push") ||
					endsWithSuffix(processName,":launcher");
			SdkLog.logError("isDyProcess :currentProcessName= "+processName+",isDyProcess="+isSdkProcess);
			sdkProcessCached = new AtomicBoolean(isSdkProcess);
			sdkProcessCurrent = isSdkProcess;
		}
		return sdkProcessCurrent;
	}

	/**
	 * Matches on both uid and pid. Returns "" when the current process is not in the list.
	 */
	private static String currentProcessName(Context context){
		ActivityManager am;
		am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		int currentUid = Process.myUid();
		int currentPid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo candidateProcess : processes) {
			if(candidateProcess.uid == currentUid && candidateProcess.pid == currentPid){
				return candidateProcess.processName;
			}
		}
        return "";
	}

}
