package com.syrezo.opk.tasker.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrezo.opk.tasker.MainActivity;
import com.syrezo.opk.tasker.utils.AppConfig;

/**
 * Registered by MainActivity for connectivity changes; tells it whether the network is up so the
 * toolbar shows the online or offline icon.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public NetworkChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateInternetStatus(AppConfig.isconnected(context));
    }
}
