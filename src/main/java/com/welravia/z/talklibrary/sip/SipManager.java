/*
 * Runs a SIP user agent for intercom-style talk sessions on Android, using the JAIN-SIP stack with
 * this object as the single SipListener. initialize builds the stack, factories, listening point
 * and provider. Register, UnRegister, SendMessage, Call and Hangup build requests and send them on
 * background threads. Replies and peer requests come back through processResponse and
 * processRequest, which update shared state and report through EventBus MessageEvents and an
 * optional TalkCallBack. That state covers the outgoing INVITE (audioClientTransaction), the
 * incoming INVITE (videoClientTransaction), SDP media fields, onlineState and the service and
 * receiver flags. setSipProfile must come first, and UnRegister is the only caller of initialize
 * here, so the other request methods throw NotInitializedException until an UnRegister has
 * initialized the stack.
 */
package com.welravia.z.talklibrary.sip;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.gov.nist.javax.sdp.SessionDescriptionImpl;
import android.gov.nist.javax.sdp.parser.SDPAnnounceParser;
import android.gov.nist.javax.sip.SipStackExt;
import android.gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import android.javax.sdp.MediaDescription;
import android.javax.sdp.SdpException;
import android.javax.sdp.Ssrc;
import android.javax.sip.ClientTransaction;
import android.javax.sip.Dialog;
import android.javax.sip.DialogTerminatedEvent;
import android.javax.sip.IOExceptionEvent;
import android.javax.sip.InvalidArgumentException;
import android.javax.sip.ListeningPoint;
import android.javax.sip.ObjectInUseException;
import android.javax.sip.PeerUnavailableException;
import android.javax.sip.RequestEvent;
import android.javax.sip.ResponseEvent;
import android.javax.sip.ServerTransaction;
import android.javax.sip.SipException;
import android.javax.sip.SipFactory;
import android.javax.sip.SipListener;
import android.javax.sip.SipProvider;
import android.javax.sip.SipStack;
import android.javax.sip.TimeoutEvent;
import android.javax.sip.Transaction;
import android.javax.sip.TransactionDoesNotExistException;
import android.javax.sip.TransactionTerminatedEvent;
import android.javax.sip.TransactionUnavailableException;
import android.javax.sip.address.Address;
import android.javax.sip.address.AddressFactory;
import android.javax.sip.header.CSeqHeader;
import android.javax.sip.header.ContactHeader;
import android.javax.sip.header.ContentTypeHeader;
import android.javax.sip.header.HeaderFactory;
import android.javax.sip.header.ViaHeader;
import android.javax.sip.message.MessageFactory;
import android.javax.sip.message.Request;
import android.javax.sip.message.Response;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.welravia.z.talklibrary.R;
import com.welravia.z.talklibrary.bean.MessageEvent;
import com.welravia.z.talklibrary.bean.Notify;
import com.welravia.z.talklibrary.inter.TalkCallBack;
import com.welravia.z.talklibrary.network.net.PreferenceUtil;
import com.welravia.z.talklibrary.open.FFTalkState;
import com.welravia.z.talklibrary.sip.imp.NotInitializedException;
import com.welravia.z.talklibrary.sip.imp.SipConfig;
import com.welravia.z.talklibrary.sip.imp.SipEvent;
import com.welravia.z.talklibrary.sip.imp.SipMessageListener;
import com.welravia.z.talklibrary.sip.imp.SimpleAccountManager;
import com.welravia.z.talklibrary.sip.request.InviteRequestBuilder;
import com.welravia.z.talklibrary.sip.request.MessageRequestBuilder;
import com.welravia.z.talklibrary.sip.request.RegisterRequestBuilder;
import com.welravia.z.talklibrary.sip.request.UnregisterRequestBuilder;
import com.welravia.z.talklibrary.sip.service.KeepAliveService;
import com.welravia.z.talklibrary.ui.activity.TalkActivity;
import com.welravia.talklibrary.util.Logger;
import com.welravia.talklibrary.util.NetworkUtil;
import com.welravia.talklibrary.util.NotifyParser;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

/**
 * Shared as a lazily created singleton through getSipManager. Because it is registered with the
 * SipProvider, every request, response and stack event for the listening point arrives at the
 * process* methods below.
 */
public class SipManager implements SipListener, Serializable {

    /**
     * Stays null until setCustomHeaders is called or a 200 to a "callMessage" MESSAGE replaces it
     * with an empty map just before Call.
     */
    private HashMap<String, String> customHeaders;
    /**
     * Read and written only inside synchronized(this), in addSipListener and dispatchSipEvent. In
     * the shown code, only the REGISTER 200 branch dispatches to it.
     */
    private ArrayList<SipMessageListener> sipEventListenerList=new ArrayList<SipMessageListener>();
    public SipFactory sipFactory;
    public AddressFactory addressFactory;
    public HeaderFactory headerFactory;
    public MessageFactory messageFactory;
    public SipProvider sipProvider;
    private SipConfig sipProfile;
    /**
     * Static, so it outlives each initialize call. initialize deletes the old listening point and
     * stops this stack before replacing it, and processResponse casts it to SipStackExt to get an
     * authentication helper.
     */
    private static SipStack sipStack;
    /**
     * Created on the first getSipManager call and returned by every later call.
     */
    private static SipManager sipManager;
    private ListeningPoint udpListeningPoint;
    /**
     * Holds the server transaction of an accepted incoming INVITE. While it is non-null, further
     * INVITEs are declined with 603. A BYE on its dialog, or a 200 to our BYE, clears it and
     * reports BYE "1".
     */
    private ServerTransaction videoClientTransaction = null;
    /**
     * Holds the client transaction of the INVITE sent by Call. Matching dialog ids on BYE traffic
     * clear it, clear the profile's source id and report BYE "0".
     */
    private ClientTransaction audioClientTransaction = null;
    /**
     * Set only at the end of a successful initialize. It gates Call, Hangup, Register and
     * SendMessage.
     */
    private boolean initialized;
    private Context ctx;
    private KeepAliveService.KeepAliveBinder mBinder;
    /**
     * Set when KeepAliveService is bound and cleared when it is unbound or disconnects, so bind
     * and unbind happen at most once each.
     */
    private boolean isService=false;
    /**
     * Set once mBroadcastReceiver is registered and cleared when it is unregistered, so the five
     * registrations are not repeated and unregisterReceiver is not called twice.
     */
    private boolean isBrocast=false;
    /**
     * mediaIp, mediaPort, protocol and meidaSsrc are filled by sdpParser from an incoming INVITE's
     * SDP. The ACK branch reads them to start TalkActivity.
     */
    private int mediaPort=0;
    private String mediaIp;
    /**
     * 0 for RTP/AVP and 1 for TCP/RTP/AVP, matching the UDP and TCP constants. Any other SDP
     * protocol leaves the previous value.
     */
    private int protocol;
    private String meidaSsrc;
    /**
     * The last MESSAGE body parsed by NotifyParser; it is overwritten on every incoming MESSAGE.
     */
    private Notify notify;
    public static final int UDP = 0;
    public static final int TCP = 1;
    /**
     * These notification texts, icons and the enable switch are loaded from preferences in
     * initialize. Defaults apply when no preference is stored.
     */
    private String notifiTitleName;
    private boolean notifiBarState;
    private String notifiOnlineName;
    private String notifiOfflineName;
    private int notifiOnlineIcon;
    private int notifiOfflineIcon;
    public int counter = 21;
    /**
     * Set by UnRegister. A value of 1 makes the zero-expiry REGISTER 200 also unregister the
     * receiver and report offline to the callback.
     */
    private int UnRegisterType = 0;
    /**
     * Set true on screen off and cleared on user present or an idle phone state. While it is true,
     * incoming INVITEs are declined.
     */
    private boolean lockScreen = false;
    /**
     * Set true by a 200 to a "keepLive" MESSAGE and false by a 403 to a MESSAGE or by an
     * unregister 200. callBack.onlineState is invoked only when the value actually changes.
     */
    private boolean onlineState = false;
    /**
     * The same channel id is used to create the channel on API 26 and above and to build each
     * notification, so the notification posts to that channel.
     */
    final String CHANNEL_ID = "channel_id_1";
    final String CHANNEL_NAME = "channel_name_1";
    private TalkCallBack callBack;
    /**
     * Becomes INCOMING when an ACK launches TalkActivity and OUTGOING when a 200 to our INVITE
     * arrives.
     */
    public FFTalkState talkState = FFTalkState.NONE;

    public SipManager() {
        super();
    }

    /**
     * Copies the list under the lock and then calls listeners outside it. A listener that calls
     * addSipListener during delivery therefore neither blocks nor disturbs the iteration. An empty
     * list returns before copying.
     */
    private void dispatchSipEvent(SipEvent toSend) {
        ArrayList<SipMessageListener> list;
        synchronized (this) {
            if (sipEventListenerList.size() == 0) return;
            list = (ArrayList<SipMessageListener>) sipEventListenerList.clone();
        }
        Iterator<SipMessageListener> it = list.iterator();
        while (it.hasNext()) {
            it.next().onSipMessage(toSend);
        }
    }

    public static SipManager getSipManager() {
        if (sipManager == null) {
            sipManager = new SipManager();
        }
        return sipManager;
    }

    /**
     * Answers the BYE with 200, then compares its dialog id with both stored transactions to find
     * which session ended. Audio sets id "0" and clears the source id; video sets "1". A BYE
     * matching neither still posts a BYE event whose id is null. Without a server transaction the
     * BYE gets no reply and nothing is cleared.
     */
    private void incomingBye(Request request, ServerTransaction serverTransactionId ) {
        if (serverTransactionId == null) {
            return;
        }
        try {
            Response response = this.messageFactory.createResponse(200, request);
            Logger.info( "incomingBye_to:" + response.toString());
            serverTransactionId.sendResponse(response);

            String id = null;
            String dialogId = serverTransactionId.getDialog().getDialogId();

            // Audio is checked before video. If both stored transactions shared the dialog, the
            // posted id would end up "1".
            if ((this.audioClientTransaction != null) && (this.audioClientTransaction.getDialog().getDialogId().equals(dialogId))) {
                id = "0";
                this.audioClientTransaction = null;
                this.sipProfile.setSourceId("");
                Logger.error("audio is finish");

            }
            if ((this.videoClientTransaction != null)
                    && (this.videoClientTransaction.getDialog().getDialogId().equals(dialogId))) {
                id = "1";
                videoClientTransaction = null;
                Logger.error("video is finish");

            }
            Logger.error("send is type:" + id);
            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.BYE,id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole SIP stack for the current profile. Any exception, in either try block,
     * posts a failure HINT and calls onError, and the method returns false without setting
     * initialized.
     */
    private boolean initialize(Context ctx) {
        this.ctx=ctx;
        PreferenceUtil.init(ctx);
        notifiTitleName = PreferenceUtil.getString("titleName","Talk");
        notifiOnlineName = PreferenceUtil.getString("onlineName","Talk");
        notifiOfflineName = PreferenceUtil.getString("offlineName","Talk");
        notifiOnlineIcon = PreferenceUtil.getInt("onlineIcon", R.drawable.ic_lineon);
        notifiOfflineIcon = PreferenceUtil.getInt("offlineIcon", R.drawable.ic_lineoff);
        notifiBarState = PreferenceUtil.getBoolean("notification",true);
        EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.HINT,"初始化..."));
        if (callBack != null) {
            callBack.onDetail("初始化...");
        }
        // The local IP has to be written into the profile here, because createListeningPoint below
        // binds to getLocalIp.
        sipProfile.setLocalIp(NetworkUtil.getIpAddress(ctx));
        Logger.error("IP:"+NetworkUtil.getIpAddress(ctx));
        this.sipFactory = SipFactory.getInstance();
        // The factory is reset and pointed at the android.gov.nist implementation path before the
        // stack and factories are created from it.
        sipFactory.resetFactory();
        sipFactory.setPathName("android.gov.nist");
        Properties localProperties = new Properties();
        localProperties.setProperty("android.javax.sip.OUTBOUND_PROXY", sipProfile.getServerAddress() + "/" + sipProfile.getTransport());
        localProperties.setProperty("android.javax.sip.STACK_NAME", "androidSip");
        try {

            // A non-null listening point means an earlier initialize succeeded. The old point is
            // deleted and the old stack stopped so the same local IP and port can be bound again.
            if (this.udpListeningPoint!=null){
                sipStack.deleteListeningPoint(udpListeningPoint);
                sipProvider.removeSipListener(this);
                sipStack.stop();
            }

            sipStack = sipFactory.createSipStack(localProperties);
        } catch (PeerUnavailableException e) {
            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.HINT,"初始化失败..."));
            if (callBack!=null){
                callBack.onError("SIP初始化失败...");
            }

            return false;
        } catch (ObjectInUseException e) {
            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.HINT,"初始化失败..."));
            if (callBack!=null){
                callBack.onError("SIP初始化失败...");
            }

            return false;
        }
        try {
            this.headerFactory = sipFactory.createHeaderFactory();
            this.addressFactory = sipFactory.createAddressFactory();
            this.messageFactory = sipFactory.createMessageFactory();
            this.udpListeningPoint = sipStack.createListeningPoint(this.sipProfile.getLocalIp(), this.sipProfile.getLocalPort(),
                    this.sipProfile.getTransport());
            this.sipProvider = sipStack.createSipProvider(this.udpListeningPoint);
            // Registering this object makes it the receiver of all process* callbacks for the new
            // provider.
            this.sipProvider.addSipListener(this);
            this.initialized = true;

            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.HINT,"初始化成功..."));
            return true;
        } catch (PeerUnavailableException e) {
            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.HINT,"初始化失败..."));
            if (callBack!=null){
                callBack.onError("SIP初始化失败...");
            }
        } catch (Exception e) {
            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.HINT,"初始化失败..."));
            if (callBack!=null){
                callBack.onError("SIP初始化失败...");
            }
        }
        return false;
    }

    private boolean isEmpty(String ... strings) {
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a BYE inside the transaction's dialog, adds a Via derived from the request URI, and
     * sends it on a new thread. A transaction without a dialog sends nothing.
     */
    private void sendByeClient(final Transaction transaction , final int type) {
        final  Dialog dialog = transaction.getDialog();
        if (dialog!=null){
            ClientTransaction clientTransaction = null;
            Request byeRequest = null;
            try {
                byeRequest = dialog.createRequest("BYE");
                String[] strings=byeRequest.getRequestURI().toString().contains("@")
                        ?byeRequest.getRequestURI().toString().split("@")[1].split(":")
                        :byeRequest.getRequestURI().toString().split(":");
                ViaHeader viaHeader=byeRequest.getRequestURI().toString().contains("@")
                        ?headerFactory.createViaHeader(strings[0],Integer.valueOf(strings[1]),sipProfile.getTransport(),null)
                        :headerFactory.createViaHeader(strings[1],Integer.valueOf(strings[2]),sipProfile.getTransport(),null);
                // rport asks the receiver to record the source port the request actually came from
                // in the Via.
                viaHeader.setRPort();
                byeRequest.addHeader(viaHeader);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                clientTransaction = sipProvider.getNewClientTransaction(byeRequest);
            } catch (TransactionUnavailableException e) {
                e.printStackTrace();
            }
            final ClientTransaction byeTransaction = clientTransaction;

            // dialog.sendRequest runs on its own thread so network I/O stays off the caller's
            // thread, such as the broadcast receiver.
            new Thread() {
                public void run() {
                    try {
                        Logger.info("sendByeClient_to:" + type+":" +byeTransaction.getRequest().toString());
                        dialog.sendRequest(byeTransaction);
                    } catch (TransactionDoesNotExistException e) {
                        e.printStackTrace();
                    } catch (SipException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }


    }

    /**
     * Rejects an INVITE with 603 on a background thread. When the stack supplied no server
     * transaction, one is created from the request so the response has a transaction to go out on.
     */
    private void sendDecline(final RequestEvent event) {
        new Thread() {
            public void run() {
                try {
                    Response response = null;
                    Request incomCallRequest = event.getRequest();
                    ServerTransaction serverTransactionId = event.getServerTransaction();


                    if (serverTransactionId == null) {
                        serverTransactionId = sipProvider.getNewServerTransaction(incomCallRequest);
                    }
                    response = messageFactory.createResponse(603, event.getRequest());
                    serverTransactionId.sendResponse(response);
                    Logger.info("Deciline_to:" + response);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (SipException e) {
                    e.printStackTrace();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            };
        }.start();

    }

    /**
     * Answers 200 on the calling thread and creates a server transaction if the event has none.
     * Every exception is printed and swallowed, so the caller goes on either way.
     */
    private void sendOk(RequestEvent event) {
        try {
            ServerTransaction st = event.getServerTransaction();

            Response resp = messageFactory.createResponse(Response.OK,
                    event.getRequest());
            if (st == null) {
                st = sipProvider.getNewServerTransaction(event.getRequest());
            }
            st.sendResponse(resp);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (SipException e) {
            e.printStackTrace();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * State 0 shows the online text and icon; any other value shows the offline ones. Nothing
     * happens when the notification preference is off.
     */
    private void showNotification(Context context, int state) {
        if (!notifiBarState){
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from API 26. Creating one that already exists with the same
        // values does nothing, so calling this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            //创建 通知通道
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID);

        int drawableId;
        String showName;
        if (state==0){
            showName=notifiOnlineName;
            drawableId=notifiOnlineIcon;
        }else{
            showName=notifiOfflineName;
            drawableId=notifiOfflineIcon;
        }

        builder.setSmallIcon(drawableId)
                .setContentTitle(notifiTitleName)
                .setContentText(showName)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setColor(context.getResources().getColor(R.color.colorAccent))
                .setAutoCancel(false);
        // The fixed id 6 means each call replaces the previous status notification instead of
        // adding another one.
        Notification notification = builder.build();
        // Assigning the flags directly replaces whatever flags the builder set. FLAG_NO_CLEAR
        // keeps the notification from being removed by clear-all.
        notification.flags = Notification.FLAG_NO_CLEAR;
        try {
            notificationManager.notify(6, notification);
        }catch (Exception e){
            Logger.error("Notification:"+e.getMessage());
        }

    }

    public void Call(final int rtpPort) throws NotInitializedException {
        if (!this.initialized) {
            throw new NotInitializedException("Sip Stack not initialized");
        }
        String calleeUri="sip:" + sipProfile.getCallTarget() + "@" + this.sipProfile.getServerIp() + ":" + this.sipProfile.getServerPort();
        InviteRequestBuilder callBuilder=new InviteRequestBuilder();
        final Request request=callBuilder.createInvite(this,calleeUri, rtpPort);
        try {
            final ClientTransaction inviteTransaction = sipProvider.getNewClientTransaction(request);
            // Stored before sending so that a BYE or a BYE's 200 on this dialog can be matched
            // even if it arrives quickly.
            audioClientTransaction=inviteTransaction;
            new Thread() {
                public void run() {
                    try {
                        Logger.info("Invite_to:" + request.toString());
                        inviteTransaction.sendRequest();
                    } catch (SipException e1) {
                        e1.printStackTrace();
                    }
                }
            }.start();

        } catch (TransactionUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 ends the accepted incoming session and type 0 the outgoing one; any other value sends
     * nothing. The stored transaction stays set until the BYE's 200 clears it in processResponse.
     * Only the source id is cleared at once for type 0.
     */
    public void Hangup(int type) throws NotInitializedException {
        if (!this.initialized) {
            throw new NotInitializedException("Sip Stack not initialized");
        }

        if (this.videoClientTransaction != null&&type == 1) {
            sendByeClient(this.videoClientTransaction , type);
        }
        if (this.audioClientTransaction != null&&type == 0) {
            sendByeClient(this.audioClientTransaction , type);
            this.sipProfile.setSourceId("");
        }
    }

    /**
     * Sends REGISTER built from this manager's profile and factories. The reply arrives in
     * processResponse: 401 or 407 is answered with credentials, and a 200 with nonzero expiry
     * binds the keep-alive service and marks the device registered. Build errors post a failure
     * HINT and call onError.
     */
    public void Register() throws NotInitializedException {
        if (!this.initialized) {
            throw new NotInitializedException("Sip Stack not initialized");
        }
        EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.HINT,"注册中..."));
        if (callBack!=null){
            callBack.onDetail("SIP注册中...");
        }
        RegisterRequestBuilder registerBuilder=new RegisterRequestBuilder();

        try {
            Request request = registerBuilder.createRegisterRequest(this);
            Logger.verbose("Register_to" + request.toString());
            final ClientTransaction clientTransaction = sipProvider.getNewClientTransaction(request);
            new Thread() {
                public void run() {
                    try {
                        clientTransaction.sendRequest();
                    } catch (SipException e1) {
                        e1.printStackTrace();
                    }
                }
            }.start();
        }catch (Exception ex){
            ex.printStackTrace();
            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.HINT,"注册失败..."));
            if (callBack!=null){
                callBack.onError("SIP注册失败...");
            }
        }

    }

    /**
     * The flags string is attached as the transaction's application data, so processResponse can
     * decide what a 200 means. "callMessage" starts Call and "keepLive" marks the device online;
     * any other flag leads to no action.
     */
    public void SendMessage(final String targetUrl,final String content,final String flags)  throws NotInitializedException {
        if (!this.initialized) {
            throw new NotInitializedException("Sip Stack not initialized");
        }

        MessageRequestBuilder messageBuilder=new MessageRequestBuilder();
        try {
            Request request = messageBuilder.createMessage(this,targetUrl,content);
            final ClientTransaction clientTransaction = sipProvider.getNewClientTransaction(request);
            clientTransaction.setApplicationData(flags);
            new Thread() {
                public void run() {
                    try {
                        clientTransaction.sendRequest();
                    } catch (SipException e1) {
                        e1.printStackTrace();
                    }
                }
            }.start();
        } catch (TransactionUnavailableException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tears down the receiver and service binding, then drops both stored transactions without
     * sending BYE. It then rebuilds the stack through initialize and sends the unregister request
     * from the new provider. If initialize fails, onError is called and nothing is sent. Any
     * exception from unbinding is only logged, so the rest still runs.
     */
    public void UnRegister(Context context,int type) {
        UnRegisterType = type;
        try {
            if (isBrocast){
                isBrocast=false;
                context.unregisterReceiver(mBroadcastReceiver);
                Logger.error("BIND unregisterReceiver");
            }
            if (isService){
                context.unbindService(connection);
                isService=false;
                Logger.error("BIND unbindService");
            }
        }catch (Exception e){
            Logger.error("unregister error");
        }
        if (videoClientTransaction!=null){
            videoClientTransaction=null;
        }
        if (audioClientTransaction!=null){
            audioClientTransaction=null;
        }
        // Being the only caller of initialize, this is also how the stack is first created. After
        // success, initialized is true and the other request methods can be used.
        if (!initialize(context)) {
            if (callBack!=null){
                callBack.onError("未初始化");
            }
            return;
        }
        UnregisterRequestBuilder unregisterBuilder = new UnregisterRequestBuilder();
        try {
            Request request = unregisterBuilder.createUnregisterRequest(this);
            Logger.verbose("unRegister_to" + request.toString());
            final ClientTransaction clientTransaction = sipProvider.getNewClientTransaction(request);
            new Thread() {
                public void run() {
                    try {
                        clientTransaction.sendRequest();
                    } catch (SipException e1) {
                        e1.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicate listeners, compared with equals, are ignored.
     */
    public synchronized void addSipListener(SipMessageListener listener) {
        if (!this.sipEventListenerList.contains(listener)){
            this.sipEventListenerList.add(listener);
        }
    }

    /**
     * Produces "sip:user@localAddress;transport=udp;registering_acc=serverIp". The transport
     * parameter is always udp, whatever the profile's transport is. Returns null if the string
     * does not parse.
     */
    public Address createContactAddress() {
        try {
            SipConfig sipConfig=getSipProfile();
            return this.addressFactory.createAddress("sip:" + sipConfig.getUserId() + "@" + sipConfig.getLocalAddress() + ";transport=udp;registering_acc=" + sipConfig.getServerIp());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Produces "sip:user@serverAddress"; processRequest uses it as the Contact of the 200 that
     * accepts an incoming INVITE. Returns null if the string does not parse.
     */
    public Address createContactAddress1() {
        try {
            SipConfig sipConfig=getSipProfile();
            return this.addressFactory.createAddress("sip:" + sipConfig.getUserId() + "@" + sipConfig.getServerAddress());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Returns a one-element list holding a Via for the local IP, port and transport, with rport
     * set. If the header cannot be built, the list is empty.
     */
    public ArrayList<ViaHeader> createViaHeader() {
        ArrayList<ViaHeader> viaHeaderArrayList = new ArrayList<ViaHeader>();
        try {
            ViaHeader viaHeader = headerFactory.createViaHeader(sipProfile.getLocalIp(),sipProfile.getLocalPort(),sipProfile.getTransport(),null);
            viaHeader.setRPort();
            viaHeaderArrayList.add(viaHeader);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return viaHeaderArrayList;
    }

    public HashMap<String, String> getCustomHeaders() {
        return this.customHeaders;
    }

    public String getMediaIp() {
        return this.mediaIp;
    }

    public int getMediaPort() {
        return this.mediaPort;
    }

    public String getMeidaSsrc() {
        return this.meidaSsrc;
    }

    public Notify getNotify() {
        return this.notify;
    }

    public int getProtocol() {
        return this.protocol;
    }

    public SipConfig getSipProfile() {
        return this.sipProfile;
    }

    public FFTalkState getTalkState() {
        return talkState;
    }

    public boolean isOnlineState() {
        return onlineState;
    }

    public void processDialogTerminated(DialogTerminatedEvent arg0) {
        Logger.error("processDialogTerminated" + arg0.toString());
    }

    public void processIOException(IOExceptionEvent arg0) {
        Logger.error("processIOException" + arg0.toString());
    }

    /**
     * Dispatches on the request method. INVITE may start an incoming session, BYE ends one, ACK
     * launches TalkActivity, and MESSAGE carries XML commands. Other methods are only logged.
     */
    public void processRequest(RequestEvent requestEvent) {
        Request requestObj = requestEvent.getRequest();

        Logger.info("processRequest_come:" + requestObj.toString());

        ServerTransaction serverTransactionId = requestEvent.getServerTransaction();
        if (requestObj.getMethod().equals("INVITE")) {
            // An INVITE is declined while an incoming session is still held or the screen is
            // locked.
            if (this.videoClientTransaction != null||this.lockScreen) {
                sendDecline(requestEvent);
            } else {
                // The SDP is parsed before answering, so the media fields are ready when the ACK
                // branch reads them. A parse failure leaves the previous values in place.
                String sdp = new String(requestObj.getRawContent());

                try {
                    sdpParser(sdp);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // The 200 is built and sent only when the event has no server transaction. An
                // INVITE that already has one gets no answer here.
                if (serverTransactionId == null) {
                    Response response;
                    try {
                        ServerTransaction serverTransaction = this.sipProvider.getNewServerTransaction(requestObj);
                        // Storing this transaction marks the incoming session as active, which is
                        // what makes later INVITEs get 603.
                        this.videoClientTransaction = serverTransaction;
                        response = this.messageFactory.createResponse(200, requestObj);
                        Address address = createContactAddress1();
                        ContactHeader contactHeader = this.headerFactory.createContactHeader(address);
                        response.addHeader(contactHeader);
                        ContentTypeHeader contentTypeHeader = this.headerFactory.createContentTypeHeader(
                                "Application", "sdp");

                        Logger.info("InviteSDP:" + sdp);
                        // The offer's SDP is returned unchanged as the answer body.
                        response.setContent(sdp, contentTypeHeader);
                        Logger.info("processRequest_to" + response.toString());
                        serverTransaction.sendResponse(response);
                    } catch (TransactionUnavailableException e) {
                        e.printStackTrace();
                    } catch (SipException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestObj.getMethod().equals("BYE")) {
            incomingBye(requestObj, serverTransactionId);
        } else if (requestObj.getMethod().equals("ACK")) {
            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.INVITEACK,""));
            Intent intent = new Intent(ctx, TalkActivity.class);
            String mediaIp = getSipManager().getMediaIp();
            int mediaPort = getSipManager().getMediaPort();
            int protocol = getSipManager().getProtocol();
            String meidaSsrc = getSipManager().getMeidaSsrc();
            if (isEmpty(mediaIp,mediaPort+"",protocol+"",meidaSsrc)){
                Toast.makeText(ctx, "对讲开启失败",Toast.LENGTH_SHORT).show();
                if (callBack!=null){
                    callBack.onError("对讲开启失败...");
                }
                return;
            }

            intent.putExtra("mediaIp", getSipManager().getMediaIp());
            intent.putExtra("mediaPort", getSipManager().getMediaPort());
            intent.putExtra("protocol", getSipManager().getProtocol());
            intent.putExtra("mediaSsrc", getSipManager().getMeidaSsrc());
            Logger.info( "mediaSSRC" + getSipManager().getMeidaSsrc());
            talkState = FFTalkState.INCOMING;
            ctx.startActivity(intent);
        } else if (requestObj.getMethod().equals("MESSAGE")) {
            // The body is parsed as XML and the MESSAGE is answered with 200 before its command is
            // examined. Command types other than Broadcast and TalkInteraction get only that 200.
            String xmlInfo = new String(requestObj.getRawContent());
            notify = NotifyParser.parseNotify(xmlInfo);
            sendOk(requestEvent);
            if (notify.getCmdType().equals("Broadcast")) {

                // The source id stored here is cleared again when the outgoing audio session ends.
                sipProfile.setSourceId(notify.getSourceID());

                // The reply echoes the request's SN and this device's id with Result OK, so the
                // server can match it to its Broadcast request.
                StringBuffer buffer = new StringBuffer();
                buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
                buffer.append("<Response>");
                buffer.append("<CmdType>Broadcast</CmdType>\n");
                buffer.append("<SN>" + notify.getSN() + "</SN>\n");
                buffer.append("<DeviceID>" + getSipManager().getSipProfile().getUserId() + "</DeviceID>\n");
                buffer.append("<Result>OK</Result>");
                buffer.append("</Response>\n");

                // The "callMessage" flag is the value processResponse checks on a MESSAGE 200
                // before it calls Call with the profile's audio port.
                DeviceImpl.GetInstance().SendMessage(
                        "sip:" + getSipManager().getSipProfile().getServerId() + "@" + getSipManager().getSipProfile().getServerAddress(),
                        buffer.toString(), "callMessage");

            }else if (notify.getCmdType().equals("TalkInteraction")) {
                // An empty TalkInteraction message posts DRAW; otherwise the text is posted as a
                // MESSAGE event.
                if (isEmpty(notify.getMessage())){
                    EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.DRAW,""));
                }else{
                    EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.MESSAGE,notify.getMessage()));

                }
            }
        }
    }

    /**
     * Branches first on status code and then on the CSeq method: 401/407, 200, 100, 403, and
     * everything else.
     */
    public void processResponse(final ResponseEvent responseEvent) {
        Response response = responseEvent.getResponse();
        Logger.info("processResponse_come" + response.toString());
        ClientTransaction clientTransaction = responseEvent.getClientTransaction();
        // The dialog comes from the matched client transaction when there is one, otherwise from
        // the event itself.
        Dialog dialog = (clientTransaction != null ? clientTransaction.getDialog() : responseEvent.getDialog());

        CSeqHeader cseq = ((CSeqHeader) response.getHeader("CSeq"));

        if ((response.getStatusCode() == 407) || (response.getStatusCode() == 401)) {
            // The helper re-sends the challenged request with credentials built from the profile's
            // user id, server IP and password. It creates the new client transaction through
            // sipProvider.
            AuthenticationHelper authenticationHelper = ((SipStackExt) sipStack)
                    .getAuthenticationHelper(new SimpleAccountManager(sipProfile.getUserId(), sipProfile.getServerIp(), sipProfile
                            .getPassword()), this.headerFactory);
            try {

                ClientTransaction authTransaction = authenticationHelper.handleChallenge(response, clientTransaction,
                        this.sipProvider, 5, true);

                authTransaction.sendRequest();
                Logger.info( "processResponse_to" + authTransaction.getRequest().toString());
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            } catch (SipException sipException) {
                sipException.printStackTrace();
            }
        } else if (response.getStatusCode() == 200) {

            // For an INVITE 200, the ACK is sent with the same CSeq number first, so the dialog is
            // confirmed even if the SDP parse that follows throws and no CALL event is posted.
            if (cseq.getMethod().equals("INVITE")) {

                try {
                    Request ack = dialog.createAck(cseq.getSeqNumber());
                    dialog.sendAck(ack);

                    Logger.info("processResponse_to" + ack.toString());

                    String sdp = new String(response.getRawContent());
                    SDPAnnounceParser sdpAnnounceParser = new SDPAnnounceParser(sdp);
                    SessionDescriptionImpl sessionDescription = sdpAnnounceParser.parse();

                    String mediaIp = sessionDescription.getConnection().getAddress();
                    int mediaPort = sessionDescription.getMediaDescriptions(false).get(0)
                            .getMedia().getMediaPort();
                    String mediaSsrc = sessionDescription.getMediaDescriptions(false).get(0).getSsrc().getValue();
                    Logger.info("SIPManage:" + mediaIp+":"+mediaPort+":"+mediaSsrc);
                    talkState = FFTalkState.OUTGOING;
                    EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.CALL,mediaIp+":"+mediaPort+":"+mediaSsrc));

                } catch (InvalidArgumentException ex) {
                    ex.printStackTrace();
                } catch (SipException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A 200 to our BYE clears whichever stored transaction shares its dialog and posts
                // BYE "1" for video or "0" for audio.
                if (cseq.getMethod().equals("BYE")) {

                    if (null != this.videoClientTransaction) {
                        Logger.error("close video start");
                        if (clientTransaction.getDialog().getDialogId().equals(this.videoClientTransaction.getDialog().getDialogId())) {
                            videoClientTransaction = null;
                            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.BYE,"1"));
                            Logger.error("close video");
                        }
                    }
                    if (null != this.audioClientTransaction) {
                        Logger.error("close audio start");
                        if (clientTransaction.getDialog().getDialogId().equals(this.audioClientTransaction.getDialog().getDialogId())) {
                            this.audioClientTransaction = null;
                            this.sipProfile.setSourceId("");
                            Logger.error("close audio");
                            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.BYE,"0"));
                        }
                    }
                } else {
                    if (cseq.getMethod().equals("REGISTER")) {
                        // Listeners are told about every REGISTER 200, including the zero-expiry
                        // reply to an unregister.
                        dispatchSipEvent(new SipEvent(this, SipEvent.SipEventType.REGISTER, "", ""));
                        // A nonzero Expires means the registration is active: the keep-alive
                        // service is bound once, the online notification is shown, and the
                        // receiver is registered once.
                        if (!(response.getExpires().getExpires() == 0)) {
                            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.HINT,"SIP注册成功..."));
                            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.REGISTER,""));
                            if (callBack!=null){
                                callBack.onDetail("SIP注册成功...");
                            }
                            Intent intent=new Intent(ctx,KeepAliveService.class);
                            if (!isService){
                                ctx.bindService(intent, connection, ctx.BIND_AUTO_CREATE);
                                Logger.error("BIND REGISTER bindService");
                                isService=true;
                            }
                            showNotification(ctx,0);
                            try {
                                if(!isBrocast){
                                    Logger.error("BIND REGISTER registerReceiver");
                                    // The same receiver is registered five times, once per action.
                                    // A single unregisterReceiver call removes all of those
                                    // registrations.
                                    ctx.registerReceiver(mBroadcastReceiver, new IntentFilter(
                                            Intent.ACTION_SCREEN_ON));
                                    ctx.registerReceiver(mBroadcastReceiver, new IntentFilter(
                                            Intent.ACTION_SCREEN_OFF));
                                    ctx.registerReceiver(mBroadcastReceiver, new IntentFilter(
                                            Intent.ACTION_USER_PRESENT));
                                    ctx.registerReceiver(mBroadcastReceiver, new IntentFilter(
                                            "android.intent.action.PHONE_STATE"));
                                    ctx.registerReceiver(mBroadcastReceiver, new IntentFilter(
                                            "android.intent.action.NEW_OUTGOING_CALL"));
                                    isBrocast=true;
                                }

                            }catch (Exception e){

                                Logger.error("mBroadcastReceiver is error:"+e.getMessage());
                            }

                            return;
                        } else {
                            // A zero Expires answers an unregister. When UnRegister was called
                            // with type 1, the receiver is also dropped and the callback is told
                            // the device went offline. Every type shows the offline notification,
                            // posts offLine, clears onlineState and unbinds the service if bound.
                            if (callBack!=null&&UnRegisterType==1){
                                callBack.onDetail("SIP注销成功...");
                            }
                            if (UnRegisterType == 1) {
                                try {
                                    if (isBrocast){
                                        ctx.unregisterReceiver(mBroadcastReceiver);
                                        isBrocast=false;
                                        Logger.error("BIND SIP注销成功 unregisterReceiver");
                                    }
                                }catch (Exception e){
                                }
                                if (callBack!=null&&onlineState){
                                    callBack.onlineState(false);
                                }

                            }
                            showNotification(ctx,1);
                            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.offLine,"离线1"));
                            onlineState = false;

                            if (!isService){
                                return;
                            }
                            ctx.unbindService(connection);
                            isService=false;
                            Logger.error("BIND unbindService");
                            return;

                        }
                    } else if (cseq.getMethod().equals("MESSAGE")) {
                        // The flag is the application data that SendMessage attached to this
                        // transaction.
                        String flag = (String) clientTransaction.getApplicationData();
                        if (flag.equals("callMessage")) {
                            try {
                                // Any earlier custom headers are replaced with an empty map before
                                // the INVITE is built.
                                customHeaders = new HashMap<String, String>();
                                Call(sipProfile.getAudioPort());
                                return;
                            } catch (NotInitializedException e) {
                                e.printStackTrace();
                                return;
                            }
                        } else if (flag.equals("keepLive")) {
                            // The callback is told about going online only when the state changes
                            // from offline. Repeated keep-alive replies just keep onlineState
                            // true.
                            if (callBack!=null&&!onlineState){
                                callBack.onlineState(true);
                            }
                            onlineState = true;
                            return;
                        }
                        return;
                    } else {
                        return;
                    }

                }
            }

        } else if (response.getStatusCode() == 100) {

            // The provisional 100 Trying needs no action.
            return;

        } else if (response.getStatusCode() == 403) {

            // A 403 to a MESSAGE is treated as losing the registration: online state is cleared,
            // the service is unbound, the receiver is unregistered, and the offline notification
            // and event are posted. A 403 to REGISTER only reports a detail to the callback.
            if (cseq.getMethod().equals("MESSAGE")) {
                if (callBack!=null&&onlineState){
                    callBack.onlineState(false);
                }
                onlineState = false;

                try {
                    if (isService){
                        ctx.unbindService(connection);
                        isService=false;
                        Logger.error("BIND FORBIDDEN unService");
                    }
                    if(isBrocast){
                        ctx.unregisterReceiver(mBroadcastReceiver);
                        Logger.error("BIND  FORBIDDEN unregisterReceiver");
                        isBrocast=false;
                    }
                } catch (Exception e) {

                }
                showNotification(ctx,1);
                EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.offLine,"离线2"));
            }
            if (cseq.getMethod().equals("REGISTER")){
                if (callBack!=null){
                    callBack.onDetail("注册失败");
                }
            }

        } else {
            // Every other status reaches onError as "code:reason", for example "486:Busy Here". A
            // 404 also shows the offline notification and posts offLine.
            if (response.getStatusCode() == 404) {
                showNotification(ctx,1);
                EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.offLine,"离线3"));

            }
            if (callBack!=null){
                callBack.onError(response.getStatusCode() + ":" + response.getReasonPhrase());
            }
        }
    }

    public void processTimeout(TimeoutEvent arg0) {

    }

    public void processTransactionTerminated(TransactionTerminatedEvent arg0) {
        Logger.error("processTransactionTerminated" + arg0.toString());
    }

    /**
     * Reads the session-level connection address and the first media description's port, protocol
     * and SSRC into the fields. For example, "m=audio 30000 RTP/AVP 8" gives port 30000 and
     * protocol 0. A missing SSRC leaves the previous meidaSsrc. Parse errors are thrown to the
     * caller.
     */
    public void sdpParser(String sdp) throws ParseException, SdpException {
        SessionDescriptionImpl sessionDescription = new SDPAnnounceParser(sdp).parse();
        this.mediaIp = sessionDescription.getConnection().getAddress();
        MediaDescription mediaDescription = sessionDescription.getMediaDescriptions(false).get(0);
        this.mediaPort = mediaDescription.getMedia().getMediaPort();
        if (mediaDescription.getMedia().getProtocol().equals("RTP/AVP")) {
            this.protocol = 0;
        } else if (mediaDescription.getMedia().getProtocol().equals("TCP/RTP/AVP")) {
            this.protocol = 1;
        }
        Ssrc ssrc = mediaDescription.getSsrc();
        if (ssrc != null) {
            this.meidaSsrc = ssrc.getValue();
        }
    }

    public void setAudioClientTransaction(ClientTransaction clientTransaction) {
        this.audioClientTransaction = clientTransaction;
        this.audioClientTransaction = null;
        Logger.error("ISNULL audioClientTransaction");
    }

    public void setCustomHeaders(HashMap<String, String> customHeaders) {
        this.customHeaders = customHeaders;
    }

    /**
     * Must be set before UnRegister runs initialize, which writes the local IP into this profile,
     * and before any request builder uses it.
     */
    public void setSipProfile(SipConfig sipProfile) {
        this.sipProfile = sipProfile;
    }

    /**
     * Every use of callBack checks for null, so passing null turns callbacks off.
     */
    public void setTalkCallBack(TalkCallBack talkCallBack) throws NotInitializedException {
        callBack=talkCallBack;
    }

    public void setVideoClientTransaction(ServerTransaction serverTransaction) {
        this.videoClientTransaction = serverTransaction;
        this.videoClientTransaction = null;
        Logger.error("ISNULL videoClientTransaction");
    }

    /**
     * When the service connects, its binder is told to start the keep-alive. When it disconnects
     * unexpectedly, isService is cleared so a later REGISTER 200 binds again, and the offline
     * notification and event are posted.
     */
    private ServiceConnection connection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder=(KeepAliveService.KeepAliveBinder) service;
            mBinder.startKeepAlive();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.error("Service is Disconnected");
            isService=false;
            showNotification(ctx,1);
            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.offLine,"离线4"));
        }
    };

    /**
     * Screen off sets lockScreen, so incoming INVITEs are declined; user present clears it. The
     * phone-state and outgoing-call broadcasts fall through to the default case.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            String state;
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    state = "state:" + "ACTION_SCREEN_ON";
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    state = "state:" + "ACTION_SCREEN_OFF";
                    lockScreen = true;
                    break;
                case Intent.ACTION_USER_PRESENT:
                    state = "state:" + "ACTION_USER_PRESENT";
                    lockScreen = false;
                    break;
                default:
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // Only an idle call state clears the lock and sends BYE for each stored
                    // session, posting a BYE event for each one. A ringing or off-hook state
                    // returns without logging.
                    if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                        state = "state:" + "CALL_STATE_IDLE";
                        lockScreen = false;
                        if (audioClientTransaction != null) {
                            try {
                                Hangup(0);
                                EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.BYE,String.valueOf(0)));
                            } catch (NotInitializedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (videoClientTransaction != null) {
                            try {
                                Hangup(1);
                                EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.BYE,String.valueOf(1)));
                            } catch (NotInitializedException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    return;
            }
            Logger.error(state);
        }
    };


}
