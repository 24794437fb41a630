/*
 * Part of the replacement for the small HTTP client c.i.a (see c.i.a.HttpClient): a reply's status
 * and body.
 */
package c.i.a.j;

public class Response<T> {
    private final int code;
    private final T body;

    public Response(int code, T body) {
        this.code = code;
        this.body = body;
    }

    /** The HTTP status, or -1 when no reply came. */
    public int code() {
        return code;
    }

    public T body() {
        return body;
    }
}
