/*
 * Part of the replacement for the small HTTP client c.i.a (see c.i.a.HttpClient): what every
 * request has (url, tag, headers), and sending it with OkHttp. T is the body type the callback
 * gets, R the request's own type.
 */
package c.i.a.k.a;

import android.os.Handler;
import android.os.Looper;

import c.i.a.c.HttpCallback;
import c.i.a.j.Progress;
import c.i.a.j.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.BufferedSink;

public abstract class Request<T, R extends Request> {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

    protected Request(String url) {
        this.url = url;
        builder.url(url);
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        builder.tag(tag);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R header(String name, String value) {
        builder.header(name, value);
        return (R) this;
    }

    /** The body to send. */
    protected abstract RequestBody body();

    /** Sends the request; callback hears of it on the main thread. */
    @SuppressWarnings("unchecked")
    public void execute(HttpCallback callback) {
        callback.onStart((Request<String, ? extends Request>) this);
        RequestBody body = body();
        RequestBody counted = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                body.writeTo(sink);
                long size = contentLength();
                MAIN.post(() -> callback.uploadProgress(new Progress(size, size)));
            }
        };
        CLIENT.newCall(builder.post(counted).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(new Response<>(-1, e.toString())));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                int code = response.code();
                String text = response.body().string();
                MAIN.post(() -> {
                    if (code >= 200 && code < 300) {
                        callback.onSuccess(new Response<>(code, text));
                    } else {
                        callback.onError(new Response<>(code, text));
                    }
                });
            }
        });
    }
}
