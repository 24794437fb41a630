/*
 * Shrinks images in two ways. One decodes a drawable resource with a power-of-two sample size,
 * chosen from its bounds and a target width and height. The other re-encodes a bitmap as JPEG at
 * falling quality until it fits a kilobyte limit, then decodes that JPEG into a new bitmap.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapCompressHelper {

    /**
     * outWidth and outHeight must come from a bounds-only decode. For 2000x1500 with a 400x300
     * target, the halves are 1000x750. The loop moves 1 to 2, since 1000>400 and 750>300, then 2
     * to 4, since 500>400 and 375>300. It stops at 4 because 250 is not above 400, giving 500x375.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth,
                                             int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // 根据目标宽高计算采样率(缩放比例)
        if (height >= reqHeight || width >= reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 采样率按2的倍数增大,直到一半宽高除以采样率不再都大于目标宽高
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {

                inSampleSize *= 2;
            }
        }

        System.out.println("inSampleSize : "+ inSampleSize);
        return inSampleSize;
    }

    /**
     * Re-encodes at quality 100, 90, and so on down to 0 while the size in whole kilobytes,
     * rounded down, exceeds maxKb. If quality 0 is still too large, that encoding is kept. The
     * result is a newly decoded JPEG, so any transparency is lost.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, long maxKb) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        while (baos.toByteArray().length / 1024 > maxKb && quality >= 0) {

            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(bais, null, null);
        return bitmap;
    }

    // 按目标宽高采样解码资源图片
    public static Bitmap decodeSampledBitmapFromResource(Resources res,
                                                         int resId,
                                                         int reqWidth,
                                                         int reqHeight) {

        // 只解析边界获得图片的宽高
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; its null
        // return is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // 计算采样率
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 按采样率解码图片
        options.inJustDecodeBounds = false;
        // The second decode uses the same options and now allocates pixels at the computed sample
        // size.
        return BitmapFactory.decodeResource(res, resId, options);
    }


}
