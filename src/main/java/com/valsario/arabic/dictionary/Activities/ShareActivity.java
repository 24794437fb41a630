/*
 * Score card screen: it shows the score passed in the intent and, 500 ms after creation or when
 * the share button is tapped, asks for storage permissions, renders the root view into a bitmap
 * and hands it to ShareHelper as share type 1. It depends on BaseActivity's hook order, since
 * connectLayouts sets the content view and finds txtScore before bindActions writes to it.
 */
package com.valsario.arabic.dictionary.Activities;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Interface.RequestPermissionCallBack;
import com.valsario.arabic.dictionary.Modules.ShareHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private TextView txtScore;

    /**
     * Renders the view into a PNG in the external storage root, named by the current time in epoch
     * milliseconds; if storage is not mounted an exception is thrown and caught, so no file is
     * written, and the drawing cache is released either way.
     */
    private void viewSaveToImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = loadBitmapFromView(view);
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                File file = new File(externalStorageDirectory, Calendar.getInstance().getTimeInMillis() + ".png");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                Log.e(new Exception().getClass().getSimpleName(), "file : " + file.getPath());
                // PNG is lossless, so the compressor ignores the quality value 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } else {
                throw new Exception("创建文件失败!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.destroyDrawingCache();
    }

    @Override
    public void bindActions() {
        super.bindActions();
        // A missing "score" extra shows 100.
        txtScore.setText(String.valueOf(getIntent().getIntExtra("score", 100)));
    }

    @Override
    public void connectLayouts(ViewGroup viewGroup) {
        // Set before the content view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.connectLayouts(viewGroup);
        setContentView(R.layout.activity_share);
        // Looked up after setContentView, which is what puts txtScore in the hierarchy.
        txtScore = findViewById(R.id.txtScore);
        findViewById(R.id.back_ib).setOnClickListener(this);
        findViewById(R.id.txtShare).setOnClickListener(this);
    }

    @Override
    public void initDatas() {
        super.initDatas();
        // The handler belongs to the main thread, so shareScore runs there; loadBitmapFromView
        // sizes its bitmap from the root view's current width and height, which stay zero until
        // the view is laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shareScore();
            }
        }, 500);
    }

    private void shareScore() {
        requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
            @Override
            public void denied() {
                ToastUtils.showToastLong(ShareActivity.this, "权限获取失败");
            }

            @Override
            public void granted() {
                // Runs synchronously inside requestPermissions when both permissions are already
                // held, otherwise after the user grants them.
                View rootView = findViewById(R.id.rootView);
                rootView.setDrawingCacheEnabled(true);
                rootView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                rootView.setDrawingCacheBackgroundColor(Color.WHITE);
                Bitmap bitmap = loadBitmapFromView(rootView);
                ShareHelper shareHelper = new ShareHelper(ShareActivity.this);
                shareHelper.setShareType(1);
                shareHelper.setShareImage(bitmap);
                shareHelper.share();
                rootView.destroyDrawingCache();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back finishes the activity; the share button reruns the permission and share flow, so
        // each tap builds a fresh bitmap.
        if (id != R.id.back_ib) {
            if (id == R.id.txtShare) {
                shareScore();
            }
        } else {
            finish();
        }
    }

    private Bitmap loadBitmapFromView(View view) {
        // ARGB_8888 takes 4 bytes per pixel, so a 1080×1920 view needs 8,294,400 bytes; filling it
        // white first makes transparent parts of the view come out white.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Lays the view out at the origin with its current size so it draws from the bitmap's
        // top-left corner.
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.draw(canvas);
        return bitmap;
    }
}
