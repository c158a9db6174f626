package com.daldavan.shenzhenheadline.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.PhotoUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Base of the screens that add a picture: choosePhotoDialog offers the camera or the gallery, the
 * picture is cropped when aspectX and aspectY are both set, then compressed with Luban and handed
 * to the listener from getLubanCompressListener.
 */
public abstract class PhotoFragment extends BaseHandlerFragment {
    private static final int REQUEST_CAMERA = 0x301;
    private static final int REQUEST_GALLERY = 0x302;
    private static final int REQUEST_CROP = 0x303;

    /**
     * Crop aspect ratio; 0 on either side means the picture is not cropped.
     */
    protected int aspectX, aspectY;
    /**
     * Size of the cropped picture in px; 0 keeps the size the crop gives.
     */
    protected int output_X, output_Y;
    protected Dialog choosePhotoDialog;
    private Dialog progressDialog;
    private File cameraFile, cropFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        choosePhotoDialog = DialogUtils.createChoosePicDialog(getActivity());
        choosePhotoDialog.findViewById(R.id.tvGetPhoto).setOnClickListener(this);
        choosePhotoDialog.findViewById(R.id.tvChoosePic).setOnClickListener(this);
        progressDialog = DialogUtils.createProgressDialog(getActivity());
    }

    /**
     * Receives the compressed picture.
     */
    public abstract OnCompressListener getLubanCompressListener();

    public void showProgressDialog() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Upload flags are keyed by a picture's index, so when the picture at position has been taken
     * out of a list now count long, the flags after it shift down one.
     */
    protected static void removeUploadFlag(SparseBooleanArray flags, int position, int count) {
        for (int i = position; i < count; i++) {
            flags.put(i, flags.get(i + 1, false));
        }
        flags.delete(count);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetPhoto:
                choosePhotoDialog.dismiss();
                cameraFile = newPictureFile("camera");
                startForPicture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, PhotoUtils.getUriForFile(getActivity(), cameraFile))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
                break;
            case R.id.tvChoosePic:
                choosePhotoDialog.dismiss();
                startForPicture(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .setType("image/*"), REQUEST_GALLERY);
                break;
        }
    }

    private void startForPicture(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            ToastCtrl.getInstance().showToast(0, "无法打开相机或相册");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CAMERA:
                onPicture(cameraFile);
                break;
            case REQUEST_GALLERY:
                if (data != null && data.getData() != null) onPicture(copyToFile(data.getData()));
                break;
            case REQUEST_CROP:
                compress(cropFile);
                break;
        }
    }

    private void onPicture(File file) {
        if (file == null) return;
        if (aspectX > 0 && aspectY > 0 && crop(file)) return;
        compress(file);
    }

    /**
     * Starts the system crop; false when no crop screen is installed.
     */
    private boolean crop(File file) {
        cropFile = newPictureFile("crop");
        Uri output = PhotoUtils.getUriForFile(getActivity(), cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(PhotoUtils.getUriForFile(getActivity(), file), "image/*")
                .putExtra("crop", "true")
                .putExtra("aspectX", aspectX)
                .putExtra("aspectY", aspectY)
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .putExtra("outputFormat", "JPEG")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (output_X > 0 && output_Y > 0) {
            intent.putExtra("outputX", output_X).putExtra("outputY", output_Y);
        }
        // The clip data carries the write grant to the crop screen's output.
        intent.setClipData(ClipData.newRawUri("", output));
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) return false;
        startActivityForResult(intent, REQUEST_CROP);
        return true;
    }

    private void compress(File file) {
        Luban.with(getActivity()).load(file).setCompressListener(getLubanCompressListener()).launch();
    }

    /**
     * Copies a picked gallery picture into a file of its own, so it can be cropped and compressed.
     */
    private File copyToFile(Uri uri) {
        File file = newPictureFile("pick");
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            ToastCtrl.getInstance().showToast(0, "图片加载失败!");
            return null;
        }
    }

    private File newPictureFile(String prefix) {
        File dir = getActivity().getExternalCacheDir();
        if (dir == null) dir = getActivity().getCacheDir();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }
}
