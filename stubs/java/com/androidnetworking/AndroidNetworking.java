// Stand-in for Fast Android Networking's AndroidNetworking (com.amitshekhar.android:android-networking),
// written from the app's calls: the Application calls initialize(Context) once, then screens build
// requests with post(url) / get(url). Requests run on OkHttp 3 (see common.ANRequest).
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient client;

    private AndroidNetworking() {
    }

    /** Sets up the HTTP client every request uses. */
    public static void initialize(Context context) {
        if (client == null) client = new OkHttpClient();
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /** The client made by initialize; a request sent before initialize throws. */
    public static OkHttpClient getClient() {
        if (client == null) throw new IllegalStateException("AndroidNetworking.initialize(context) was not called");
        return client;
    }
}
