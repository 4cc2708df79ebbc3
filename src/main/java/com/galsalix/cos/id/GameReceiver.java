/*
 * Declares a broadcast receiver whose onReceive returns at once, ignoring the context and intent
 * it is given.
 */
package com.galsalix.cos.id;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GameReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
