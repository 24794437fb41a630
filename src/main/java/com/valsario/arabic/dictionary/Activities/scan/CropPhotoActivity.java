/*
 * Lets the user straighten and crop one photo, then sends the crop for text recognition and opens
 * the result screen. The photo path arrives as the "photo" extra; getBitmap decodes it scaled down
 * and rotated, and the toolbar buttons replace the crop view's image with transformed copies of
 * what it shows. The OK button first checks storage access, because doBitmap writes the crop to a
 * file in external storage; EasyPermissions routes the outcome of request 1 back to
 * onPermissionsGranted or onPermissionsDenied. doBitmap uploads the saved JPEG, turns the
 * recognized regions into two strings, stores them with a full-quality JPEG of the crop as a scan
 * history row, and hands everything to ScanResponseActivity.
 */
package com.valsario.arabic.dictionary.Activities.scan;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import c.i.a.HttpClient;
import c.i.a.c.HttpCallback;
import c.i.a.j.Progress;
import c.i.a.j.Response;
import c.i.a.k.PostRequest;
import c.i.a.k.a.Request;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.App.MyApp;
import com.valsario.arabic.dictionary.Beans.OcrBean;
import com.valsario.arabic.dictionary.Beans.ScanHistoryBean;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.util.Loading;
import com.valsario.arabic.dictionary.util.PhotoUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.smartcropperlib.view.CropImageView;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that the forwarding in
 * onRequestPermissionsResult can deliver grant and denial results back to this activity.
 */
public class CropPhotoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    private TextView tvOk;
    private CropImageView cropView;
    /**
     * Path of the source image, read from the "photo" extra; getBitmap decodes it again on every
     * call, which is how the reset button restores the untouched picture.
     */
    private String photo;
    private ImageView ivRotate, ivVer, ivHor, ivReset, ivBack;
    private int width, height;
    /**
     * Path of the upload file, set by saveBitmapFile inside doBitmap before the request starts;
     * the success handler stores it in the history row and passes it on as the "file" extra.
     */
    String path;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindActions() {
        super.bindActions();
        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });
        // Reloads the file from disk, dropping every rotation and other change applied since the
        // screen opened.
        ivReset.setOnClickListener(v -> {
            // 重置
            cropView.setImageToCrop(getBitmap());
        });
        ivRotate.setOnClickListener(v -> {
            // Each tap rotates the currently shown bitmap by -90 degrees, so the changes add up;
            // four taps bring it back to the starting orientation.
            cropView.setImageToCrop(PhotoUtil.rotateBitmap(cropView.getBitmap(), -90));
        });
        ivVer.setOnClickListener(v -> {
            // This button and the next both pass the current bitmap through PhotoUtil.jingxiang,
            // differing only in the second argument, 1 here and 0 below; the result becomes the
            // new image to crop.
            cropView.setImageToCrop(PhotoUtil.jingxiang(cropView.getBitmap(), 1));
        });
        ivHor.setOnClickListener(v -> {
            cropView.setImageToCrop(PhotoUtil.jingxiang(cropView.getBitmap(), 0));
        });
    }

    @Override
    public void connectLayouts(ViewGroup parent) {
        super.connectLayouts(parent);
        // The layout must be set before any findViewById below, and the crop view must be found
        // before it is configured and given its first image.
        setContentView(R.layout.activity_crop_photo);
        tvOk = findViewById(R.id.tv_ok);
        photo = getIntent().getStringExtra("photo");
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        cropView = findViewById(R.id.iv_crop);
        ivBack = findViewById(R.id.iv_back);
        ivReset = findViewById(R.id.iv_reset);
        ivRotate = findViewById(R.id.iv_rotate);
        ivHor = findViewById(R.id.iv_hor);
        ivVer = findViewById(R.id.iv_ver);
        // These three settings are applied before setImageToCrop so that the first image is
        // already shown with automatic scan, the drag limit and the magnifier turned off.
        cropView.setAutoScanEnable(false);
        cropView.setDragLimit(false);
        cropView.setShowMagnifier(false);
        cropView.setImageToCrop(getBitmap());
        tvOk.setOnClickListener(v -> {
            // From API 30 the check is for all-files access through
            // Environment.isExternalStorageManager; below that, read and write storage permissions
            // are checked. Both paths use request code 1, which onPermissionsGranted maps to
            // doBitmap, so a grant leads straight into recognition without a second tap.
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    doBitmap();
                } else {
                    EasyPermissions.requestPermissions(CropPhotoActivity.this,
                            "申请存储权限", 1,Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                }
            }else {
                if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    doBitmap();
                } else {
                    //申请权限
                    EasyPermissions.requestPermissions(CropPhotoActivity.this,
                            "申请存储权限", 1, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
    }

    /**
     * Decodes the photo in two passes: the first, with inJustDecodeBounds set, only fills outWidth
     * and outHeight so calculateSampleSize can pick a divisor; the second decodes the scaled-down
     * pixels. The bitmap is then rotated by the angle PhotoUtil.getBitmapDegree reports for the
     * file.
     */
    private Bitmap getBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options(); //获取缩放比例参数
        //开始读入图片，此时把options.inJustDecodeBounds设为true
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo, options);
        //设定缩放比例
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options);
        return PhotoUtil.rotateBitmap(BitmapFactory.decodeFile(photo, options), PhotoUtil.getBitmapDegree(photo));
    }

    /**
     * 计算inSampleSize
     */
    private int calculateSampleSize(BitmapFactory.Options options) {

        // Picks a whole-number divisor from the longer side against a 1000-pixel target, using
        // integer division. A 3000 x 4000 photo gives 4000 / 1000 = 4; a 1500 x 800 photo gives
        // 1500 / 1000 = 1, so it is decoded at full size. Images within 1000 x 1000, or whose
        // bounds could not be read, keep 1.
        int reqHeight = 1000;
        int reqWidth = 1000;
        // These locals shadow the height and width fields and hold the bounds from the first
        // decoding pass.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        /**
         * 如果图片的宽或者高大于我们的宽高，则等比缩放
         */
        if (height > reqHeight || width > reqWidth) {

            //计算出宽高是大于整体的宽高的返回最大的那个
            if (height > width) {
                inSampleSize = height / reqHeight;
            } else {
                inSampleSize = width / reqWidth;
            }

        }

        if (inSampleSize < 1) {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Request 1 is the storage request from the OK button, so a grant continues straight into
        // recognition.
        switch (requestCode) {
            case 1:
                doBitmap();
                break;
            default:
                break;
        }
    }

    /**
     * On any denial for request 1, this shows a toast and then opens the all-files access settings
     * screen for this package, or its details screen below API 30, which lacks the former.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case 1:
                ToastUtils.showToast(this,"权限申请失败",Toast.LENGTH_SHORT);
                Intent intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION : Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs only once storage access is confirmed, because saveBitmapFile writes to external
     * storage. The remaining recognition count is lowered by one before the request is sent,
     * whatever the request's outcome.
     */
    private void doBitmap() {
        //已经赋过权限了
        UserSettings.saveShibieTimes(CropPhotoActivity.this,
                UserSettings.getShibieTimes(CropPhotoActivity.this) - 1);
        MobclickAgent.onEvent(CropPhotoActivity.this, "tap_ocr");
        Loading.show(this,"识别中");
        // crop() returns the area inside the frame; this bitmap is saved for upload now and is
        // also captured by the callback, which stores it later at full quality.
        Bitmap bitmap = cropView.crop();
        List<File> files = new ArrayList<>();
        // Besides returning the file, this sets the path field that the success handler reads.
        File jpegFile = saveBitmapFile(bitmap);
        files.add(jpegFile);
        PostRequest postRequest = HttpClient.post("https://eastasia.api.cognitive.microsoft.com/vision/v1.0/ocr");
        postRequest.tag(this);
        postRequest.header("Content-Type","multipart/form-data");
        postRequest.header("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY");
        // Sent as a multipart form, with the JPEG under the field name "file".
        postRequest.isMultipart(true);
        postRequest.params("file", files);
        postRequest.execute(new HttpCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
            }

            @Override
            public void onError(Response<String> response) {
                // Network or server errors close the loading dialog and show the HTTP code; the
                // count lowered at the start is not restored.
                Loading.dismiss();
                ToastUtils.showToastShort(CropPhotoActivity.this, "识别失败 onError" + response.code());
            }

            @Override
            public void onSuccess(Response<String> response) {

                // Only status 200 is parsed; any other code closes the dialog and shows the code
                // in a toast.
                if (response.code() == 200) {
                    StringBuffer buffer1 = new StringBuffer();
                    StringBuffer buffer2 = new StringBuffer();
                    OcrBean bean = new Gson().fromJson(response.body(), OcrBean.class);
                    // A language code containing "ar" selects right-to-left handling. buffer1
                    // becomes the display text: within each region lines are joined by newlines,
                    // and each line's words are written last to first, each followed by a space,
                    // so words "a", "b", "c" give "c b a ". No newline is added between regions,
                    // because j restarts at 0 for each one.
                    if ((bean.getLanguage()).contains("ar")) {
                        // 阿拉伯语：每行的单词倒序拼接
                        for (int i = 0; i < bean.getRegions().size(); i++) {
                            for (int j = 0; j < bean.getRegions().get(i).getLines().size(); j++) {
                                if (j != 0) {
                                    buffer1.append("\n");
                                }
                                for (int k = bean.getRegions().get(i).getLines().get(j).getWords().size()-1; k >= 0; k--) {
                                    buffer1.append(bean.getRegions().get(i).getLines().get(j).getWords().get(k).getText());
                                    buffer1.append(" ");
                                }
                            }
                        }
                        // buffer2 collects every word in reading order with no line breaks; words
                        // are followed by a space unless the language code also contains "zh".
                        for (int i = 0; i < bean.getRegions().size(); i++) {
                            for (int j = 0; j < bean.getRegions().get(i).getLines().size(); j++) {
                                for (int k = 0; k < bean.getRegions().get(i).getLines().get(j).getWords().size(); k++) {
                                    if (!bean.getLanguage().contains("zh")) {
                                        buffer2.append(bean.getRegions().get(i).getLines().get(j).getWords().get(k).getText());
                                        buffer2.append(" ");
                                    }else {
                                        buffer2.append(bean.getRegions().get(i).getLines().get(j).getWords().get(k).getText());
                                    }
                                }
                            }
                        }
                    }else {
                        // For other languages both buffers keep the word order and only buffer1
                        // breaks lines within a region; codes containing "zh" join words without
                        // spaces, so "你" and "好" become "你好" in both buffers.
                        for (int i = 0; i < bean.getRegions().size(); i++) {
                            for (int j = 0; j < bean.getRegions().get(i).getLines().size(); j++) {
                                if (j != 0) {
                                    buffer1.append("\n");
                                }
                                for (int k = 0; k < bean.getRegions().get(i).getLines().get(j).getWords().size(); k++) {
                                    if (bean.getLanguage().contains("zh")) {
                                        buffer1.append(bean.getRegions().get(i).getLines().get(j).getWords().get(k).getText());
                                        buffer2.append(bean.getRegions().get(i).getLines().get(j).getWords().get(k).getText());
                                    }else {
                                        buffer1.append(bean.getRegions().get(i).getLines().get(j).getWords().get(k).getText());
                                        buffer1.append(" ");
                                        buffer2.append(bean.getRegions().get(i).getLines().get(j).getWords().get(k).getText());
                                        buffer2.append(" ");
                                    }
                                }
                            }
                        }
                    }
                    // The history row keeps a quality-100 JPEG of the crop, while the uploaded
                    // file was written at quality 50.
                    byte[] cropJpeg = toByte(bitmap);
                    ScanHistoryBean scanHistoryBean = new ScanHistoryBean();
                    scanHistoryBean.setByteArray(cropJpeg);
                    scanHistoryBean.setPath(path);
                    scanHistoryBean.setYiWen("");
                    scanHistoryBean.setResult(buffer1.toString());
                    // The field named language receives buffer2, the plain word list, and code
                    // receives the detected language string.
                    scanHistoryBean.setLanguage(buffer2.toString());
                    scanHistoryBean.setCode(bean.getLanguage());
                    // save writes the row, and getKey then reads back its key so the result screen
                    // can refer to the same history entry through the "id" extra.
                    MyApp.getDaoInstant().getScanHistoryBeanDao().save(scanHistoryBean);
                    long id = MyApp.getDaoInstant().getScanHistoryBeanDao().getKey(scanHistoryBean);
                    Loading.dismiss();
                    startActivity(new Intent(CropPhotoActivity.this, ScanResponseActivity.class)
                            .putExtra("result", buffer1.toString())
                            .putExtra("language", buffer2.toString())
                            .putExtra("code", bean.getLanguage())
                            .putExtra("id", id)
                            .putExtra("yiWen", "")
                            .putExtra("file", path));
                    // Closing this screen means that going back from the result screen skips the
                    // crop step.
                    finish();
                } else {

                    Loading.dismiss();
                    ToastUtils.showToastShort(CropPhotoActivity.this, "识别失败 onSuccess" + response.code());
                }
            }

            @Override
            public void uploadProgress(Progress progress) {
            }
        });
    }

    //自定义压缩方法
    public byte[] toByte(Bitmap src ) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 把bt信息压缩写入到Byte数组输出流中
        src.compress(Bitmap.CompressFormat.JPEG ,100, baos );
        byte[] result = baos.toByteArray();
        try{
            baos.close();
        }catch (IOException e ){
            e.printStackTrace();
        }
        return result ;
    }

    /**
     * Compresses to JPEG at quality 50 and writes it to a new file in the external storage root,
     * named by the current time in milliseconds followed by "temp.jpg". The path field is set
     * before the write, and any exception is only printed, with the File still returned.
     */
    public File saveBitmapFile(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 把bt信息压缩写入到Byte数组输出流中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        path = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + "temp" + ".jpg";
        File file = new File(path);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            // 设置一个 bufferByte 用来存储data数据
            byte[] bufferByte = new byte[100 * 1024];
            // 设置每次读取字节长度
            int size = 0;
            // Copies the in-memory JPEG to the file in chunks of up to 100 KB until read returns
            // -1.
            while ((size = is.read(bufferByte)) != -1) {
                fos.write(bufferByte, 0, size);
            }
            // 关闭文件输出流
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.x = 0; //设置x坐标
        mLayoutParams.verticalMargin = 120;

        return file;
    }

}
