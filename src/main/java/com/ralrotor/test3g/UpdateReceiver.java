package com.ralrotor.test3g;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainService for CONNECTIVITY_ACTION: on a network change it starts MainService
 * with the action that onStartCommand handles.
 */
public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, MainService.class);
        service.setAction("ACTION_UPDATE_RECEIVER");
        context.startService(service);
    }
}
