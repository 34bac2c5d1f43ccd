/*
 * Builds a query-string fragment that describes the device, user and app for server requests, and
 * stores it through the inherited setBaseurlstuff. The app version and app name are captured when
 * the object is created, and setters can replace them. Device fields and the build number come
 * from the inherited Stats helpers.
 */
package com.zalrera.yp;

import android.content.Context;

import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.utils.UserUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import utilities.Stats;

public class PhoneStats extends Stats {

	private String mAppVersion = Directory.APPLICATION_VERSION;

    /**
     * Read once at construction, so it reflects APPLICATION_TYPE at that moment; later changes
     * show up only through setAppName.
     */
    private String mAppName = Directory.getApplicationName(); 

    /**
     * Rebuilds the string on each call and caches it in the base class before returning it.
     */
    public String getUrlParams(Context ctx, boolean withUid) {
        setBaseurlstuff(toUrlFormattedString(ctx, withUid));

        return getBaseurlstuff();
    }

    private String toUrlFormattedString(Context ctx, boolean withUid) {
        StringBuilder sb = new StringBuilder();

        try {
            // If encoding throws, the rest of these three parameters are skipped while the
            // parameters below are still appended.
            sb.append("&deviceid=" + URLEncoder.encode(getUnique(ctx), "UTF-8"));
            sb.append("&sdk=" + URLEncoder.encode(getOSVersion(), "UTF-8"));
            sb.append("&device=" + URLEncoder.encode(getModel(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }

        UserInfo info = UserUtils.getUserInfo(ctx);

        // Uses the stored user's uid when one exists, otherwise the inherited getUid; with withUid
        // false no uid is added.
        if (withUid) {
            if (info == null) {
                sb.append("&uid=" + getUid(ctx));
            } else {
                sb.append("&uid=" + info.getUid());
            }
        }

        // Every parameter begins with "&", so the result, such as
        // "&deviceid=…&app_version=5.8&app=whiteyellowpages&os=Android&build=…", is meant to be
        // appended to an existing query.
        sb.append("&app_version=" + mAppVersion);
        sb.append("&app=" + getAppName());
        sb.append("&os=Android");
        sb.append("&build=" + getBuildNumber(ctx));

        return sb.toString();
    }

    /**
     * @return the mAppVersion
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * @param mAppVersion the mAppVersion to set
     */
    public void setAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    String getAppName() {
        return mAppName;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }
}
