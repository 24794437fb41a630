/*
 * Compresses an image into a JPEG that fits a requested width, height and kilobyte limit, and
 * writes it to a folder on external storage under the source file's name. compress does the work
 * synchronously: it resolves a content URI to a file path, picks a sample size from the decoded
 * bounds, decodes and scales to the fitted size, rotates by the EXIF orientation, then lowers JPEG
 * quality in steps of 10 until the size limit is met. compressAsync and compressDefault run it in
 * an AsyncTask and report through the Callback held by the single shared instance.
 */
package com.mireno.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类, 包括采样率, 比率, 角度, 质量控制等.
 */
public class TXImageCompressor {
    /**
     * Created on first use by getInstance; it keeps the application context, not the caller's
     * context.
     */
    private static TXImageCompressor instance;
    /**
     * Defaults used by compressDefault: 720x1080 px and 1024 KB.
     */
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1080;
    private static final int MAX_SIZE_KB = 1024;
    private Context context;
    /**
     * One callback field serves every task; replacing it changes which callback running tasks
     * notify when they finish, because onPostExecute reads the field at that moment.
     */
    private Callback callback;

    /**
     * 单例模式
     */
    private TXImageCompressor(Context context) {
        this.context = context;
    }

    /**
     * 路径
     * @param contentUri
     * @return
     */
    private String resolvePath(String contentUri) {
        // For a content URI, returns the _data column of the first row of the resolver query. When
        // the query returns no cursor, the path part of the parsed URI is used, so a plain file
        // path comes back as it was.
        Uri uri = Uri.parse(contentUri);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex("_data"));
            } finally {
                // Closes the cursor once the column has been read, even if reading throws.
                cursor.close();
            }
        }
    }

    /**
     * 创建输出文件
     * @param imagePath
     * @return
     */
    private String createOutputFile(String imagePath){
        File imageFile = new File(imagePath);
        File outputDir = new File(Environment.getExternalStorageDirectory().getPath(), "TXImageCompressor/Images");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        // Sources that share a file name map to the same output path, so a later result overwrites
        // an earlier one.
        return outputDir.getAbsolutePath() + File.separator + imageFile.getName();
    }

    /**
     * 获取实例
     * @param context
     * @return
     */
    public static TXImageCompressor getInstance(Context context) {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from building two instances. Later calls ignore their context
        // argument.
        if (instance == null) {
            synchronized (TXImageCompressor.class) {
                if (instance == null) {
                    instance = new TXImageCompressor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 设置回调。
     * 该方法需要在调用压缩图片的方法{@link #compressAsync(String, int, int, int)}之前执行。
     * @param callback
     * @return
     */
    public TXImageCompressor setCallback(Callback callback) {
        this.callback = callback;
        // Returns this so that setCallback can be chained with a compress call.
        return this;
    }

    /**
     * 异步压缩图片
     * @param imagePath 图片路径
     * @param queryWidth 宽度，单位：像素(px)
     * @param queryHeight 高度，单位：像素(px)
     * @param querySize 最大限制图片大小，单位：KB
     */
    public void compressAsync(String imagePath, int queryWidth, int queryHeight, int querySize) {
        // The numbers travel as strings because the task's parameter type is String;
        // doInBackground parses them back.
        new CompressTask().execute(imagePath, queryWidth + "", queryHeight + "", querySize + "");
    }

    /**
     * 同步压缩图片
     * @param imagePath 图片路径
     * @return 压缩后的图片路径，如果压缩失败为空值(null)
     */
    public String compress(String imagePath, int queryWidth, int queryHeight, int querySize) {
        imagePath = resolvePath(imagePath);

        //预览像素
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);
        //压缩尺寸
        float srcWidth = options.outWidth;
        float srcHeight = options.outHeight;

        float dstWidth = queryWidth;
        float dstHeight = queryHeight;

        float srcRatio = srcWidth / srcHeight;
        float dstRatio = dstWidth / dstHeight;

        // An oversized source is fitted inside the box with its aspect ratio kept. For example,
        // 4000x3000 (ratio 1.33) into 720x1080 (ratio 0.67) takes the second branch and gives a
        // height of 720 / 1.33 = 540, so the target is 720x540. A source that already fits keeps
        // its own size.
        if (srcWidth > dstWidth || srcHeight > dstHeight) {
            if (srcRatio < dstRatio) {
                dstWidth = dstHeight * srcRatio;
            } else if (srcRatio > dstRatio) {
                dstHeight = dstWidth / srcRatio;
            }
        } else {
            dstWidth = srcWidth;
            dstHeight = srcHeight;
        }

        // The sample size keeps the full decode small. For 4000x3000 to 720x540 both ratios are
        // 5.56, which round to 6, and the decoder lowers that to a power of two, 4, giving
        // 1000x750 before scaling.
        options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = null;

        try {
            // If the decode runs out of memory, or the file can't be decoded, bitmap stays null
            // and the method returns null.
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            return null;
        }

        // createScaledBitmap may return the same object when the size already matches, so the
        // source is recycled only when a new bitmap was made.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) dstWidth, (int) dstHeight, true);
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }
        bitmap = scaledBitmap;

        ExifInterface exifInterface;
        try {
            // If the EXIF data can't be read, the whole compression returns null.
            exifInterface = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // A missing tag defaults to 0. Any value other than the three rotations, mirrored ones
        // included, leaves the matrix as identity.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        Matrix matrix = new Matrix();

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }

        // Applies the rotation; with 90 or 270 degrees the width and height swap, so 720x540 comes
        // out as 540x720.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        int size = baos.toByteArray().length;
        // Integer division sets the limit in whole kilobytes: with querySize 1024, a
        // 1,049,000-byte JPEG (1024 KB) passes. Quality goes 100, 90, 80 and so on. At 0 the loop
        // stops even if the data is still too large, and a querySize of 0 or below always drives
        // quality down to 0.
        while (size / 1024 > querySize) {
            baos.reset();
            quality -= 10;
            quality = Math.max(0, quality);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            size = baos.toByteArray().length;
            if (quality == 0) {
                break;
            }
        }

        // The bitmap can be recycled here because the final JPEG bytes are already held in baos.
        bitmap.recycle();
        String outputFilePath = createOutputFile(imagePath);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(outputFilePath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(baos.toByteArray());
            // flush pushes the buffered bytes into fos before the path is returned; the finally
            // block then closes fos, which the buffer wraps.
            bos.flush();
            return outputFilePath;
        } catch (FileNotFoundException e) {
            // Write failures are not logged and give the same null result as a failed decode.
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 计算采样大小
     * @param options
     * @param minWidth
     * @param minHeight
     * @return
     */
    private int calculateInSampleSize(BitmapFactory.Options options, float minWidth, float minHeight) {
        // Each ratio is rounded rather than floored, so 5.56 becomes 6, and the smaller of the two
        // is used. The result stays 1 when the source already fits. The min parameters are the
        // target size.
        final float width = options.outWidth;
        final float height = options.outHeight;
        int inSampleSize = 1;

        if (width > minWidth || height > minHeight) {
            final int widthRatio = Math.round(width / minWidth);
            final int heightRatio = Math.round(height / minHeight);
            inSampleSize = Math.min(widthRatio, heightRatio);
        }
        return inSampleSize;
    }

    /**
     * 压缩图片的回调
     */
    public interface Callback {
        /**
         * Called from onPreExecute, on the UI thread, before compression starts.
         */
        void onStart();
        /**
         * Called from onPostExecute on the UI thread; a failed result has a null output path.
         */
        void onFinish(CompressResult result);
    }

    /**
     * 图片压缩结果对象
     */
    public static class CompressResult implements Parcelable {
        public static final int STATUS_SUCCESS = 0;
        public static final int STATUS_FAILURE = 1;
        public static final Parcelable.Creator<CompressResult> CREATOR = new CompressResultCreator();
        /**
         * Starts as STATUS_SUCCESS; only a null output path in doInBackground changes it to
         * STATUS_FAILURE.
         */
        private int status = 0;
        private String sourcePath;
        private String outputPath;
        public CompressResult() {

        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getSourcePath() {
            return sourcePath;
        }

        public int getStatus() {
            return status;
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Writes status, source path, then output path; the Parcel constructor reads them in the
         * same order, so the two must change together.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.status);
            dest.writeString(this.sourcePath);
            dest.writeString(this.outputPath);
        }

        public String getOutputPath() {
            return outputPath;
        }

        public void setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        protected CompressResult(Parcel in) {
            this.status = in.readInt();
            this.sourcePath = in.readString();
            this.outputPath = in.readString();
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }
    }

    /**
     * 任务
     */
    private class CompressTask extends AsyncTask<String, Void, CompressResult> {

        @Override
        protected void onPreExecute() {
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        protected CompressResult doInBackground(String... params) {
            String imagePath = params[0];
            // Turns the string parameters from compressAsync or compressDefault back into numbers.
            int queryWidth = Integer.parseInt(params[1]);
            int queryHeight = Integer.parseInt(params[2]);
            int querySize = Integer.parseInt(params[3]);
            CompressResult compressResult = new CompressResult();
            String imageOutputPath = null;

            // Any exception from compress is caught and treated like a null path, which the check
            // below marks as a failure.
            try {
                imageOutputPath = compress(imagePath, queryWidth, queryHeight, querySize);
            } catch (Exception e) {

            }

            compressResult.setSourcePath(imagePath);
            compressResult.setOutputPath(imageOutputPath);

            if (imageOutputPath == null) {
                compressResult.setStatus(CompressResult.STATUS_FAILURE);
            }

            return compressResult;
        }


        @Override
        protected void onPostExecute(CompressResult compressResult) {
            if (callback != null) {
                callback.onFinish(compressResult);
            }
        }
    }

    /**
     * 使用默认参数异步压缩图片
     * @param imagePath 图片路径
     */
    public void compressDefault(String imagePath) {
        // Runs the same background task as compressAsync, with the class limits of 720x1080 px and
        // 1024 KB.
        new CompressTask().execute(imagePath, MAX_WIDTH + "", MAX_HEIGHT + "", MAX_SIZE_KB + "");
    }
}
