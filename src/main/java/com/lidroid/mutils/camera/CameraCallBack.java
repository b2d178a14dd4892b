package com.lidroid.mutils.camera;

/**
 * 拍照或选图(并裁剪)完成后, 拿到图片文件的回调
 */
public interface CameraCallBack {
    /**
     * @param path 图片文件的绝对路径
     */
    void onCameraCallBack(String path);
}
