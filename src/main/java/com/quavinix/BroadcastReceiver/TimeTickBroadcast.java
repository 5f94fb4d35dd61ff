/*
 * Receives a broadcast and only prints a fixed message to standard output, ignoring the intent.
 */
package com.quavinix.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeTickBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("时间在改变!");
		
	}
}
