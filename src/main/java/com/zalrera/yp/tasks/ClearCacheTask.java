/*
 * Clears the user image cache and, unless the camera is active, resets the temporary camera photo
 * state kept in static fields of Directory and CameraUtil. It is a plain Runnable, so the caller
 * picks the thread it runs on.
 */
package com.zalrera.yp.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.yp.Directory;
import com.zalrera.yp.utils.CameraUtil;
import com.zalrera.yp.utils.UserUtils;

import utilities.log.Dlog;

public class ClearCacheTask implements Runnable {

    private final Context mCtx;

    public ClearCacheTask(Context context) {
        mCtx = context;
    }

    @Override
    public void run() {
        //clear up the user image cache and camera
        UserUtils.clearUserImageCache(mCtx);
        if (!CameraUtil.isActive) {
            // A pending temp path is handed to CameraUtil if it holds none, before Directory's
            // copy is cleared, so clear(true) runs with that path set.
            if (!TextUtils.isEmpty(Directory.TEMP_FILE_PATH) && TextUtils.isEmpty(CameraUtil.mCurrentPhotoPath)) {
                CameraUtil.mCurrentPhotoPath = Directory.TEMP_FILE_PATH;
            }
            Directory.TEMP_FILE_PATH = null;
            CameraUtil.clear(true);
        }

        Dlog.d("ClearCacheTask", "cleared " + CameraUtil.isActive);
    }
}
