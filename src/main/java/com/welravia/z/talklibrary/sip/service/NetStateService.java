/*
 * Broadcasts the device's outgoing traffic once a second while the service exists. onCreate
 * prepares the intents and starts a Timer. Each SpeedTask tick reads the total transmitted-byte
 * counter, subtracts the previous reading and sends the difference as "net_speed" on the network
 * intent. onDestroy cancels the timer. The binder has no methods, so binding only keeps the
 * service alive.
 */
package com.welravia.z.talklibrary.sip.service;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class NetStateService extends Service {
    private Timer timer;
    private long lastTxBytes = 0;
    private Intent networkIntent;
    private Intent birateIntent;

    public class NetStateBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new NetStateBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        birateIntent = new Intent();
        birateIntent.setAction("com.welravia.z.talklibrary.action.birate");

        networkIntent = new Intent();
        networkIntent.setAction("com.welravia.z.talklibrary.ui.network");

        // The null check avoids scheduling a second timer. onDestroy resets timer to null.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new NetStateService.SpeedTask(), 0, 1000);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        timer = null;
    }

    class SpeedTask extends TimerTask {
        SpeedTask() {
            super();
        }


        @Override
        public void run() {
            long txByte = TrafficStats.getTotalTxBytes();
            // The result is the byte difference since the last tick. For example, readings of 5000
            // then 7500 give 2500. The first tick compares against 0, so it reports the whole
            // counter.
            double netspeed = (txByte - lastTxBytes) * 1000 / 1000;
            networkIntent.putExtra("net_speed", netspeed);
            sendBroadcast(networkIntent);
            lastTxBytes = txByte;
        }

    }
}
