/*
 * Sends a SIP keepalive notification every minute once a bound client calls startKeepAlive, and
 * registers the device again at intervals. The Runnable reposts itself on the main-thread Handler,
 * builds an XML Notify body carrying an incrementing serial number and the device ID, and sends it
 * through DeviceImpl to the server user at the server domain. The serial number also decides when
 * Register is called. onDestroy removes the pending callback, which ends the loop.
 */
package com.welravia.z.talklibrary.sip.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.welravia.z.talklibrary.sip.DeviceImpl;
import com.welravia.z.talklibrary.sip.SipManager;

import java.util.Timer;

public class KeepAliveService extends Service {
    /**
     * Starts at 21, rises by one per send and wraps back to 21 once it passes 30000.
     */
    int serialNumber = 21;
    private Timer timer = new Timer();

    public KeepAliveBinder binder = new KeepAliveBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Handler handler = new Handler();
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            // The next run is queued 60 000 ms ahead before this run does its work.
            handler.postDelayed(this, 60 * 1000);
            StringBuffer contentSb = new StringBuffer();
            contentSb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            contentSb.append("<Notify>");
            contentSb.append("<CmdType>Keepalive</CmdType>\n");
            contentSb.append("<SN>" + serialNumber + "</SN>\n");
            contentSb.append("<DeviceID>" + SipManager.getSipManager().getSipProfile().getDeviceId() + "</DeviceID>\n");
            contentSb.append("<Status>OK</Status>");
            contentSb.append("</Notify>\n");
            DeviceImpl.GetInstance().SendMessage("sip:" + SipManager.getSipManager().getSipProfile().getServerUser() + "@" + SipManager.getSipManager().getSipProfile().getServerDomain(), contentSb.toString(), "keepLive");
            // Re-register periodically while keeping alive
            if ((serialNumber - 20) % 55 == 0) {
                DeviceImpl.GetInstance().Register();
            }
            serialNumber++;
            if (serialNumber > 30000) {
                serialNumber = 21;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(keepAliveTask);
        timer.cancel();
    }


    public class KeepAliveBinder extends Binder {
        public void startKeepAlive() {
            // Each call starts another self-repeating chain. removeCallbacks in onDestroy clears
            // every pending post of the task.
            handler.post(keepAliveTask);
        }
    }
}
