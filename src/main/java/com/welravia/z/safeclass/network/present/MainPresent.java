/*
 * Fetches app update info and downloads an installable package to external storage while reporting
 * progress. GetAppInfo hands the first entry of the returned list to the main view. download
 * enqueues a Retrofit call that carries the saved token as a header. When the HTTP status is a
 * success, it starts a new thread running FileDownloadRun. That runnable streams the body into a
 * fixed file under SD_FOLDER through writeResponseBodyToDisk. The DownloadApkListener may be null
 * and is checked before every use. HTTP failures reach it from the Retrofit callback, while start,
 * progress, finish and stream errors reach it from the worker thread.
 */
package com.welravia.z.safeclass.network.present;

import android.os.Environment;
import android.util.Log;

import com.welravia.z.safeclass.App;
import com.welravia.z.safeclass.listener.DownloadApkListener;
import com.welravia.z.safeclass.network.Constant;
import com.welravia.z.safeclass.network.entity.AppInfoEntity;
import com.welravia.z.safeclass.network.view.IMainView;
import com.welravia.z.safeclass.ui.base.BasePresenter;
import com.welravia.z.safeclass.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;

public class MainPresent extends BasePresenter<IMainView> {
    private static final String TAG = "download";
    /**
     * The path is computed once, when the class loads, from the external storage root plus a fixed
     * subfolder name; nothing here creates that folder.
     */
    public static final String SD_FOLDER = Environment.getExternalStorageDirectory() + "/SafeClass";


    public MainPresent(IMainView mView) {
        super(mView);
    }

    public void GetAppInfo() {
        // A fixed client name is the only argument of this request.
        addSubscription(mApiService.GetAppInfo("Android客户端"), new Subscriber<AppInfoEntity>() {


            @Override
            public void onCompleted() {

            }

            // Transport errors are dropped, so the view gets no callback when this request fails.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(AppInfoEntity appInfoEntity) {
                if (appInfoEntity.getCode() == Constant.RequestSuccess) {
                    try {
                       // Only the first list element is used. An empty list throws
                       // IndexOutOfBoundsException, which the catch below logs without telling the
                       // view.
                       if(appInfoEntity.getData()!=null){
                           mView.onSuccess(appInfoEntity.getData().get(0));
                       }
                    }catch (Exception e){
                        Log.e("MainPresent:error",e.getMessage());
                    }
                }
            }
        });
    }

    public void download(String url, DownloadApkListener downloadApkListener) {

        Map<String, String> headers = new HashMap<String, String>();
        // The token is read from preferences on every call, so a token saved after an earlier
        // download is used by the next one.
        headers.put("token",  PrefUtils.getString(App.getmContext(), "token", ""));
        Call<ResponseBody> call = mApiService.downloadFileUrl(headers, url);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {

                    Log.d(TAG, "server contacted and has file");

                    // The body is copied on a new plain thread, so the blocking read-and-write
                    // loop does not run on the callback thread.
                    new Thread(new FileDownloadRun(response, downloadApkListener)).start();

                } else {

                    Log.d(TAG, "server contact failed");
                    if (downloadApkListener != null) {
                        // A non-success status gives the listener the HTTP reason phrase; the "" +
                        // turns a null phrase into the text "null".
                        downloadApkListener.onError("" + response.message());
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.e(TAG, "error");
                if (downloadApkListener != null) {
                    downloadApkListener.onError("" + t.getMessage());
                }

            }

        });
    }

    /**
     * Streams the body into the fixed package file, replacing any earlier copy, and returns true
     * once the whole stream has been written. onStart fires before the file is touched, and
     * onFinish receives the file path. An IOException during the copy goes to onError and yields
     * false. An IOException thrown while closing the streams is caught by the outer handler and
     * also yields false, with no listener call.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, DownloadApkListener downloadApkListener) {
        if (downloadApkListener != null) {
            downloadApkListener.onStart();
        }
        try {

            File file = new File(MainPresent.SD_FOLDER + File.separator + "保险早课.apk");

            Log.e(TAG, "writeResponseBodyToDisk() file=" + file.getPath());

            if (file.exists()) {

                // The result of delete is not checked; FileOutputStream below truncates an
                // existing file in any case.
                file.delete();

            }

            InputStream inputStream = null;

            OutputStream outputStream = null;

            try {

                byte[] buffer = new byte[4096];

                // contentLength is -1 when the server sends no length. The fileSize > 0 check
                // below then skips progress reports instead of dividing by zero or a negative
                // number.
                long fileSize = body.contentLength();

                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();

                outputStream = new FileOutputStream(file);

                while (true) {

                    int read = inputStream.read(buffer);

                    if (read == -1) {

                        break;

                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;
                    if (downloadApkListener != null && fileSize > 0) {
                        // Multiplying before dividing keeps integer precision, and long arithmetic
                        // avoids overflow on large files: 3000 of 12000 bytes gives 3000*100/12000
                        // = 25.
                        int progress = (int) (fileSizeDownloaded * 100 / fileSize);
                        downloadApkListener.onProgress(progress);
                    }
                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);

                }

                if (downloadApkListener != null) {
                    downloadApkListener.onFinish(file.getPath());
                }

                outputStream.flush();

                return true;

            } catch (IOException e) {
                if (downloadApkListener != null) {
                    downloadApkListener.onError("" + e.getMessage());
                }
                return false;

            } finally {

                if (inputStream != null) {

                    inputStream.close();

                }

                if (outputStream != null) {

                    outputStream.close();

                }

            }

        } catch (IOException e) {

            return false;

        }

    }

    /**
     * Carries the response and the listener into the worker thread. Being an inner class, it can
     * call the enclosing presenter's private writeResponseBodyToDisk, and it ignores the returned
     * boolean.
     */
    public class FileDownloadRun implements Runnable {
        Response<ResponseBody> mResponseBody;
        DownloadApkListener mDownloadApkListener;

        public FileDownloadRun(Response<ResponseBody> responseBody, DownloadApkListener downloadApkListener) {
            mResponseBody = responseBody;
            mDownloadApkListener = downloadApkListener;
        }

        @Override
        public void run() {

            // Retrofit sets body() for successful responses, and this runnable is only started
            // after isSuccessful returned true.
            writeResponseBodyToDisk(mResponseBody.body(), mDownloadApkListener);

        }

    }
}
