package com.zalrera.yp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.ApplicationType;

/**
 * Small view and size helpers shared by the screens.
 */
public class YPUtils {

    /**
     * Removes the background of the given view (a pager's or a frame's), so that the window
     * background shows through. A null view is ignored.
     */
    public static void removePagerBackground(View view) {
        if (view != null) {
            view.setBackgroundResource(0);
        }
    }

    /**
     * Same as removePagerBackground, under the name older screens use.
     */
    public static void removePages(View view) {
        removePagerBackground(view);
    }

    /**
     * Sets all four paddings of the view to 0. A null view is ignored.
     */
    public static void removePadding(View view) {
        if (view != null) {
            view.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Sets all four margins of the view to 0. A view without margin layout params is left as it is.
     */
    public static void removeMargins(View view) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            view.setLayoutParams(params);
        }
    }

    /**
     * Shows the Up button and the title of a screen's action bar. A screen without an action bar
     * passes null, which is ignored.
     */
    public static void setUpActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Shows the app's background picture for its application type in the given view, the
     * landscape one when landscape is true.
     */
    public static void setAppBackground(ImageView background, boolean landscape) {
        if (background != null) {
            if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
                background.setImageResource(landscape ? R.drawable.yp_background_landscape : R.drawable.yp_white_background);
            } else {
                background.setImageResource(landscape ? R.drawable.wyp_background_landscape : R.drawable.wyp_onboarding_background);
            }
        }
    }

    /**
     * Releases the picture set by setAppBackground, for a screen that is going away.
     */
    public static void removeAppBackground(ImageView background) {
        if (background != null) {
            background.setImageDrawable(null);
        }
    }

    /**
     * Marks a form field's area by its value: an empty value gets the error border and the given
     * message is returned; otherwise the normal border is restored and null is returned.
     */
    public static String setFormValidationBackground(View area, String value, String errorMessage) {
        if (TextUtils.isEmpty(value)) {
            if (area != null) {
                area.setBackgroundResource(R.drawable.border_red_error);
            }
            return errorMessage;
        }
        if (area != null) {
            area.setBackgroundResource(R.drawable.border_white_selector);
        }
        return null;
    }

    /**
     * Converts density-independent pixels to pixels for the context's screen, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Converts pixels to density-independent pixels for the device's screen, rounded.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(px / displayMetrics.density);
    }

    /**
     * Returns a copy of the bitmap with corners rounded by the given radius in pixels; null gives
     * null.
     */
    public static Bitmap roundCornerImage(Bitmap source, float radius) {
        if (source == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }
}
