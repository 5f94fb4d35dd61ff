/*
 * Singleton registry of activities, which exit finishes together.
 */
package com.quavinix.sys;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * 退出程序时关闭所有登记的Activity
 */
public class SystemExit {

	private static SystemExit instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private SystemExit() {
	}

	public static synchronized SystemExit getInstance() {
		if (instance == null) {
			instance = new SystemExit();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// There is no duplicate check, so an activity added twice is finished twice.
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is cleared after finishing, so later exit calls do nothing until new activities
		// are added.
		activityList.clear();
	}
}
