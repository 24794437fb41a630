/*
 * Part of the replacement for the small HTTP client c.i.a (see c.i.a.HttpClient): how much of a
 * request body has been sent, in bytes.
 */
package c.i.a.j;

public class Progress {
    public final long currentSize;
    public final long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
