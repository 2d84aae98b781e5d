/*
 * Broadcast receiver whose onReceive is empty, so each delivered intent is accepted and ignored;
 * the public no-argument constructor lets the system create it.
 */
package com.dalvetec.painter.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


public class SPenAirButtonIntentBroadcastReceiver extends BroadcastReceiver {
    public SPenAirButtonIntentBroadcastReceiver(){}
    
	@Override
	public void onReceive(Context context, Intent intent) {
    }
}
