// Stand-in for Fast Android Networking's OkHttpResponseListener: answer of ANRequest.getAsOkHttpResponse,
// called on the main thread with the OkHttp response (body already read into memory).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {
    void onResponse(Response response);

    void onError(ANError anError);
}
