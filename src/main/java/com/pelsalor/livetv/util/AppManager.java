/*
 * Keeps each activity passed to addActivity in a static stack; exitApp finishes every one of them
 * and empties the stack. All state is static, so the instance from getAppManager holds nothing of
 * its own.
 */
package com.pelsalor.livetv.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序活动管理：记录开启的活动，离开时一并关闭
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public static void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public static void exitApp() {
		// Activities that already finished stay listed until this runs and are finished again with
		// the rest.
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}
}
