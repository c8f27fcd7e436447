package cn.jiguang.core.env;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ProcessChecker {

    /**
     * 只在应用主进程（进程名 = 包名）里采集和上报
     */
    public static boolean isValidProcess(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Finds this process's entry by pid, then compares its name with the package name.
                if (process.pid == Process.myPid()) {
                    return ctx.getPackageName().equals(process.processName);
                }
            }
        }
        // Also false when the list is null or has no entry for this pid, so nothing is collected
        // if the process cannot be identified.
        return false;
    }
}
