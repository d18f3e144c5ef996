package com.welravia.z.talklibrary.sip;

import android.content.Context;

import com.welravia.talklibrary.util.Logger;
import com.welravia.z.talklibrary.inter.TalkCallBack;
import com.welravia.z.talklibrary.sip.imp.NotInitializedException;
import com.welravia.z.talklibrary.sip.imp.SipConfig;
import com.welravia.z.talklibrary.sip.imp.SipEvent;
import com.welravia.z.talklibrary.sip.imp.SipEventHandler;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Process-wide facade that forwards call, hang-up, register, message and unregister requests to
 * the SipManager singleton, using the SipConfig given at setup. Initialize must run first. It
 * stores the context and config, fetches the manager, gives it the talk callback and config, and
 * registers this object as a SIP event listener. Call, Hangup, Register and SendMessage catch
 * exceptions and only print the stack trace, so the caller sees no failure. UnRegister has no
 * catch. onSipMessage only logs the event type.
 */
public class DeviceImpl implements SipEventHandler, Serializable {
    private static DeviceImpl device;
    Context context;
    SipManager sipManager;
    SipConfig sipProfile;

    /**
     * Created lazily without locking. Its manager and config stay null until Initialize.
     */
    public static DeviceImpl GetInstance() {
        if (device == null) {
            device = new DeviceImpl();
        }
        return device;
    }

    /**
     * Null headers leave the manager's current custom headers in place.
     */
    public void Call(HashMap<String, String> headers) {
        try {
            if (headers != null) {
                sipManager.setCustomHeaders(headers);
            }
            // Uses the audio port from the stored config. Before Initialize this throws
            // NullPointerException, which the catch below swallows.
            sipManager.Call(this.sipProfile.getAudioPort());
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Hangup(int type) {
        try {
            this.sipManager.Hangup(type);
            return;
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
    }

    public void Initialize(Context context, SipConfig sipConfig, TalkCallBack talkCallBack) {
        this.context = context;
        this.sipProfile = sipConfig;
        // The manager is fetched again on every Initialize, and this object is added as a listener
        // again each time.
        this.sipManager = SipManager.getSipManager();
        try {
            this.sipManager.setTalkCallBack(talkCallBack);
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
        this.sipManager.setSipProfile(sipConfig);
        this.sipManager.addSipListener(this);
    }

    /**
     * Headers are set after the three-argument Initialize so the manager already exists. Unlike
     * Call, null headers are passed through here.
     */
    public void Initialize(Context context, SipConfig sipConfig, HashMap<String, String> headers, TalkCallBack talkCallBack) {
        Initialize(context, sipConfig, talkCallBack);
        this.sipManager.setCustomHeaders(headers);
    }

    public void Register() {
        try {
            this.sipManager.Register();
            return;
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
    }

    public void SendMessage(String targetUrl, String content, String flags) {
        try {
            this.sipManager.SendMessage(targetUrl, content, flags);
            return;
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
    }

    public void UnRegister(Context context, int flag) {
        // No null check, so calling this before Initialize throws NullPointerException.
        this.sipManager.UnRegister(context, flag);
    }

    public SipManager getSipManager() {
        return this.sipManager;
    }

    public SipConfig getSipProfile() {
        return this.sipProfile;
    }

    /**
     * Returns false before Initialize instead of throwing.
     */
    public boolean isOnlineState() {
        if (this.sipManager == null) {
            return false;
        }
        return this.sipManager.isOnlineState();
    }

    @Override
    public void onSipMessage(SipEvent event) {
        // Only logs; a null event type would throw here.
        Logger.info("onSipMessage:" + event.type.toString());
    }
}
