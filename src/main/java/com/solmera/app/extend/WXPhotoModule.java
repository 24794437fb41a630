/*
 * Lets a Weex page capture or choose images and collect them with a token and path into a z
 * parameter object. uploadImage(Object) must be called first: it creates fileList, reads url,
 * maxCount, allowCrop and the header path and token from its JSON argument, stores the token and
 * shows a bottom sheet. The sheet's buttons call takePhoto or pickPhoto, which create tempFile.
 * Results return to onActivityResult as request codes 1, 2 and 3, marked in the code as camera,
 * album and crop; these refill fileList and call the private uploadImage, which fills z and shows
 * a progress dialog.
 */
package com.solmera.app.extend;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.e.a.a.z;
import com.valsario.arabic.dictionary.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.mireno.android.utils.TXImageCompressor;
import com.mireno.android.utils.k;
import com.solmera.app.c.g;
import com.solmera.app.c.h;
import com.solmera.app.c.i;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXPhotoModule extends WXModule implements View.OnClickListener {

    /**
     * Null until uploadImage(Object) runs, so a result arriving before that call would throw on
     * clear().
     */
    private List<File> fileList;
    private File tempFile;
    private Uri tempUri;
    /**
     * Overwritten from the "maxCount" JSON key; pickPhoto treats 1 as single selection.
     */
    private int maxCount = 1;
    private boolean allowCrop;
    private String url;
    private String path;
    private ProgressDialog progressDialog;
    private Dialog dialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //拍照
                case 1:
                    // With cropping on, tempUri and tempFile go to h.a and nothing is added to
                    // fileList here; otherwise the capture is processed and sent on at once.
                    if (allowCrop) {
                        h.a(mWXSDKInstance.getContext(), tempUri, tempFile);
                    } else {

                        // The capture path goes to TXImageCompressor with 720, 1080 and 300, and
                        // tempFile is replaced by the returned path, so the list holds that file
                        // rather than the raw capture.
                        String filePath = TXImageCompressor.a(mWXSDKInstance.getContext()).a(
                                tempFile.getPath(),
                                720,
                                1080,
                                300
                        );
                        tempFile = new File(filePath);



                        fileList.clear();
                        fileList.add(tempFile);

                        uploadImage();
                    }
                    break;
                //相册选择
                case 2:
                    if(data != null){
                        Uri imageUri = data.getData();
                        // Cropping needs a data Uri; a result carrying only the "select_result"
                        // list takes the else branch even when allowCrop is true.
                        if (imageUri != null && allowCrop) {
                            h.a(mWXSDKInstance.getContext(), imageUri, tempFile);
                        }else{
                            ArrayList<String> images = data.getStringArrayListExtra("select_result");
                            // A missing or empty list ends here, leaving fileList unchanged and
                            // calling nothing.
                            if(images != null && images.size()>0){

                                List<File> list = new ArrayList<>();
                                for (String image : images) {
                                    i.a(new Exception(), "image : " + image);
                                    list.add(new File(image));
                                }
                                fileList.clear();
                                fileList.addAll(list);

                                uploadImage();
                            }
                        }
                    }
                    break;
                //裁剪
                case 3:
                    // Code 3 reads nothing from the intent; it sends tempFile, the same file
                    // passed to h.a in the crop branches.
                    fileList.clear();
                    fileList.add(tempFile);
                    uploadImage();
                    break;
            }
        }
    }

    @JSMethod
    @Override
    public void addEventListener(String eventName, String callback, Map<String, Object> options) {
        super.addEventListener(eventName, callback, options);
        i.a(new Exception(), "eventName : "+eventName+", callback : "+callback+", options : "+options);

    }


    @JSMethod(uiThread = true)
    public void takePhoto(){
        // Each call makes a fresh tempFile from g.h, "temp" and "jpg", and keeps the Uri from h.a
        // for the crop step of code 1.
        tempFile = com.mireno.android.utils.e_2.a(g.h, "temp", "jpg");
        tempUri = h.a(mWXSDKInstance.getContext(), tempFile);

    }

    @JSMethod(uiThread = true)
    public void pickPhoto(){
        tempFile = com.mireno.android.utils.e_2.a(g.h, "temp", "jpg");
        // Single-select with cropping calls h.a with the context alone; otherwise maxCount==1 and
        // maxCount are passed, so maxCount 3 gives false and 3.
        if(allowCrop && maxCount==1){
            h.a(mWXSDKInstance.getContext());
        }else{
            h.a((Activity) mWXSDKInstance.getContext(), maxCount==1, maxCount);
        }
    }

    private void uploadImage() {
        i.a(new Exception(), "url : "+url+", path : "+path+", file : "+tempFile);

        // The token is read back from storage under "token", where uploadImage(Object) wrote it,
        // with "" when absent.
        z params = new z();
        params.a("token", k.a().a("token", ""));
        params.a("path", path);

        // One file goes under "file"; several go under "file[0]", "file[1]" and so on; an empty
        // list adds none. A FileNotFoundException is printed and only that entry is skipped.
        if (fileList.size() == 1) {
            try {
                params.a("file", fileList.get(0));
                i.a(new Exception(), "file : "+fileList.get(0));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            for (int index=0; index<fileList.size(); ++index) {
                try {
                    params.a("file["+index+"]", fileList.get(index));
                    i.a(new Exception(), "file["+index+"] = "+fileList.get(index));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        showLoading();
    }

    @JSMethod(uiThread = true)
    public void uploadImage(Object jsonObject){

        if (tempFile != null) {
            tempFile = com.mireno.android.utils.e_2.a(g.h, "temp", "jpg");
        }
        if (fileList == null) {
            fileList = new ArrayList<>();
        }

        i.a(new Exception(), "param : "+jsonObject);

        // The argument's toString() is parsed as JSON, and "header" must be present because path
        // and token both come from it.
        com.alibaba.a.e_2 data = com.alibaba.a.a_2.b(jsonObject.toString());

        url = data.w("url");
        maxCount = data.n("maxCount");
        allowCrop = data.h("allowCrop");
        path = data.d("header").w("path");
        String token = data.d("header").w("token");

        k.a().b("token", token);
        i.a(new Exception(), "url : "+url+", maxCount : "+maxCount+", allowCrop : "+allowCrop);
        i.a(new Exception(), "path : "+path);

        showDialog();
    }

    public void showLoading(){
        // The progress dialog is created once, and it is shown only if hidden, so repeated calls
        // don't stack it.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(mWXSDKInstance.getContext());
        }
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    public void hideLoading(){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.hide();
        }
    }

    private void showDialog(){
        // The sheet is built once with this module listening on its three entries; later calls
        // only show it again.
        if(dialog == null){
            dialog = new Dialog(mWXSDKInstance.getContext(), R.style.ActionSheetDialogStyle);
            //填充对话框的布局
            View inflate = LayoutInflater.from(mWXSDKInstance.getContext()).inflate(R.layout.bottom_image_select_dialog, null);
            //初始化控件
            inflate.findViewById(R.id.txtTakePhone).setOnClickListener(this);
            inflate.findViewById(R.id.txtAlbum).setOnClickListener(this);
            inflate.findViewById(R.id.txtCancel).setOnClickListener(this);
            //将布局设置给Dialog
            dialog.setContentView(inflate);
            //获取当前Activity所在的窗体
            Window dialogWindow = dialog.getWindow();
            //设置Dialog从窗体底部弹出
            dialogWindow.setGravity(Gravity.BOTTOM);
            //获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 0;//设置Dialog距离底部的距离
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }

        dialog.show();

    }

    private void hideDialog(){
        if(dialog!=null && dialog.isShowing()){
            dialog.hide();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtTakePhone:
                takePhoto();
                hideDialog();
                break;
            case R.id.txtAlbum:
                pickPhoto();
                hideDialog();
                break;
            case R.id.txtCancel:
                hideDialog();
                break;
        }
    }
}
