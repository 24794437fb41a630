/*
 * Part of the replacement for the small HTTP client c.i.a (see c.i.a.HttpClient): what a request
 * reports, on the main thread. onStart comes before it is sent, uploadProgress once its body is
 * sent, then onSuccess for a 2xx reply, or onError for any other reply (with its status) or for no
 * reply at all (status -1).
 */
package c.i.a.c;

import c.i.a.j.Progress;
import c.i.a.j.Response;
import c.i.a.k.a.Request;

public interface HttpCallback {

    void onStart(Request<String, ? extends Request> request);

    void onSuccess(Response<String> response);

    void onError(Response<String> response);

    void uploadProgress(Progress progress);
}
