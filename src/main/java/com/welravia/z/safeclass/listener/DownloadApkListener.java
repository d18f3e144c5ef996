/*
 * Callbacks reporting a download's start, total length, progress, saved path, or error message.
 */
package com.welravia.z.safeclass.listener;

/**
 * 下载apk回调
 */
public interface DownloadApkListener {

    void onStart();

    void setMax(int fileLength);

    void onProgress(int currentLength);

    void onFinish(String path);

    void onError(String message);
}
