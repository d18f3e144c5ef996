package com.welravia.z.talklibrary.network.http;

/**
 * Result of an HttpClient request, called on the main thread.
 */
public class HttpCallback {

    public void onSuccess(String body) {
    }

    public void onFailure(int errCode, String body) {
    }
}
