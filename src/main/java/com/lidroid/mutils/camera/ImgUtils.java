/*
 * Starts the camera or the gallery picker with startActivityForResult. When the page forwards the
 * result to onActivityResult, the chosen image becomes a new .jpg file in the cache folder, either
 * copied byte for byte or, when isCrop is set, cropped around the centre and scaled. A camera
 * result is only handled by the same instance that called openCamera, because the photo's file is
 * kept in cameraFile. The file's absolute path then goes to the CameraCallBack if one is set; a
 * read error is logged and the callback is skipped.
 */
package com.lidroid.mutils.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lidroid.mutils.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照 / 从相册选图, 需要时按裁剪参数裁剪, 再把图片文件交给 CameraCallBack.
 * 页面的 onActivityResult 要转给 {@link #onActivityResult(int, int, Intent)}.
 * 裁剪参数放在构造时给的 Intent 里: aspectX、aspectY(宽高比), outputX、outputY(输出尺寸, 像素).
 */
public class ImgUtils {

    /**
     * These request codes are how onActivityResult tells the two results apart; results with other
     * codes fall through without a uri.
     */
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_ALBUM = 102;

    private Activity activity;
    private boolean isCrop;
    private Intent cropParams;
    private CameraCallBack cameraCallBack;
    /**
     * 相机写入的照片文件
     */
    private File cameraFile;

    /**
     * @param activity   发起拍照/选图、接收结果的页面
     * @param isCrop     是否裁剪
     * @param cropParams 裁剪参数(aspectX、aspectY、outputX、outputY), 可为 null
     */
    public ImgUtils(Activity activity, boolean isCrop, Intent cropParams) {
        this.activity = activity;
        this.isCrop = isCrop;
        // A null Intent becomes an empty one, so every getIntExtra below returns its default 0.
        this.cropParams = cropParams == null ? new Intent() : cropParams;
    }

    public void setCameraCallBack(CameraCallBack cameraCallBack) {
        this.cameraCallBack = cameraCallBack;
    }

    /**
     * 拍照, 照片写到缓存目录的文件里
     */
    public void openCamera() {
        // Kept so that onActivityResult can find the photo; the camera writes to this file rather
        // than returning the image in data.
        cameraFile = newFile("camera");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 从相册选一张图片
     */
    public void openPhotoAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 处理拍照/选图的结果; 其它请求码和取消的结果不处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is dropped before any file is made.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = null;
        // For the camera, data is not read; the uri comes from the stored file. For the album, it
        // is the picked item's uri from the returned Intent.
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            uri = Uri.fromFile(cameraFile);
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            uri = data.getData();
        }
        if (uri == null) {
            return;
        }
        // The file name comes from the current time, so each result gets a new file with the
        // prefix crop or photo.
        File file = newFile(isCrop ? "crop" : "photo");
        try {
            if (isCrop) {
                crop(uri, file);
            } else {
                copy(uri, file);
            }
        } catch (IOException e) {
            Log.e("ImgUtils", "image not read: " + e.getMessage());
            return;
        }
        if (cameraCallBack != null) {
            cameraCallBack.onCameraCallBack(file.getAbsolutePath());
        }
    }

    /**
     * 按 aspectX:aspectY 从图片中间取最大的一块, 缩放到 outputX x outputY, 存成 JPEG
     */
    private void crop(Uri uri, File out) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        // 0 for either output size means no final scaling in the steps below.
        int outputX = cropParams.getIntExtra("outputX", 0);
        int outputY = cropParams.getIntExtra("outputY", 0);
        // 大图先按2的倍数缩小读入, 仍不小于输出尺寸
        options.inSampleSize = 1;
        // Example: a 4000x3000 source with 500x500 output goes to inSampleSize 2, then 4, and
        // stops because 3000 / 8 = 375 is under 500. The image is then decoded at about 1000x750.
        while (options.outWidth / (options.inSampleSize * 2) >= Math.max(outputX, 1)
                && options.outHeight / (options.inSampleSize * 2) >= Math.max(outputY, 1)) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap src = decode(uri, options);
        // decodeStream returns null for data it cannot decode, and that is reported as an
        // IOException so no callback fires.
        if (src == null) {
            throw new IOException("not an image: " + uri);
        }
        int aspectX = cropParams.getIntExtra("aspectX", 0);
        int aspectY = cropParams.getIntExtra("aspectY", 0);
        int w = src.getWidth();
        int h = src.getHeight();
        // Example: 1000x750 with aspect 1:1 gives 1000 * 1 > 750 * 1, so w becomes 750 and the
        // crop is 750x750.
        if (aspectX > 0 && aspectY > 0) {
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        // The offsets centre the crop; for the 750x750 example they are (1000 - 750) / 2 = 125 and
        // 0.
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        // Scaling happens only when both outputs are positive, and it stretches to exactly outputX
        // by outputY.
        if (outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        OutputStream os = new FileOutputStream(out);
        try {
            // JPEG at quality 90; the stream is closed in finally even if compress throws.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            os.close();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream is = open(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }

    private void copy(Uri uri, File out) throws IOException {
        InputStream is = open(uri);
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } finally {
            is.close();
            os.close();
        }
    }

    private InputStream open(Uri uri) throws IOException {
        // The camera's uri is a file uri and is opened as a plain file; other uris go through the
        // ContentResolver.
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream is = activity.getContentResolver().openInputStream(uri);
        // openInputStream can return null, and that is turned into an IOException like the other
        // read failures.
        if (is == null) {
            throw new IOException("no stream: " + uri);
        }
        return is;
    }

    private File newFile(String prefix) {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }
}
