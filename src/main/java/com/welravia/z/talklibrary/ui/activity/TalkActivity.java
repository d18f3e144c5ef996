/*
 * Runs a full-screen video call screen. It reads the media server address, ssrc and protocol from
 * the launching intent, then starts a MediaSession about 100 ms later on the main thread through a
 * one-shot Timer and uiHandler. SIP events arrive through EventBus in onMessageEvent, which starts
 * or stops a socket audio receiver, draws a rectangle overlay, appends incoming chat lines, or
 * closes the screen. A background service reports network speed and bitrate by broadcast, and
 * these are shown in the speed label and the bitrate icon. The hang-up button, a long press on it,
 * or a double back press sends hangup requests through DeviceImpl.
 */
package com.welravia.z.talklibrary.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.z.talklibrary.R;
import com.welravia.z.talklibrary.bean.ChatMessage;
import com.welravia.z.talklibrary.bean.Info;
import com.welravia.z.talklibrary.bean.MessageEvent;
import com.welravia.z.talklibrary.bean.Notify;
import com.welravia.z.talklibrary.bean.SendMessage;
import com.welravia.z.talklibrary.media.SdkConfig;
import com.welravia.z.talklibrary.encoder.player.SocketAudioReceiver;
import com.welravia.talklibrary.camera.StreamConfig;
import com.welravia.z.talklibrary.media.session.MediaSession;
import com.welravia.z.talklibrary.network.net.PreferenceUtil;
import com.welravia.z.talklibrary.sip.DeviceImpl;
import com.welravia.z.talklibrary.sip.SipManager;
import com.welravia.z.talklibrary.sip.imp.SipEvent;
import com.welravia.z.talklibrary.sip.service.NetStateService;
import com.welravia.z.talklibrary.ui.adapter.ChatAdapter;
import com.welravia.z.talklibrary.ui.shape.ShapeView;
import com.welravia.talklibrary.util.ByteUtils;
import com.welravia.talklibrary.util.Logger;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TalkActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Built in initViews and passed to SdkConfig before the MediaSession is created.
     */
    private StreamConfig videoConfig;

    /**
     * 主线程Handler
     */
    private Handler mainHandler = new Handler();
    /**
     * 音视频的主要对象
     */
    private MediaSession mediaSession = null;
    /**
     * 媒体连接的音视频，服务器ssrc
     */
    private String mediaIp, mediaSsrc;
    /**
     * Read from the intent extra mediaPort; 0 when the extra is absent.
     */
    int mediaPort = 0;
    private int protocol;
    /**
     * 消息通道UI
     */
    private LinearLayout chatLayout;
    private ChatAdapter chatAdapter;
    private ListView chatList;// 消息
    private Button sendButton;// 发送
    private EditText messageInput;// 输入框
    private List<ChatMessage> chatMessages;
    /**
     * 网速监控
     */
    private TextView speedText;
    private ImageView infoView;// 消息
    private ImageView audioView;// 声音
    private ImageView hangupView;// 挂断
    private ImageView bitrateIcon;
    private ImageView switchCameraView;
    /**
     * Started in initData and stopped in onDestroy.
     */
    private Intent serviceIntent;// 网络落差，码流切换视频service
    /**
     * audioIp and audioPort come from the last well-formed CALL event and are read by startAudio.
     */
    private String audioIp;
    private int audioPort;
    /**
     * 喊话
     */
    private SocketAudioReceiver audioPlayer;

    /**
     * Created in initViews but shown only by the hang-up button or the second back press; a BYE
     * event with message 1 dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Single-use: uiHandler cancels it after the first session start, so it cannot schedule again.
     */
    private final Timer timer = new Timer();
    private TimerTask startSessionTask;
    /**
     * Created on the main thread, so handleMessage and initMediaSession run there; any message,
     * whatever its what value, starts a session and cancels the timer.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initMediaSession();//获取音视频
            timer.cancel();
            super.handleMessage(msg);
        }
    };
    /**
     * Time of the last back press that showed the warning; starting at 0 makes the first press
     * always warn.
     */
    private long lastBackPressTime = 0;

    /**
     * 音频
     */
    private String audioSsrc = "1_test2";

    /**
     * 视频显示Surface
     */
    SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    //仅用来判断是否展示 值消息通道
    private boolean infoShown = false;
    /**
     * Overlay added over the whole content in initViews; DRAW events set its rectangle.
     */
    private ShapeView shapeView;

    /**
     * These three values are read only when initMediaSession configures SdkConfig.
     */
    public int sourceType = 4;
    public int codecType = 1;
    public int transportType = 2;


    /**
     * One receiver is registered for two actions, and the action string picks the branch that
     * runs.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.welravia.z.talklibrary.action.birate")) {
                // A missing extra defaults to 1, the medium icon; values other than 0, 1 and 2
                // leave the icon unchanged.
                int braite = intent.getIntExtra("birate", 1);

                switch (braite) {
                    case 0:
                        bitrateIcon.setImageResource(R.drawable.briate_h);
                        break;
                    case 1:
                        bitrateIcon.setImageResource(R.drawable.briate_m);
                        break;
                    case 2:
                        bitrateIcon.setImageResource(R.drawable.briate_l);
                        break;
                    default:
                        break;
                }
            }

            if (action.equals("com.welravia.z.talklibrary.ui.network")) {
                // Divided by 1024 for display, so 15360 shows as 15.0kB/s.
                double speed = intent.getDoubleExtra("net_speed", 0.0);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String speedLabel = speedFormat.format(speed / 1024) + "kB/s";
                        speedText.setText(speedLabel);
                    }
                });
                //网速(speed/1024)低于15kB/s且距上次提示超过15秒时提示网络不稳定
                if (firstSpeedCheck) {
                    // The first report only opens the 15-second window, so it never warns; for
                    // example, 10240 (10.0kB/s) arriving 16 seconds later warns and restarts the
                    // window.
                    lastSpeedCheckTime = System.currentTimeMillis();
                }
                if ((speed / 1024) < 15 && (System.currentTimeMillis() - lastSpeedCheckTime > 15 * 1000)) {
                    Toast.makeText(TalkActivity.this, "网络不稳定", Toast.LENGTH_LONG).show();
                    lastSpeedCheckTime = System.currentTimeMillis();
                }
                firstSpeedCheck = false;
            }
        }
    };
    /**
     * Loaded in initViews from preference key briate, with 1024000 as the default.
     */
    private int bitrate = 0;
    private long lastSpeedCheckTime = 0;
    private boolean firstSpeedCheck = true;
    /**
     * One decimal place, so 12.34 shows as 12.3.
     */
    private DecimalFormat speedFormat = new DecimalFormat("0.0");


    /**
     * 初始化音视频
     */
    private void initMediaSession() {

        // permitAll removes StrictMode thread limits on the current thread, which is the main
        // thread because uiHandler calls this method.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();

            StrictMode.setThreadPolicy(policy);
        }
        // SdkConfig is a shared singleton, so it is filled before the MediaSession is built;
        // initData stored the surface holder in it earlier.
        SdkConfig.getInstance().setContext(getApplicationContext()).setSourceType(sourceType).setCodecType(codecType).setTransportType(transportType).setVideoConfig(videoConfig);
        mediaSession = new MediaSession();
        mediaSession.setContext(this);
        mediaSession.setServer(mediaIp, mediaPort);
        mediaSession.setSsrc(mediaSsrc);
        mediaSession.setExtra("");
        Logger.error("socket:ip=" + mediaIp + "port=" + mediaPort + "ssrc=" + mediaSsrc);
        mediaSession.setProtocol(protocol);
        try {
            // If start returns false, the activity finishes with mediaSession cleared, so
            // onDestroy skips stop. An IOException also finishes the activity but leaves
            // mediaSession set, so onDestroy still calls stop on it.
            if (!mediaSession.start()) {
                Toast.makeText(this, "媒体流已存在", Toast.LENGTH_LONG).show();
                mediaSession = null;
                finish();
            }
        } catch (IOException e) {
            Log.e("start", e.getMessage());
            Toast.makeText(this, "流媒体连接失败....", Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * 播放音频
     */
    private void startAudio() {
        try {
            // Called from the CALL branch of onMessageEvent after any previous receiver has been
            // shut down.
            audioPlayer = new SocketAudioReceiver(audioIp, audioPort);
            // The delayed send below uses this receiver even if a BYE or CALL clears the field.
            final SocketAudioReceiver player = audioPlayer;
            audioPlayer.start();
            // The UI changes are posted to mainHandler, so they run on the main thread whichever
            // thread calls onStop.
            audioPlayer.setListener(new SocketAudioReceiver.StopListener() {
                @Override
                public void onStop() {
                    Logger.info("音频流断开");

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            audioView.setImageResource(R.drawable.ic_audio_offline);
                            Toast.makeText(TalkActivity.this, "语音对讲已经关闭", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            // 延迟1秒后发送由ssrc构造的数据包
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first send waits one second after start. audioSsrc is read after the
                        // wait, so a CALL arriving within that second changes the ssrc that is
                        // sent.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    byte[] packet = ByteUtils.buildPacket(audioSsrc);
                    player.send(packet, packet.length);
                }
            }).start();

        } catch (Exception e) {
            // On any failure, including in the constructor or start, the field is dropped, so
            // onDestroy and later events skip shutdown.
            if (audioPlayer != null) {
                audioPlayer = null;
            }
            e.printStackTrace();
        }
    }

    /**
     * Created once and reused; this method never shows it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在关闭...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Rounds half away from zero through BigDecimal HALF_UP: 269.5 gives 270 and -2.5 gives -3.
     * Results outside the int range make parseInt throw NumberFormatException.
     */
    public int roundToInt(double value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        BigDecimal newBigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        return Integer.parseInt(newBigDecimal.toString());
    }

    @Override
    public void initViews() {
        // Runs from BaseActivity2.onCreate after setContentView, so the views below exist;
        // initData relies on surfaceView being set here.
        PreferenceUtil.init(this);
        bitrate = PreferenceUtil.getInt("briate", 1024 * 1000);

        videoConfig = new StreamConfig(1280, 720, 25, 1024 * 1000);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        showProgressDialog();
        surfaceView = (SurfaceView) findViewById(R.id.talk_sv);
        surfaceView.setOnClickListener(this);

        chatList = (ListView) findViewById(R.id.chat_rv);
        chatLayout = (LinearLayout) findViewById(R.id.talk_chat);
        switchCameraView = (ImageView) findViewById(R.id.talk_switch_camera);
        switchCameraView.setOnClickListener(this);

        audioView = (ImageView) findViewById(R.id.talk_audio);
        audioView.setOnClickListener(this);
        infoView = (ImageView) findViewById(R.id.talk_info);
        infoView.setOnClickListener(this);
        bitrateIcon = (ImageView) findViewById(R.id.talk_braite_icon);
        hangupView = (ImageView) findViewById(R.id.talk_ring_off);
        hangupView.setOnClickListener(this);
        // A long press sends both hangups at once and finishes immediately, with no progress
        // dialog and no wait.
        hangupView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DeviceImpl.GetInstance().Hangup(0);
                DeviceImpl.GetInstance().Hangup(1);
                finish();
                return true;
            }
        });

        speedText = (TextView) findViewById(R.id.talk_speed);

        sendButton = (Button) findViewById(R.id.talk_send_message);
        sendButton.setOnClickListener(this);
        messageInput = (EditText) findViewById(R.id.talk_message);

        chatMessages = new ArrayList<ChatMessage>();
        chatAdapter = new ChatAdapter(this, chatMessages);
        chatList.setAdapter(chatAdapter);

        // Read here, before the timed session start in initData uses these values; a missing port
        // or protocol defaults to 0 and a missing string stays null.
        Intent intent = getIntent();
        mediaIp = intent.getStringExtra("mediaIp");
        mediaSsrc = intent.getStringExtra("mediaSsrc");
        mediaPort = intent.getIntExtra("mediaPort", 0);
        protocol = intent.getIntExtra("protocol", 0);

        // Added after the layout, so it sits above it and covers the full window.
        shapeView = new ShapeView(TalkActivity.this);
        this.addContentView(shapeView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initData() {
        // 获取视频画面填充的容器surfaceview，设置类型为PUSH
        surfaceHolder = surfaceView.getHolder();
        // This type setting is deprecated and ignored from API 11 on, where the surface type is
        // set automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Stored in SdkConfig before the session starts 100 ms later.
        SdkConfig.getInstance().setSurfaceHolder(surfaceHolder);
        //获取音视频 工作转到定时任务
        startSessionTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        };
        // Runs on the Timer thread after 100 ms and posts back to uiHandler, so initMediaSession
        // runs on the main thread after onCreate has returned.
        timer.schedule(startSessionTask, 100);

        //网络监测,码流切换
        serviceIntent = new Intent(this, NetStateService.class);
        startService(serviceIntent);
        // The same receiver object is used for both actions, and a single unregisterReceiver in
        // onDestroy removes both filters.
        registerReceiver(networkReceiver, new IntentFilter("com.welravia.z.talklibrary.ui.network"));
        registerReceiver(networkReceiver, new IntentFilter("com.welravia.z.talklibrary.action.birate"));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_talk;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.talk_switch_camera) {
            //摄像头切换
            try {
                mediaSession.getStreamer().getCamera().switchCamera();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.talk_audio) {
            //不做任何后期处理
        } else if (id == R.id.talk_info) {
            // Opening the panel also resets the icon from the unread hint set by MESSAGE events;
            // closing it leaves the icon as it is.
            if (infoShown) {
                chatLayout.setVisibility(View.GONE);
            } else {
                chatLayout.setVisibility(View.VISIBLE);
                infoView.setImageResource(R.drawable.ic_info);

            }
            infoShown = !infoShown;
        } else if (id == R.id.talk_sv) {
            //右边消息通道展示
            if (infoShown) {
                // A tap on the video only hides the panel and never opens it.
                chatLayout.setVisibility(View.GONE);
                infoShown = false;
            }
        } else if (id == R.id.talk_ring_off) {
            //挂断
            progressDialog.show();
            // Hangup(1) is sent at once and Hangup(0) one second later on a background thread; the
            // back-key path uses the reverse order with a two-second gap.
            DeviceImpl.GetInstance().Hangup(1);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                        DeviceImpl.GetInstance().Hangup(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (id == R.id.talk_send_message) {
            // Without a talk number there is no address to send to, so sending stops before the
            // input is read.
            String audioNumber = DeviceImpl.GetInstance().getSipProfile().getTalkNumber();
            if (TextUtils.isEmpty(audioNumber)) {
                Toast.makeText(this, "对讲未开始", Toast.LENGTH_SHORT).show();
                return;
            }
            String txt = messageInput.getText().toString().trim();
            if (TextUtils.isEmpty(txt)) {
                Toast.makeText(this, "发送信息不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // The XStream output is the body that is sent, with the root aliased to Notify and
                // field info to Info; SN is fixed at 10. The target is sip:number@host:port, taken
                // from the SIP profile.
                SendMessage message = new SendMessage();
                message.setCmdType("TalkInteraction");
                message.setSN(10);
                message.setDeviceID(SipManager.getSipManager().getSipProfile().getDeviceId());
                Info info = new Info();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(System.currentTimeMillis());
                info.setMessage(txt);
                message.setInfo(info);
                XStream xstream = new XStream();
                xstream.alias("Notify", SendMessage.class);
                xstream.aliasField("Info", SendMessage.class, "info");
                String xml = xstream.toXML(message);
                Logger.info("GetMessage:" + xml);
                StringBuffer sb = new StringBuffer();
                sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
                sb.append("<Notify>");
                sb.append("<CmdType>TalkInteraction</CmdType>\n");
                sb.append("<SN>11</SN>\n");
                String deviceId = "<DeviceID>" + SipManager.getSipManager().getSipProfile().getDeviceId() + "</DeviceID>\n";
                sb.append(deviceId);
                sb.append("<Info><Message>").append(txt).append("</Message></Info>");
                sb.append("</Notify>\n");
                String toUrl = "sip:" + audioNumber + "@" + DeviceImpl.GetInstance().getSipProfile().getServerHost() + ":" + DeviceImpl.GetInstance().getSipProfile().getServerPort();

                DeviceImpl.GetInstance().SendMessage(toUrl, xml, "TlakMessage");
                messageInput.setText("");
                // Your own messages use type 0 and carry a timestamp line before the text;
                // incoming ones in onMessageEvent use type 1 and the raw text.
                chatMessages.add(new ChatMessage(sdf.format(date) + "\r\n" + txt, 0));
                chatAdapter.setMessages(chatMessages);
                chatList.setSelection(chatList.getBottom());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and clearing uiHandler stops a pending session start from running
        // on a destroyed activity.
        timer.cancel();
        uiHandler.removeCallbacksAndMessages(null);
        stopService(serviceIntent);
        unregisterReceiver(networkReceiver);
        EventBus.getDefault().unregister(this);
        if (mediaSession != null) {
            mediaSession.stop();
        }
        // The receiver is also released on BYE and CALL events; the null check covers whichever
        // path ran first.
        if (audioPlayer != null) {
            audioPlayer.shutdown();
            audioPlayer = null;
        }
        Toast.makeText(this, "已切换竖屏", Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms hang up: a press at t warns, a press at t+1500 hangs up,
            // and one at t+2500 warns again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次将挂断视频通话...", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                progressDialog.show();
                DeviceImpl.GetInstance().Hangup(0);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            DeviceImpl.GetInstance().Hangup(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            // The back key is consumed in both branches, so it never reaches the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * MAIN thread mode delivers events on the main thread, so UI fields can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Logger.info("TALK:" + event.getMessage());

        if (event.getMethod() == SipEvent.SipEventType.BYE) { //结束通话
            // A BYE without a message returns before the audio receiver is shut down.
            if (event.getMessage() == null)
                return;
            // Message 1 stops media and closes the screen, while message 0 only marks talk audio
            // offline. For these and any other non-null message, the audio receiver is released
            // below.
            if (event.getMessage().equals("1")) {

                if (mediaSession != null) {
                    mediaSession.stop();
                }
                Toast.makeText(this, "视频通话已结束", Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
            }
            if (event.getMessage().equals("0")) {
                audioView.setImageResource(R.drawable.ic_audio_offline);
                Toast.makeText(this, "语音对讲已经关闭", Toast.LENGTH_SHORT).show();
            }

            if (audioPlayer != null) {
                audioPlayer.shutdown();
                audioPlayer = null;
            }
        } else if (event.getMethod() == SipEvent.SipEventType.DRAW) {
            // Each DRAW after the first clears the previous shape before the new rectangle is set.
            if (isDrawn) {
                shapeView.reset();
            }
            isDrawn = true;
            Notify notify = SipManager.getSipManager().getNotify();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int heightPixels = dm.heightPixels;
            int widthPixels = dm.widthPixels;
            // Notify edges are scaled by the screen size: left 0.25 on a 1920-pixel width gives
            // 480, and top 0.5 on 1080 gives 540.
            int left = roundToInt(notify.getLeft() * widthPixels);
            int top = roundToInt(notify.getTop() * heightPixels);
            int right = roundToInt(notify.getRight() * widthPixels);
            int bottom = roundToInt(notify.getBottom() * heightPixels);
            notify.getColor();
            Logger.info("sizeDraw:left_" + left + "/top_" + top + "/right_" + right + "/bottom_" + bottom);
            shapeView.setRect(left, top, right, bottom, Color.YELLOW);
        } else if (event.getMethod() == SipEvent.SipEventType.MESSAGE) {
            // The hint icon marks unread messages only while the panel is hidden; opening the
            // panel resets it.
            if (!infoShown) {
                infoView.setImageResource(R.drawable.ic_info_hint);
            }
            chatMessages.add(new ChatMessage(event.getMessage(), 1));
            chatAdapter.setMessages(chatMessages);
            chatList.setSelection(chatList.getBottom());
        } else if (event.getMethod() == SipEvent.SipEventType.CALL) {

            // Any CALL, even a malformed one, first shuts down the current audio receiver.
            if (audioPlayer != null) {
                audioPlayer.shutdown();
                audioPlayer = null;
            }

            String callInfo = event.getMessage();
            if (callInfo == null) {
                return;
            }
            // The expected form is ip:port:ssrc, and fields past the third are ignored; for
            // example, h:5000:s1 gives audioIp h, port 5000 and ssrc s1.
            String[] parts = callInfo.split(":");
            if (parts.length < 3) {
                Logger.error("CALL message format error:" + callInfo);
                return;
            }
            int port;
            try {
                port = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                Logger.error("CALL message port error:" + callInfo);
                return;
            }
            // A non-numeric port or one outside 0 to 65535 abandons the call without changing the
            // audio fields.
            if (port < 0 || port > 65535) {
                Logger.error("CALL message port error:" + callInfo);
                return;
            }
            audioIp = parts[0];
            audioPort = port;
            audioSsrc = parts[2];

            audioView.setImageResource(R.drawable.ic_audio_online);
            Toast.makeText(this, "开始音频播放", Toast.LENGTH_SHORT).show();
            // startAudio reads the three fields just set.
            startAudio();

        }

    }


    /**
     * Set by the first DRAW event, so later ones reset the overlay first.
     */
    private boolean isDrawn = false;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown on every resume, including the first one after onCreate; super.onResume records
        // this activity as the resumed one.
        Toast.makeText(this, "已切换横屏", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
