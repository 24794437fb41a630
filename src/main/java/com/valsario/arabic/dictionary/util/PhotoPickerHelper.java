package com.valsario.arabic.dictionary.util;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 *
 * Desc:图片选择器帮助类
 */
public class PhotoPickerHelper {

    /**
     * 单选照片
     * @param requestCode 处理结果需要用到的 请求码
     * @param needCrop 是否需要裁剪 true,裁剪， false不裁剪
     */
    public static void selectSinglePhoto(Activity activity, int requestCode, boolean needCrop) {
        // The camera entry is always offered and GIFs are excluded. When cropping is on, the crop
        // is locked to a square (1:1).
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isGif(false)
                .compress(true)
                .withAspectRatio(1, 1)
                .enableCrop(needCrop)
                .forResult(requestCode);
    }

    /**
     * 单选照片
     * @param requestCode 处理结果需要用到的 请求码
     * @param needCrop 是否需要裁剪 true,裁剪， false不裁剪
     * @param isCamera 是否需要拍照，true,需要。false,不需要
     */
    public static void selectSinglePhoto(Activity activity, int requestCode, boolean needCrop, boolean isCamera) {
        // Same as the three-argument form, except the camera entry is optional and the grid shows
        // three columns.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(isCamera)
                .isGif(false)
                .enableCrop(needCrop)
                .compress(true)
                .imageSpanCount(3)
                .withAspectRatio(1, 1)
                .forResult(requestCode);
    }


    /**
     * 单选照片
     * @param requestCode 处理结果需要用到的 请求码
     * @param needCrop 是否需要裁剪 true,裁剪， false不裁剪
     * @param isCamera 是否需要拍照，true,需要。false,不需要
     * @param cropWidth 裁剪时的宽比
     * @param cropHeight 裁剪时的高比
     */
    public static void selectSinglePhoto(Activity activity, int requestCode, boolean needCrop, boolean isCamera, int cropWidth, int cropHeight) {
        // Unlike the other single-select forms, the crop's aspect ratio comes from cropWidth and
        // cropHeight instead of 1:1.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(isCamera)
                .isGif(false)
                .compress(true)
                .enableCrop(needCrop)
                .withAspectRatio(cropWidth, cropHeight)
                .forResult(requestCode);
    }

    /**
     * 多选照片
     * @param requestCode 处理结果需要用到的 请求码
     * @param maxSelectNum 最大选择照片数量
     */
    public static void  selectMultiPhoto(Activity activity, int requestCode, int maxSelectNum) {
        // The camera entry is always offered, and maxSelectNum caps how many images can be picked.
        // The result comes back through onActivityResult under requestCode.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(true)
                .isGif(false)
                .compress(true)
                .maxSelectNum(maxSelectNum)
                .forResult(requestCode);
    }

    /**
     * 多选照片
     * @param requestCode 处理结果需要用到的 请求码
     * @param maxSelectNum 最大选择照片数量
     * @param isCamera 是否需要拍照，true,需要。false,不需要
     */
    public static void  selectMultiPhoto(Activity activity, int requestCode, int maxSelectNum, boolean isCamera) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(isCamera)
                .isGif(false)
                .compress(true)
                .maxSelectNum(maxSelectNum)
                .forResult(requestCode);
    }

    /**
     * 多选照片
     * @param requestCode 处理结果需要用到的 请求码
     * @param maxSelectNum 最大选择照片数量
     * @param alreadySelections 已经选中的照片
     */
    public static void  selectMultiPhoto(Activity activity, int requestCode, int maxSelectNum, boolean isCamera, List<LocalMedia> alreadySelections) {
        // alreadySelections is passed to selectionMedia so the picker opens with these items
        // marked.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .selectionMedia(alreadySelections)
                .isCamera(isCamera)
                .isGif(false)
                .maxSelectNum(maxSelectNum)
                .compress(true)
                .forResult(requestCode);
    }
}
