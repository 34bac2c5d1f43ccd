/*
 * Downloads an image from the URL in params[0] on a background thread and decodes it into a
 * Bitmap. On the main thread it shows the image in the ImageView supplied through setIvPhoto.
 */
package com.zalrera.yp.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@Deprecated
class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {
    private ImageView ivPhoto;

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        // Missing params or an I/O failure leave bitmap null, and nothing is shown.
        if (params != null && params.length >= 1) {
            try {
                URL ImageUrl = new URL(params[0]);
                URLConnection conn = ImageUrl.openConnection();
                InputStream in = conn.getInputStream();
                // The inner finally closes the stream even when decoding throws.
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException ignored) {
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Null results and images 1 pixel or less in either dimension are skipped; the view is
        // made visible only when a bitmap is set.
        if (bitmap != null && bitmap.getHeight() > 1 &&
                bitmap.getWidth() > 1) {
            try {
                // setIvPhoto must be called before the task finishes; otherwise the
                // NullPointerException is printed below and nothing is shown.
                ivPhoto.setImageBitmap(bitmap);
                ivPhoto.setVisibility(View.VISIBLE);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    public ImageView getIvPhoto() {
        return ivPhoto;
    }

    public void setIvPhoto(ImageView ivPhoto) {
        this.ivPhoto = ivPhoto;
    }
}
