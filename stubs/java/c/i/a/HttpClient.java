/*
 * Small working replacement for the app's small HTTP client (c.i.a.*, not served): requests are
 * built here and sent with OkHttp; the callback hears of them on the main thread.
 */
package c.i.a;

import c.i.a.k.PostRequest;

public final class HttpClient {

    private HttpClient() {
    }

    /** A POST to url; set it up, then execute it. */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
