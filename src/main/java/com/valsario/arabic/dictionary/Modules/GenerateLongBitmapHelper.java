package com.valsario.arabic.dictionary.Modules;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

/**
 * Draws the whole content of a ScrollView, beyond what is on screen, into one bitmap over a
 * background colour, for sharing as an image.
 */
public class GenerateLongBitmapHelper {

    /** bgColor as "#RRGGBB". Returns null when the view has nothing to draw. */
    public static Bitmap getBitmapByScrollView(ScrollView scrollView, String bgColor) {
        if (scrollView == null || scrollView.getChildCount() == 0) {
            return null;
        }
        View child = scrollView.getChildAt(0);
        if (child.getWidth() == 0) {
            // Not laid out yet (e.g. inflated for sharing only): lay it out at screen width.
            int width = ScreenUtils.getScreenWidth(scrollView.getContext());
            scrollView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            scrollView.layout(0, 0, scrollView.getMeasuredWidth(), scrollView.getMeasuredHeight());
        }
        int width = child.getWidth();
        int height = child.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor(bgColor));
        child.draw(canvas);
        return bitmap;
    }
}
