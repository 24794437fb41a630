/*
 * Makes QR code images with ZXing and shows them in an ImageView. showQrCode encodes the text into
 * a bit matrix of the requested size, paints set modules black and the rest white, and puts the
 * bitmap in the view. The private decoder runs the other way: it takes the view's current bitmap
 * through BitmapLuminanceSource, HybridBinarizer and QRCodeReader.
 */
package com.mireno.android.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 二维码识别与生成
 */
public class QrCodeUtils {

    /**
     * Reads the QR code from the bitmap the ImageView currently shows, with UTF-8 as the character
     * set hint.
     */
    private void decodeQrCode(ImageView iv) {
        //Bitmap,BitmapDrawable，ImageView 之间的转换
        Map<com.google.zxing.DecodeHintType, String> hints = new HashMap<>();
        hints.put(com.google.zxing.DecodeHintType.CHARACTER_SET, "utf-8"); //设置编码集

        // The cast requires the view to hold a BitmapDrawable; any other drawable throws
        // ClassCastException.
        Bitmap qrBitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();

        //首先创建亮度源
        BitmapLuminanceSource source = new BitmapLuminanceSource(qrBitmap);

        //然后创建二元位图对象
        com.google.zxing.BinaryBitmap bitmap = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));

        //最后创建一个阅读器并解码这幅图片
        com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader();
        try {
            // When no code is found, or its checksum or format is invalid, the exception is
            // printed and the method returns normally.
            reader.decode(bitmap, hints);
        } catch (com.google.zxing.NotFoundException e) {
            e.printStackTrace();
        } catch (com.google.zxing.ChecksumException e) {
            e.printStackTrace();
        } catch (com.google.zxing.FormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param url        图片内容
     * @param imageView  呈现的控件
     * @param widthPix
     * @param heightPix
     */
    public void showQrCode(String url, ImageView imageView, int widthPix, int heightPix) {
        try {
            // Null or empty text returns at once and leaves the ImageView as it was.
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }

            //配置参数
            Hashtable<com.google.zxing.EncodeHintType, Object> hints = new Hashtable<com.google.zxing.EncodeHintType, Object>();
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");

            //参数 URL 条码文本内容
            //参数条码格式 二维码传入
            //参数图片宽度
            //参数图片高度
            //参数配置参数
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(url, com.google.zxing.BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // One ARGB int per pixel in row-major order: pixel (x, y) goes to y * widthPix + x, so
            // x=3, y=2 in a 100-pixel-wide image lands at index 203.
            int[] pixels = new int[widthPix * heightPix];

            //循环插入像素点
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = Color.BLACK;
                    } else {
                        pixels[y * widthPix + x] = Color.WHITE;
                    }
                }
            }

            //生成位图
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            // The stride of widthPix matches the row-major layout filled above.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On an encoding failure the error is printed and the view keeps its previous image.
            e.printStackTrace();
        }
    }
}
