package com.dalvetec.painter.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


/**
 * Broadcast receiver whose onReceive is empty, so each delivered intent is accepted and ignored;
 * the public no-argument constructor lets the system create it.
 */
public class SPenDetachIntentBroadcastReceiver extends BroadcastReceiver {
    public SPenDetachIntentBroadcastReceiver(){}
    
    
	@Override
	public void onReceive(Context context, Intent intent) {
    }
}
