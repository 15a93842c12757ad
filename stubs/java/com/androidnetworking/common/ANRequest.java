// Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest and its Post/Get
// builders, written from the app's calls. The call runs on OkHttp's own background threads; the
// listener is called on the Android main thread.
// getAsJSONObject: status < 400 with a JSON object body -> onResponse; status >= 400 -> onError
// (code = status, body = raw text, "responseFromServerError"); any other body -> onError(0, null,
// "parseError"); no answer -> onError(0, null, "connectionError").
// getAsOkHttpResponse: any HTTP answer -> onResponse; no answer -> onError(0, null, "connectionError").
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final Headers headers;
    private final RequestBody body; // null for GET
    private final Object tag;

    private ANRequest(Builder<?> builder) {
        url = builder.url;
        headers = builder.headers.build();
        body = builder.body();
        tag = builder.tag;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new Answer() {
            @Override
            public void answered(Response response, byte[] bytes) {
                String text = new String(bytes, StandardCharsets.UTF_8);
                if (response.code() >= 400) {
                    failed(new ANError(response.code(), text, ANError.RESPONSE_FROM_SERVER_ERROR, null));
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(text);
                    onMain(() -> listener.onResponse(json));
                } catch (JSONException e) {
                    failed(new ANError(0, null, ANError.PARSE_ERROR, e));
                }
            }

            @Override
            public void failed(final ANError error) {
                onMain(() -> listener.onError(error));
            }
        });
    }

    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        send(new Answer() {
            @Override
            public void answered(Response response, byte[] bytes) {
                ResponseBody kept = ResponseBody.create(response.body().contentType(), bytes);
                final Response copy = response.newBuilder().body(kept).build();
                onMain(() -> listener.onResponse(copy));
            }

            @Override
            public void failed(final ANError error) {
                onMain(() -> listener.onError(error));
            }
        });
    }

    private interface Answer {
        void answered(Response response, byte[] bytes);

        void failed(ANError error);
    }

    private void send(final Answer answer) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            answer.failed(new ANError(0, null, ANError.CONNECTION_ERROR, new IOException("Bad URL: " + url)));
            return;
        }
        Request request = new Request.Builder().url(httpUrl).headers(headers).tag(tag)
                .method(body == null ? "GET" : "POST", body).build();
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.failed(new ANError(0, null, ANError.CONNECTION_ERROR, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                byte[] bytes;
                try (ResponseBody responseBody = response.body()) {
                    bytes = responseBody.bytes();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                answer.answered(response, bytes);
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Common part of both builders; each setter returns the builder it was called on. */
    public abstract static class Builder<B extends Builder<B>> {
        final String url;
        final Headers.Builder headers = new Headers.Builder();
        Object tag;

        Builder(String url) {
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B addHeaders(String key, String value) {
            headers.add(key, value);
            return self();
        }

        public B setTag(Object tag) {
            this.tag = tag;
            return self();
        }

        /**
         * The priority is ignored in this stub. The library itself queues requests on an executor
         * that orders them by priority.
         */
        public B setPriority(Priority priority) {
            return self();
        }

        abstract RequestBody body();

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    /** POST: a JSON body if addJSONObjectBody was called, else a form body of the added parameters (empty when none). */
    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        private final FormBody.Builder form = new FormBody.Builder();
        private JSONObject json;

        public PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            json = jsonObject;
            return this;
        }

        @Override
        RequestBody body() {
            return json != null ? RequestBody.create(JSON, json.toString()) : form.build();
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        public GetRequestBuilder(String url) {
            super(url);
        }

        @Override
        RequestBody body() {
            return null;
        }
    }
}
