package com.zalrera.yp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrera.movies.utils.Utils;
import com.zalrera.yp.storage.AlbumStorageDirFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import utilities.log.Dlog;

/**
 * Gets the user's profile photo from the camera (request 100) or the gallery (request 200), then
 * passes it through the device's crop screen (request 3) when there is one. The host activity's
 * onActivityResult hands each result to the matching handle method. Photo files live in the app's
 * own pictures folder and are shared with the camera and crop apps through the FileProvider under
 * AUTHORITY. The chosen photo's path is kept in mCurrentPhotoPath and shown in the ImageView given
 * to setUp.
 */
public class CameraUtil {

    /**
     * Authority of the FileProvider declared in the manifest (paths in res/xml/camera_paths.xml).
     */
    public static final String AUTHORITY = "com.zalrera.wny.fileprovider";

    public static final int REQUEST_TAKE_PHOTO = 100;
    public static final int REQUEST_GRAB_PHOTO = 200;
    public static final int REQUEST_CROP = 3;

    private static final String CLASS_NAME = CameraUtil.class.getSimpleName();
    private static final String ALBUM_NAME = "profile";
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private static final String CROP_ACTION = "com.android.camera.action.CROP";
    private static final int CROP_SIZE = 600;
    private static final String PHOTO_ERROR = "Sorry, the photo could not be used. Please try again.";

    /**
     * True from a camera or gallery request until the photo is discarded or the state is cleared.
     * ClearCacheTask leaves the photo files alone while it is set.
     */
    public static boolean isActive = false;

    /**
     * Path of the chosen photo, or null when there is none.
     */
    public static String mCurrentPhotoPath;

    private static Activity mActivity;
    private static ImageView mImageView;
    private static AlbumStorageDirFactory mAlbumStorageDirFactory;

    /**
     * The photo being taken or picked, until it is accepted or discarded.
     */
    private static String mPendingPhotoPath;

    /**
     * The file the crop screen writes to.
     */
    private static String mCropPhotoPath;

    /**
     * Sets the activity that starts the requests and receives their results, and the view that
     * shows the photo.
     */
    public static void setUp(Activity activity, ImageView imageView) {
        mActivity = activity;
        mImageView = imageView;

        if (mAlbumStorageDirFactory == null && activity != null) {
            final Context appContext = activity.getApplicationContext();
            mAlbumStorageDirFactory = new AlbumStorageDirFactory() {

                @Override
                public File getAlbumStorageDir(String albumName) {
                    File base = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    if (base == null) {
                        base = new File(appContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
                    }
                    return new File(base, albumName);
                }
            };
        }
    }

    /**
     * Forgets the photo and resets isActive. With deleteFile the photo files are deleted too.
     */
    public static void clear(boolean deleteFile) {
        if (deleteFile) {
            deleteFile(mCurrentPhotoPath);
            deleteFile(mPendingPhotoPath);
            deleteFile(mCropPhotoPath);
        }
        mCurrentPhotoPath = null;
        mPendingPhotoPath = null;
        mCropPhotoPath = null;
        isActive = false;
    }

    /**
     * Opens the camera app, which writes the photo into a new file.
     */
    public static void dispatchTakePictureIntent() {
        try {
            File f = createImageFile();
            mPendingPhotoPath = f.getAbsolutePath();

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = FileProvider.getUriForFile(mActivity, AUTHORITY, f);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            takePictureIntent.setClipData(ClipData.newRawUri("", uri));
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            isActive = true;
            mActivity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException | ActivityNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            showError();
            handleDiscard();
        }
    }

    /**
     * Opens the gallery to pick a photo.
     */
    public static void dispatchGrabPhotoIntent() {
        Intent grabPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        grabPhotoIntent.setType("image/*");
        try {
            isActive = true;
            mActivity.startActivityForResult(grabPhotoIntent, REQUEST_GRAB_PHOTO);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showError();
            handleDiscard();
        }
    }

    /**
     * The camera has written the photo: it goes on to the crop screen.
     */
    public static void handleBigCameraPhoto() {
        if (TextUtils.isEmpty(mPendingPhotoPath)) {
            return;
        }
        performCrop();
    }

    /**
     * Copies the photo picked in the gallery into a new file, then sends it on to the crop screen.
     */
    public static void handleGrabPhoto(Intent data) {
        if (data == null || data.getData() == null) {
            handleDiscard();
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            File f = createImageFile();
            mPendingPhotoPath = f.getAbsolutePath();

            in = mActivity.getContentResolver().openInputStream(data.getData());
            if (in == null) {
                throw new IOException("No content for " + data.getData());
            }
            out = new FileOutputStream(f);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            showError();
            handleDiscard();
            return;
        } finally {
            Utils.closeQuietly(in);
            Utils.closeQuietly(out);
        }
        performCrop();
    }

    /**
     * The crop screen is done: its file becomes the chosen photo. A crop app that hands back a
     * bitmap instead has it written to that file; one that gives neither leaves the photo uncropped.
     */
    public static void handleCrop(Intent data) {
        File cropped = TextUtils.isEmpty(mCropPhotoPath) ? null : new File(mCropPhotoPath);

        if (cropped != null && cropped.length() == 0 && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(cropped);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Utils.closeQuietly(out);
            }
        }

        if (cropped != null && cropped.length() > 0) {
            deleteFile(mPendingPhotoPath);
            mPendingPhotoPath = mCropPhotoPath;
        } else {
            deleteFile(mCropPhotoPath);
        }
        mCropPhotoPath = null;
        acceptPendingPhoto();
    }

    /**
     * The request was cancelled: the files made for it are deleted and the photo chosen before, if
     * any, stays.
     */
    public static void handleDiscard() {
        deleteFile(mPendingPhotoPath);
        deleteFile(mCropPhotoPath);
        mPendingPhotoPath = null;
        mCropPhotoPath = null;
        isActive = false;
    }

    /**
     * Shows the chosen photo in the view given to setUp, scaled down to about the view's size.
     */
    public static void setPic() {
        if (mImageView == null || TextUtils.isEmpty(mCurrentPhotoPath)) {
            return;
        }

        int targetW = mImageView.getWidth();
        int targetH = mImageView.getHeight();
        if (targetW <= 0 || targetH <= 0) {
            targetW = CROP_SIZE;
            targetH = CROP_SIZE;
        }

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        int scaleFactor = Math.min(bmOptions.outWidth / targetW, bmOptions.outHeight / targetH);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = Math.max(1, scaleFactor);

        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        } else {
            Dlog.d(CLASS_NAME, "could not decode " + mCurrentPhotoPath);
        }
    }

    /**
     * Starts the crop screen on the pending photo. Without a crop app the photo is taken as it is.
     */
    private static void performCrop() {
        Intent cropIntent = new Intent(CROP_ACTION);
        try {
            File cropFile = createImageFile();
            Uri source = FileProvider.getUriForFile(mActivity, AUTHORITY, new File(mPendingPhotoPath));
            Uri output = FileProvider.getUriForFile(mActivity, AUTHORITY, cropFile);

            cropIntent.setDataAndType(source, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", CROP_SIZE);
            cropIntent.putExtra("outputY", CROP_SIZE);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            cropIntent.setClipData(ClipData.newRawUri("", output));
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (cropIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                mCropPhotoPath = cropFile.getAbsolutePath();
                mActivity.startActivityForResult(cropIntent, REQUEST_CROP);
                return;
            }
            deleteFile(cropFile.getAbsolutePath());
        } catch (IOException | ActivityNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            deleteFile(mCropPhotoPath);
            mCropPhotoPath = null;
        }
        acceptPendingPhoto();
    }

    /**
     * The pending photo becomes the chosen one and is shown.
     */
    private static void acceptPendingPhoto() {
        if (TextUtils.isEmpty(mPendingPhotoPath)) {
            return;
        }
        mCurrentPhotoPath = mPendingPhotoPath;
        mPendingPhotoPath = null;
        setPic();
    }

    private static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File albumDir = mAlbumStorageDirFactory.getAlbumStorageDir(ALBUM_NAME);
        if (!albumDir.isDirectory() && !albumDir.mkdirs()) {
            throw new IOException("Could not create " + albumDir);
        }
        return File.createTempFile(JPEG_FILE_PREFIX + timeStamp + "_", JPEG_FILE_SUFFIX, albumDir);
    }

    private static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists() && !f.delete()) {
                Dlog.d(CLASS_NAME, "could not delete " + path);
            }
        }
    }

    private static void showError() {
        if (mActivity != null) {
            Toast.makeText(mActivity, PHOTO_ERROR, Toast.LENGTH_SHORT).show();
        }
    }
}
