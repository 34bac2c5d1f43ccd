/*
 * Static helpers that show messages to the user: an OK-only dialog, a no-network dialog whose
 * button opens the system settings, a long toast centered vertically, and a GPS dialog delegated
 * to LocationUtils.
 */
package com.zalrera.movies.view.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.zalrera.movies.location.LocationUtils;

public class Alerts
{
    public static void generalDialogAlert(String title, String message, Context ctx)
    {
        // Any exception from building or showing the dialog is swallowed, so a failed alert
        // returns silently to the caller.
        try
        {
            new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show();
        }
        catch (Exception ignored)
        {
        }
    }

    public static AlertDialog generalNoInternetDialogAlert(final Context ctx)
    {
        // ctx must be an Activity, because the button handler casts it in order to start the
        // settings screen.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);
        alt_bld.setTitle("No Network Connection Found");
        alt_bld.setMessage("A data connection could not be found, please connect to mobile or WIFI network.");
        alt_bld.setCancelable(true);

        alt_bld.setNeutralButton("Enable now", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Dismisses the dialog first, then opens the general system settings screen.
                dialog.dismiss();
                Intent onNetIntent = new Intent();
                onNetIntent.setAction(Settings.ACTION_SETTINGS);
                ((Activity) ctx).startActivity(onNetIntent);
            }
        });
        // Returns the shown dialog so the caller can keep it and dismiss it later.
        return alt_bld.show();
    }

    public static void generalToastAlert(String message, Context ctx)
    {
        Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static AlertDialog generalGPSDialogAlert(Context ctx)
    {
        return LocationUtils.generalGPSDialogAlert(ctx);
    }
}
