/*
 * Fragment that shows one poster image full screen, either loaded from PosterUrl through UIUtils
 * or decoded from a local TempFile path, with an optional colored background. Callers set the
 * fields through the setters before the view is created, and onSaveInstanceState and onCreateView
 * carry them across recreation. Each onResume loads the image again and each onStop clears it.
 * Tapping the poster acts as the back button.
 */
package com.zalrera.movies.view.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrera.wny.R;

import java.io.File;

import utilities.UIUtils;

public class ImageFragment extends Fragment
{
    /**
     * Bundle keys for the three fields that are saved with the instance state.
     */
    private final String POSTER = "poster";
    private final String COLOR_BACKGROUND = "colorbackground";
    private final String TEMP_FILE = "file";

    private String PosterUrl;
    private boolean colorBackground;
    private String TempFile;

    private ImageView ivPoster;
    private View background;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_showtimes_image, container, false);
        bindView(view);

        if (savedInstanceState != null)
        {
            // Restores only when saved state exists; on a first creation the values from the
            // setters stay in place.
            colorBackground = savedInstanceState.getBoolean(COLOR_BACKGROUND);
            PosterUrl = savedInstanceState.getString(POSTER);
            TempFile = savedInstanceState.getString(TEMP_FILE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(POSTER, PosterUrl);
        outState.putBoolean(COLOR_BACKGROUND, colorBackground);
        outState.putString(TEMP_FILE, TempFile);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setupView();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Drops the drawable while stopped so the view does not keep the image; onResume loads it
        // again.
        ivPoster.setImageDrawable(null);
    }

    private void bindView(View view)
    {
        ivPoster = (ImageView) view.findViewById(R.id.showtimes_image_image);
        background = view.findViewById(R.id.image_background);
    }

    private void setupView()
    {
        // The Handler is created on the main thread, so the load runs later on that thread, after
        // the current message. Any failure inside it is swallowed and leaves the poster empty.
        Handler h = new Handler();
        h.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A non-empty TempFile takes priority over PosterUrl.
                    if (TextUtils.isEmpty(TempFile))
                    {
                        UIUtils.setImage(ivPoster, PosterUrl, false);
                    }
                    else
                    {
                        setCustomFileImage();
                    }
                }
                catch (Exception ignored)
                {
                }
            }
        });

        if (colorBackground)
        {
            background.setPadding(0, 0, 0, 0);
            background.setBackgroundResource(R.color.image_background_color);
        }

        ivPoster.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ImageFragment.this.getActivity().onBackPressed();
            }
        });
    }

    public void setCustomFileImage()
    {
        File file = new File(TempFile);

        // A missing file leaves the image view unchanged.
        if (file.exists())
        {
            int targetW = ivPoster.getWidth();
            int targetH = ivPoster.getHeight();

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            // Decodes only the bounds first, so the photo size is known without allocating the
            // bitmap.
            BitmapFactory.decodeFile(TempFile, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            int scaleFactor = 1;
            if ((targetW > 0) && (targetH > 0))
            {
                // Shrinks by the smaller whole ratio: a 2000x1500 photo into a 500x500 view gives
                // min(4, 3) = 3. A view not yet measured keeps 1 and decodes at full size. A photo
                // smaller than the view gives 0, which BitmapFactory treats as 1.
                scaleFactor = Math.min(photoW / targetW, photoH / targetH);
            }

            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            Bitmap bitmap = BitmapFactory.decodeFile(TempFile, bmOptions);

            ivPoster.setImageBitmap(bitmap);
        }
    }

    public String getPosterUrl()
    {
        return PosterUrl;
    }

    public void setPosterUrl(String posterUrl)
    {
        PosterUrl = posterUrl;
    }

    public boolean isColorBackground()
    {
        return colorBackground;
    }

    public void setColorBackground(boolean colorBackground)
    {
        this.colorBackground = colorBackground;
    }

    public String getTempFile()
    {
        return TempFile;
    }

    public void setTempFile(String tempFile)
    {
        TempFile = tempFile;
    }
}
