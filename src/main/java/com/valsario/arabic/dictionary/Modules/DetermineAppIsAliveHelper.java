/*
 * Two static checks on this app's running state through ActivityManager: whether its own process
 * is listed with an importance other than foreground, and whether an activity with a given short
 * class name is at the top or base of any of up to 100 running tasks.
 */
package com.valsario.arabic.dictionary.Modules;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 配置判定App是否存活
 */
public class DetermineAppIsAliveHelper {
	// 判定App是否处于后台
	public static boolean isAppInBackground(Context context) {
		boolean inBackground = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取正在运行的进程
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
			if (processInfo.processName.equals(context.getPackageName())) {
				// Any importance other than foreground counts as background; if no process with
				// the package name is listed, the method returns false.
				inBackground = processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				break;
			}
		}
		return inBackground;
	}

	// 判断MainActivity是否存活
	public static boolean isMainActivityAlive(Context context, String mainActivityName){
		// 设置标志，是否存活
		boolean isAlive = false;
		// 获取活动管理器
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取正在运行的任务
		List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(100);
		// 进行比较
		for(ActivityManager.RunningTaskInfo task : taskInfos){
			// 检测最前面界面,和最底层界面
			if(task.topActivity.getShortClassName().equals(mainActivityName) || task.baseActivity.getShortClassName().equals(mainActivityName)){
				// getShortClassName drops the package prefix when the class lies inside the app
				// package, so mainActivityName must be given in that short form; a match at either
				// end of any task counts as alive.
				isAlive = true;
				break;
			}
		}
		return isAlive;
	}

}
