/*
 * Answers two questions through ActivityManager: whether the current process is the app's main
 * one, and whether a given service class of this package is running.
 */
package com.Valrerel.Carry_S.Tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 进程与服务状态
 */
public class ProcessUtils {
    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo p : list)
                if (p.pid == Process.myPid()) return context.getPackageName().equals(p.processName);
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. Both the class and the package must
        // match, so a service with the same name in another app does not count.
        for (ActivityManager.RunningServiceInfo s : am.getRunningServices(Integer.MAX_VALUE))
            if (s.service.getClassName().equals(service.getName())
                    && s.service.getPackageName().equals(context.getPackageName())) return true;
        return false;
    }
}
