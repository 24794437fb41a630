/*
 * Small working replacement for SmartCropper's CropImageView (me.pqpo.smartcropperlib), whose edge
 * detection is native code that is not served. It shows the image with four crop points, the
 * image's corners (it finds no edges, whatever auto scan is set to, and shows no magnifier); a
 * finger drags the nearest point; crop() cuts the image to the quadrilateral of the points,
 * straightened to a rectangle.
 */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    /** Crop points in bitmap pixels: x, y of top-left, top-right, bottom-right, bottom-left. */
    private final float[] points = new float[8];
    private boolean dragLimit = true;
    private int dragging = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setColor(Color.parseColor("#FF8F00"));
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setAutoScanEnable(boolean enable) {
    }

    /** With the limit on, dragged points stay inside the image. */
    public void setDragLimit(boolean limit) {
        dragLimit = limit;
    }

    public void setShowMagnifier(boolean show) {
    }

    /** Shows bitmap, with the crop points on its corners. */
    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        int w = bitmap == null ? 0 : bitmap.getWidth();
        int h = bitmap == null ? 0 : bitmap.getHeight();
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        System.arraycopy(corners, 0, points, 0, 8);
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The image inside the crop points, as a rectangle as long and wide as their longer edges. */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        float w = Math.max(distance(0, 1), distance(3, 2));
        float h = Math.max(distance(0, 3), distance(1, 2));
        Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(w)), Math.max(1, Math.round(h)), Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(points, 0, new float[]{0, 0, w, 0, w, h, 0, h}, 0, 4);
        new Canvas(out).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private float distance(int a, int b) {
        return (float) Math.hypot(points[2 * a] - points[2 * b], points[2 * a + 1] - points[2 * b + 1]);
    }

    /** The points in view pixels. */
    private float[] viewPoints() {
        float[] out = new float[8];
        getImageMatrix().mapPoints(out, points);
        for (int i = 0; i < 8; i += 2) {
            out[i] += getPaddingLeft();
            out[i + 1] += getPaddingTop();
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float[] p = viewPoints();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * j], p[2 * j + 1], paint);
            canvas.drawCircle(p[2 * i], p[2 * i + 1], paint.getStrokeWidth() * 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = viewPoints();
                float best = 48 * getResources().getDisplayMetrics().density;
                dragging = -1;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(p[2 * i] - event.getX(), p[2 * i + 1] - event.getY());
                    if (d < best) {
                        best = d;
                        dragging = i;
                    }
                }
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) {
                    Matrix inverse = new Matrix();
                    getImageMatrix().invert(inverse);
                    float[] at = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
                    inverse.mapPoints(at);
                    if (dragLimit) {
                        at[0] = Math.max(0, Math.min(bitmap.getWidth(), at[0]));
                        at[1] = Math.max(0, Math.min(bitmap.getHeight(), at[1]));
                    }
                    points[2 * dragging] = at[0];
                    points[2 * dragging + 1] = at[1];
                    invalidate();
                }
                return true;
            default:
                dragging = -1;
                return true;
        }
    }
}
