/*
 * Runs an Android camera as the source of a video stream on top of BaseStream. startStreaming
 * opens the camera and starts its preview. It creates an Encoder if none exists and pushes each
 * preview frame into a bounded queue shared by all instances. encodeWithMediaRecorder instead
 * unlocks the camera for a MediaRecorder that writes into a local socket, which the packetizer
 * reads. Every path that opens the camera first needs a holder from setSurfaceHolder with a ready
 * surface. The flags previewStarted, previewEnabled and cameraUnlocked carry camera state between
 * calls: stop returns to preview or releases the camera according to previewEnabled, and
 * releaseCamera and switchCamera reconnect an unlocked camera before closing it.
 */
package com.welravia.talklibrary.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;

import com.welravia.z.talklibrary.stream.BaseStream;
import com.welravia.z.talklibrary.packetizer.H264Packetizer;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 视频流
 *
 */
public abstract class VideoStream extends BaseStream {

    // 用于保存采集数据的队列
    public static ArrayBlockingQueue<byte[]> frameQueue;
    /**
     * The preview callback drops frames at the same limit; the queue is static and shared by every
     * VideoStream.
     */
    private static int queueCapacity = 10;// 队列的容量


    /**
     * Width, height and frame rate feed both the camera preview and the encoder or MediaRecorder;
     * bit rate feeds only the latter two.
     */
    protected StreamConfig config = StreamConfig.DEFAULT.copy();
    protected SurfaceHolder.Callback surfaceCallback = null;
    protected SurfaceHolder surfaceHolder = null;
    /**
     * Index handed to Camera.open; selectCamera and switchCamera change it.
     */
    protected int cameraId = 0;
    /**
     * encodeWithMediaRecorder passes this value unchanged to MediaRecorder.setVideoEncoder.
     */
    protected int videoEncoder;
    /**
     * Decides what stop does with the camera: true keeps or restarts the preview, false releases
     * the camera. start clears it when no preview runs, and startPreview sets it.
     */
    protected boolean previewEnabled = true;// 预览
    protected boolean flashEnabled = false;
    /**
     * Set by setSurfaceHolder and the surface callbacks; openCamera refuses to open the camera
     * while it is false.
     */
    protected boolean surfaceReady = false;
    /**
     * True while unlockCamera has handed the camera to MediaRecorder; reconnectCamera,
     * releaseCamera and openCamera clear it.
     */
    protected boolean cameraUnlocked = false;
    /**
     * Keeps the preview from being started twice; releaseCamera, switchCamera and
     * encodeWithMediaRecorder clear it when the preview stops.
     */
    protected boolean previewStarted = false;

    static {
        // Created once when the class loads, so every VideoStream instance fills the same queue.
        frameQueue = new ArrayBlockingQueue<byte[]>(queueCapacity);
    }

    public VideoStream(int cameraId) {
        super();
        // The constructor argument reaches selectCamera as a facing value, not an index; if no
        // camera has that facing, cameraId stays 0.
        selectCamera(cameraId);
        // 先选定了摄像头
    }

    /**
     * 汇总可用的分辨率和帧率，并查找与配置最接近的帧率
     */
    private void logCapabilities(Camera.Parameters parameters) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("Supported resolutions: ");
        // 可用分辨率
        Iterator<Camera.Size> it = parameters.getSupportedPreviewSizes().iterator();
        while (it.hasNext()) {
            Camera.Size size = it.next();
            strBuilder.append(size.width).append("x").append(size.height);
            // The separator is added only when another size follows, so the list has no trailing
            // comma.
            strBuilder.append(it.hasNext() ? ", ":"");
        }
        // 可以返回的帧率
        strBuilder.append("Supported frame rates: ");
        List<Integer> fpsList = parameters.getSupportedPreviewFrameRates();
        Iterator<Integer> it2 = fpsList.iterator();
        while (it2.hasNext()) {
            strBuilder.append(it2.next()).append("fps");
            strBuilder.append(it2.hasNext() ? ", ":"");
        }
        // 配置的帧率不在支持列表中时，找出最小的帧率差值
        int minDiff = Integer.MAX_VALUE;
        int bestFps = config.frameRate;
        // With supported rates 15 and 30 and a configured 25, minDiff ends as 5.
        if (!fpsList.contains(config.frameRate)) {
            it2 = fpsList.iterator();
            while (it2.hasNext()) {
                Integer fps = it2.next();
                int diff = Math.abs(fps - config.frameRate);
                if (diff < minDiff) {
                    minDiff = diff;
                }
            }
        }
    }

    /**
     * Detaches the callback from any previous holder first, so an old surface can no longer
     * trigger disableStream. With null, only that detaching happens; surfaceHolder and
     * surfaceReady keep their values.
     */
    public synchronized void setSurfaceHolder(SurfaceHolder sh) {
        if (surfaceCallback != null && surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        if (sh != null) {
            surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    Log.d("VideoStream", "Surface Changed 2!");
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Log.d("VideoStream", "Surface Created 1!");
                    surfaceReady = true;
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    surfaceReady = false;
                    // The stream stops and the camera is released once its surface is gone.
                    disableStream();
                }
            };

            surfaceHolder = sh;
            surfaceHolder.addCallback(surfaceCallback);
            // Marked ready at once, without waiting for surfaceCreated, so openCamera accepts the
            // holder as soon as it has a surface.
            surfaceReady = true;
        }
    }

    /**
     * Stores the caller's object itself. A camera or encoder that already exists keeps the old
     * values, because openCamera and startStreaming read config only when they create one.
     */
    public void setConfig(StreamConfig config) {
        if (!this.config.sameAs(config)) {// 不相同则设置为当前值
            this.config = config;
        }
    }

    /**
     * Enables or disables the flash.
     */
    public synchronized void setFlashEnabled(boolean enabled) {
        this.flashEnabled = enabled;
        // In mode 0 the camera is unlocked for MediaRecorder, so it is reconnected before touching
        // parameters and unlocked again afterwards, also when the flash cannot be turned on.
        // flashEnabled is stored before any throw, so a later openCamera on a flashless camera
        // throws too.
        if (camera != null) {
            // MediaRecorder 模式下需先取回camera
            if (streaming && mode == 0) {
                reconnectCamera();
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                // Camera.Parameters.getFlashMode returns null when the camera has no flash, so
                // that case is reported before any mode is set.
                if (parameters.getFlashMode() == null)
                    throw new RuntimeException("Can't turn the flash on !");
                else {
                    parameters.setFlashMode(this.flashEnabled?Camera.Parameters.FLASH_MODE_TORCH:Camera.Parameters.FLASH_MODE_OFF);
                    try {
                        camera.setParameters(parameters);
                    } catch (RuntimeException e) {
                        throw new RuntimeException("Can't turn the flash on !");
                    }
                }
            } finally {
                if (streaming && mode == 0) {
                    unlockCamera();
                }
            }
        }
    }

    /**
     * 开始推流
     */
    @Override
    @SuppressLint({"InlinedApi", "NewApi"})
    protected void startStreaming(Context context) throws IOException {

        prepareSockets();

        // Throws IllegalStateException unless setSurfaceHolder supplied a ready surface; a camera
        // that is already open is reused.
        openCamera(); // 选定视频源

        try {
            // The preview may already run from startPreview, in which case it is not started
            // again.
            if (!previewStarted) {
                camera.startPreview();
                previewStarted = true;
            }

            // The encoder is created whether this call starts the preview or finds it running.
            if (encoder == null) {// 预览开，编码器没开
                // 打开编码器
                encoder = new Encoder(config.width, config.height, config.frameRate, config.bitRate, senderSocket, context);
                encoder.start();
            }
        } catch (RuntimeException e) {
            // A failure starting the preview or the encoder releases the camera; if streaming is
            // set, that also stops the base stream first.
            releaseCamera();
            throw e;
        }

        // 开始推流
        try {
            // packetizer must already exist on this path, because unlike encodeWithMediaRecorder
            // this method does not create one. It reads from receiverSocket, while the encoder was
            // given senderSocket.
            packetizer.setDestination(destinationAddress, videoPort, controlPort);
            packetizer.setInputStream(receiverSocket.getInputStream());
            packetizer.start();

            streaming = true;
        } catch (IOException e) {
            // stop releases the camera or returns it to preview, depending on previewEnabled,
            // before the error is rethrown as a new IOException without the original cause.
            stop();
            throw new IOException("Something happened with the local sockets :/ Start failed !");
        }

        // The callback is installed last, so frames reach frameQueue only once the packetizer is
        // running.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // 队列满时丢弃最旧的一帧
                if (frameQueue.size() >= queueCapacity) {
                    // With 10 frames already queued, the next frame first drops the oldest, so the
                    // queue keeps the 10 newest.
                    frameQueue.poll();
                }
                frameQueue.add(data);
            }
        });
    }

    @Override
    public synchronized void start() throws IOException {
        // If no preview is running yet, previewEnabled is cleared, so a later stop releases the
        // camera instead of leaving a preview on.
        if (!previewStarted) {
            previewEnabled = false;
        }
        super.start();
    }

    /**
     * 选定用于拍摄检查的摄像头
     *
     * @param facing 后摄CameraInfo.CAMERA_FACING_BACK 前摄CameraInfo.CAMERA_FACING_FRONT
     */
    @SuppressWarnings("deprecation")
    public void selectCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int index = 0; index < numberOfCameras; index++) {
            Camera.getCameraInfo(index, cameraInfo);
            // facing is not an index; the first camera with that facing wins. If
            // none matches, cameraId keeps its old value.
            if (cameraInfo.facing == facing) {
                this.cameraId = index;
                break;
            }
        }
    }

    /**
     * 停止推流；预览开启时重新打开预览，否则释放camera
     */
    @Override
    public synchronized void stop() {
        // Without an open camera this does nothing, not even super.stop.
        if (camera != null) {
            // MediaCodec 模式下移除预览回调
            if (mode == 1) {
                // In mode 1 the preview callback is removed first, so no more frames are queued
                // while the stream shuts down.
                camera.setPreviewCallback(null);
            }
            super.stop();
            // False releases the camera; true keeps or restarts the preview through startPreview,
            // whose failures are only printed.
            if (!previewEnabled) {
                releaseCamera();
            } else {
                try {
                    startPreview();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void setVideoEncoder(int videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    /**
     * 使用MediaRecorder录制到本地socket，再从socket读取数据推流
     */
    @Override
    protected void encodeWithMediaRecorder() throws IOException {
        // Same socket and camera setup as startStreaming, but MediaRecorder encodes the video
        // instead of Encoder.
        prepareSockets();
        openCamera();
        try {
            // Blocks the calling thread for two seconds after opening the camera; an interrupt
            // only prints a trace and setup continues.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The preview is stopped while this process holds the camera; unlockCamera then unlocks it,
        // as MediaRecorder.setCamera requires.
        if (previewStarted) {
            reconnectCamera();
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }
            previewStarted = false;
        }
        unlockCamera();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoSize(config.width, config.height);
        mediaRecorder.setVideoFrameRate(config.frameRate);
        mediaRecorder.setVideoEncodingBitRate(config.bitRate);
        mediaRecorder.setVideoEncoder(videoEncoder);
        // openCamera already required a non-null surface from surfaceHolder, so the recorder
        // previews on that same surface.
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // MediaRecorder writes its MPEG-4 output into the sender socket's file descriptor rather
        // than to a file.
        mediaRecorder.setOutputFile(senderSocket.getFileDescriptor());
        senderSocket.getOutputStream();
        // prepare has to come after all the setters above and before start; failures from either
        // reach the caller.
        mediaRecorder.prepare();
        mediaRecorder.start();
        try {
            if (packetizer == null) {
                // A packetizer is created here only if none exists yet, and it is always an
                // H264Packetizer.
                packetizer = new H264Packetizer();
            }
            packetizer.setDestination(destinationAddress, videoPort, controlPort);
            // The packetizer reads what MediaRecorder writes to the local socket.
            packetizer.setInputStream(receiverSocket.getInputStream());
            packetizer.start();
            streaming = true;
            return;
        } catch (IOException e) {
            stop();
            throw new IOException("Something happened with the local sockets :/ Start failed !");
        }
    }

    
    /**
     * 切换摄像头
     *
     * @throws IOException
     */
    public void switchCamera() throws IOException {
        // A device that reports exactly one camera is refused before any state changes.
        if (Camera.getNumberOfCameras() == 1) {
            throw new IllegalStateException("Phone only has one camera !");
        }
        boolean wasStreaming = streaming;// 记录当前状态
        // lastPreviewRunning is true only when a camera is open and previewEnabled is set; it
        // decides whether the preview comes back on the new camera.
        boolean lastPreviewRunning = false;
        // 记录切换前camera是否存在且处于预览
        if (camera != null) {
            if (previewEnabled) {
                lastPreviewRunning = true;
            }
        }
        
        // The toggled value is then passed to selectCamera as a facing. 0 and 1 are
        // CAMERA_FACING_BACK and CAMERA_FACING_FRONT, so going from 0 to 1 picks the first
        // front-facing camera. If no camera has that facing, the toggled index itself is opened.
        cameraId = (cameraId == 0)?1:0;
        // 重新选
        selectCamera(cameraId);
        // 停止预览
        previewEnabled = false;
        if (camera != null) {
            // The preview callback is removed before the camera is closed, so no further frames
            // from it reach frameQueue.
            camera.setPreviewCallback(null);
        }
        if (camera != null) {
            // 尝试重连
            reconnectCamera();
            // 释放编码器（只开了预览或在 MediaRecorder 模式下没有编码器）
            if (encoder != null) {
                // Released and nulled because startStreaming builds a new encoder only when this
                // field is null.
                encoder.release();
                encoder = null;
            }
            // 停止preview，释放camera，標志置false
            camera.stopPreview();
            try {
                // Unlike releaseCamera, this teardown does not call super.stop first.
                camera.release();
            } catch (Exception e) {
                Log.e("VideoStream", e.getMessage() != null ? e.getMessage() : "unknown error");
            }
            camera = null;
            cameraUnlocked = false;
            previewStarted = false;
        }
        // 如果之前正在预览
        if (lastPreviewRunning) {
            // startPreview reopens the camera with the new cameraId and sets previewEnabled back
            // to true.
            startPreview();// 再次开启预览
        }
        // 如果之前是正在推流的
        if (wasStreaming) {
            // If the preview was restarted just above, start finds previewStarted true and leaves
            // previewEnabled set; otherwise start clears it.
            start();// 重新推流
        }
    }

    public StreamConfig getConfig() {
        return config;
    }

    /**
     * Starts the capture of the video from the camera although no data stream is created.
     */
    public synchronized void startPreview() throws IOException {
        // Does nothing if a preview already runs. Otherwise it opens the camera if needed, and a
        // failed camera.startPreview releases the camera so camera is null again.
        if (!previewStarted) {
            openCamera();
            try {
                camera.startPreview();
                previewStarted = true;
                previewEnabled = true;
            } catch (RuntimeException e) {
                releaseCamera();
                throw e;
            }
        }
    }

    /**
     * 关闭预览并停止推流
     */
    public synchronized void disableStream() {
        // Clearing previewEnabled first makes stop release the camera rather than restart the
        // preview.
        this.previewEnabled = false;
        stop();
    }

    /**
     * Opens the camera and gets the parameters and lets the camera wait for usage.
     *
     * @throws IOException
     */
    protected synchronized void openCamera() throws IOException {
        // 首先要保证SurfaceHolder和SurfaceView可用
        if (surfaceHolder == null || surfaceHolder.getSurface() == null || !surfaceReady) {
            // Both a surface and the ready flag are needed because setPreviewDisplay below binds
            // the camera to this holder.
            throw new IllegalStateException("Invalid surface holder !");
        }
        // 保证了上面的要求后再进行下面打开摄像机的步骤
        // 如果之前已经启动了摄像机，那么就没有必要再启动了
        if (camera == null) {
            camera = Camera.open(cameraId);// 打开摄像机，使用cameraId指定的摄像机
            cameraUnlocked = false;// camera锁定标志设为false
            camera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    // Only a dying media server shuts the stream down; other error codes are only
                    // logged.
                    if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                        Log.e("VideoStream", "Media server died !");
                        // We don't know in what thread we are so stop needs to be synchronized
                        previewEnabled = false;
                        stop();
                    } else {
                        Log.e("VideoStream", "Error unknown with the camera: " + error);
                    }
                }
            });
            // Any failure from here on, a flash missing or parameters refused, releases the
            // camera before rethrowing, so camera is null again on exit.
            try {
                // 获取camera的参数，设置视频流的配置（尺寸、帧率）
                Camera.Parameters parameters = camera.getParameters();
                // In mode 1 the preview frames that reach frameQueue are requested as NV21 at the
                // configured size and rate.
                if (mode == 1) {// MediaCodec 模式
                    // 检查支持的预览参数
                    logCapabilities(parameters);
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    parameters.setPreviewSize(config.width, config.height);
                    parameters.setPreviewFrameRate(config.frameRate);
                    camera.setParameters(parameters);
                }
                // 如果有flash
                if (flashEnabled) {
                    if (parameters.getFlashMode() == null) {
                        // The phone has no flash
                        throw new IllegalStateException("Can't turn the flash on !");
                    } else {
                        parameters.setFlashMode(flashEnabled?Camera.Parameters.FLASH_MODE_TORCH:Camera.Parameters.FLASH_MODE_OFF);
                    }
                }

                // Applied in every mode; a size or rate the camera rejects makes setParameters
                // throw.
                parameters.setPreviewSize(config.width, config.height);
                parameters.setPreviewFrameRate(config.frameRate);
                camera.setParameters(parameters);
                // setPreviewDisplay can throw IOException, the one checked failure handled below.
                camera.setPreviewDisplay(surfaceHolder);
            } catch (RuntimeException e) {
                releaseCamera();
                throw e;
            } catch (IOException e) {
                releaseCamera();
                throw e;
            }
        }
    }

    protected synchronized void releaseCamera() {
        if (camera != null) {
            // A running stream is stopped through super.stop before the camera goes away.
            if (streaming) {
                // 先停流
                super.stop();
            }
            //  再是释放camera
            reconnectCamera();
            // reconnectCamera runs first, so a camera unlocked for MediaRecorder is taken back
            // before stopPreview and release.
            camera.stopPreview();
            try {
                camera.release();
            } catch (Exception e) {
                // 输出相应的错误信息，并重新初始化
                Log.e("VideoStream", e.getMessage() != null ? e.getMessage() : "unknown error");
            }
            // All three flags reset together, so the next openCamera starts from a locked camera
            // with no preview.
            camera = null;
            cameraUnlocked = false;
            previewStarted = false;
        }
    }

    /**
     * 重连camera，取回unlock后交出的控制权
     */
    protected void reconnectCamera() {
        // 如果camera之前已被unlock
        if (cameraUnlocked) {
            // A failed reconnect is ignored and the flag is cleared anyway, so callers never see
            // an error from this step.
            try {
                camera.reconnect();// 尝试重连
            } catch (Exception e) {
            }
            cameraUnlocked = false;// 重连后清除标志位
        }
    }

    /**
     * 解锁camera，交给MediaRecorder使用
     */
    protected void unlockCamera() {
        // 如果camera还没被unlock
        if (!cameraUnlocked) {
            try {
                camera.unlock();// 解锁camera
            } catch (Exception e) {
            }
            // cameraUnlocked is true after unlock and false after reconnect or reopen. Exceptions
            // are swallowed and the flag is set regardless.
            cameraUnlocked = true;// 标志位置为true
        }
    }

}
