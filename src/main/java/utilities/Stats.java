/*
 * Gathers device details (model, product, OS release, build number and a stored uid) and caches
 * each one in a field on first lookup. populate fills these caches in a single pass, but only
 * while baseurlstuff is still empty. The uid is kept through PrefsManager under the key "uid", so
 * setUid(Context, String) and getUid(Context) share it across runs, while the plain setters change
 * only the cached field. Static helpers check whether the device can place calls and whether it
 * looks like a tablet, and SHA1 returns a lowercase hex digest.
 */
package utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import utilities.log.Dlog;

public class Stats {

    /**
     * getUid(Context) and setUid(Context, String) both go through this preference key.
     */
    private static final String UID = "uid";
    private String mUid				= null;
    private String mModel				= null;
    private String mProductName			= null;
    private String mOSVersion			= null;
    private String mPhoneNumber			= null;
    private String mUnique				= null;
    private String baseurlstuff = "";
    private int mBuildNumber = 0;





    public void populate(Context ctx){

        // baseurlstuff starts as "", so the first call always populates. After setBaseurlstuff
        // stores a non-empty value, later calls do nothing.
        if(!(baseurlstuff.equals(""))){
            // nothing to populate once a base url has been set
            return;
        }

        getModel();
        getProductName();
        getOSVersion();
        getUid(ctx);
        getBuildNumber(ctx);

    }


    /**
     * The lookup falls back to Build.MODEL and then to a fixed label, so the result is never
     * empty. A value given to setModel wins unless it is empty.
     */
    public String getModel()
    {
        if (TextUtils.isEmpty(mModel)) {
            mModel = android.os.Build.MODEL; }

        if (TextUtils.isEmpty(mModel))
            mModel = "android_model";

        return mModel;

    }

    /**
     * This uses the same fallback order as getModel, with Build.PRODUCT as the source.
     */
    public  String getProductName ()
    {

        if (TextUtils.isEmpty(mProductName))
            mProductName = android.os.Build.PRODUCT;

        if (TextUtils.isEmpty(mProductName))
            mProductName = "android_product";

        return mProductName;
    }

    /**
     * The first non-empty value wins: the Wi-Fi MAC address, then Build.SERIAL on API 9 and above,
     * then a fixed label. That value is cached, so later calls skip the lookups.
     */
    public  String getUnique (Context ctx)
    {



        Context mCtx = ctx;
        if (TextUtils.isEmpty(mUnique))
            mUnique = getMacAddress(mCtx);


        if ((TextUtils.isEmpty(mUnique)) && ( Build.VERSION.SDK_INT >= 9))
            mUnique = android.os.Build.SERIAL;


        if (TextUtils.isEmpty(mUnique))
            mUnique = "android_product_user_disabled_id";


        Dlog.d("Utilities.Stats.getUnique()", "Unique ID:" + mUnique);

        return mUnique;
    }

    /**
     * The address comes from the current Wi-Fi connection info. An empty or null result makes
     * getUnique fall through to its next source.
     */
    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macId = wm.getConnectionInfo().getMacAddress();
        return macId;
    }

    public String getOSVersion()
    {

        if (TextUtils.isEmpty(mOSVersion))
            mOSVersion = android.os.Build.VERSION.RELEASE;


        if (TextUtils.isEmpty(mOSVersion))
            mOSVersion = "android_os";

        return mOSVersion;
    }

    /**
     * The stored uid is read only while the cached one is empty. An absent key gives an empty
     * string, and an exception here leaves result as "".
     */
    public  String getUid (Context ctx)
    {

        String result = "";
        try {
            if ( TextUtils.isEmpty(mUid) )
            {
                mUid = PrefsManager.readPreferences(ctx, UID);
            }
            result = mUid;
        } catch (Exception e) { }

        return result ;
    }

    /**
     * The package manager is queried on every call. If the package is not found, the previous
     * value is returned, which is 0 before any success.
     */
    public int getBuildNumber(Context ctx)
    {

        try {
            mBuildNumber = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) { }

        return mBuildNumber;
    }


    /**
     * This updates both the cache and the stored preference, unlike setUid(String), whose value is
     * lost with the instance.
     */
    public  void setUid (Context ctx, String uid)
    {
        mUid = uid;
        PrefsManager.savePreferences(ctx, UID, uid);
    }

    /**
     * The byte count passed is text.length(), which matches the encoded length because ISO-8859-1
     * writes one byte per char.
     */
    public String SHA1(String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException  {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    private String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The loop runs twice per byte, high nibble first. For byte 0xA7 (-89), the high
            // nibble is 10, giving 'a', and the low nibble is 7, giving '7', so the output is
            // "a7". The mask clears the sign bits left after a negative byte is widened to int.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    public  static  boolean canMakeCall(Context ctx){
        // The result starts as true, so it stays true when no TelephonyManager is available.
        // Otherwise PHONE_TYPE_NONE or a null line-1 number makes it false.
        boolean result = true;
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if( manager != null ) {
            if( manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                result = false;

            if( manager.getLine1Number() == null)
                result = false;
        }
        return result;
    }

    @Deprecated
    public static boolean isTablet(Context ctx)
    {
        // A new WebView is built on every call only to read its default user-agent string.
        WebView wb = new WebView(ctx);
        String user =  wb.getSettings().getUserAgentString();
        // The match is case-sensitive: only an agent lacking "Mobile" counts as a
        // tablet.
        boolean result =  !user.contains("Mobile");
        return result;

    }

    /**
     * This returns the cached field only, so it is null until getUid(Context) or a setter has run.
     */
    public String getUid() {
        return mUid;
    }

    public void setUid(String mUid) {
        this.mUid = mUid;
    }

    public void setModel(String mModel) {
        this.mModel = mModel;
    }

    public void setProductName(String mProductName) {
        this.mProductName = mProductName;
    }

    public void setOSVersion(String mOSVersion) {
        this.mOSVersion = mOSVersion;
    }



    public String getBaseurlstuff() {
        return baseurlstuff;
    }

    /**
     * Any non-empty value set here makes populate return early from then on.
     */
    public void setBaseurlstuff(String baseurlstuff) {
        this.baseurlstuff = baseurlstuff;
    }


}
