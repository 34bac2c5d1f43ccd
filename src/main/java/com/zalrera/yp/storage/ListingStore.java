/*
 * Each listing kind uses the same three steps. Save sets the field and overwrites its file. Get
 * returns the field and reads the file only when the field is null. Clear deletes the file and
 * nulls the field. Business and product listings share TEMP_FILE, so saving one replaces the
 * other's JSON on disk, and clearing either deletes the shared file. listingsResults lives only in
 * memory and is never written to disk.
 */
package com.zalrera.yp.storage;

import android.content.Context;

import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.model.listModel.ProductSearchListItem;
import com.zalrera.yp.model.results.ListingsResult;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import utilities.log.Dlog;

/**
 * Keeps the last chosen business, deal and product in memory. It also writes them as JSON files in
 * the app's private "zalrera" directory so a later instance can reload them.
 */
public class ListingStore {
	private final boolean DEBUG_THIS = false;
	
    // Current listings, cached in memory and also saved to files in the app's private directory
    private BusinessListing listing;
    private DealListing dealListing;
	private ProductSearchListItem productListing;
    private final String DIRECTORY = "zalrera";
    /**
     * Shared by the business and product listings.
     */
    private final String TEMP_FILE = "temp_business";
    private final String TEMP_DEAL_FILE = "temp_deal";
    /**
     * Public and mutable, so callers can also change the map directly, bypassing the add and
     * remove methods.
     */
    public final Map<String, ListingsResult> listingsResults = new HashMap<String, ListingsResult>();

    public ListingStore() {
    }

    public void clearBusinessListing(Context ctx) {
        try {
            File dir = ctx.getDir(DIRECTORY, Context.MODE_PRIVATE);
            File temp = new File(dir, TEMP_FILE);
                // The delete runs inside the log argument, so it happens even when DEBUG_THIS is
                // false. It returns false when no file exists. Moving the call into a conditional
                // log would stop the deletion.
                Dlog.d("clearbusiness", "deleted = " + temp.delete(), DEBUG_THIS);
                listing = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BusinessListing getBusinessListing(Context ctx) {
        // Reads from disk only while the cached field is null. A missing file throws
        // FileNotFoundException, which is caught, so the method returns null.
        if (listing == null) {
            try {
                File dir = ctx.getDir(DIRECTORY, Context.MODE_PRIVATE);
                File temp = new File(dir, TEMP_FILE);

                FileReader fr = new FileReader(temp);
                try {
                    GsonBuilder builder = new GsonBuilder();
                    listing = builder.serializeSpecialFloatingPointValues().create().fromJson(fr, BusinessListing.class);
                } finally {
                    fr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listing;
    }
    
    public void saveBusinessListing(Context ctx, BusinessListing business) {
        // The field is set before any disk work, so this instance sees the new listing even if the
        // write below fails.
        listing = business;
        File dir = ctx.getDir(DIRECTORY, Context.MODE_PRIVATE);
        File temp = new File(dir, TEMP_FILE);
        boolean fileCreated = false;
        // Failures to create the file are ignored. The write is then skipped because the file
        // still does not exist.
        if (!temp.exists()) {
            try {
                fileCreated = temp.createNewFile();
            } catch (IOException e) {
            }
        }
        
        if (temp.exists()) {
            try {
                GsonBuilder builder = new GsonBuilder();
                builder = builder.serializeSpecialFloatingPointValues();
                // FileOutputStream truncates the file, so the JSON fully replaces the previous
                // contents.
                FileOutputStream fos = new FileOutputStream(temp);
                PrintWriter pw = new PrintWriter(fos);
                pw.print(builder.create().toJson(listing));
                // PrintWriter buffers its output and never throws. This flush must come before
                // fos.close(), because closing only the underlying stream would drop the buffered
                // JSON.
                pw.flush();
                fos.close();
            } catch (IOException e) {
            }
        }
    }

    public void clearDealsListing(Context ctx) {
        try {
            File dir = ctx.getDir(DIRECTORY, Context.MODE_PRIVATE);
            File temp = new File(dir, TEMP_DEAL_FILE);
            // As in clearBusinessListing, the delete runs whatever the debug flag is.
            Dlog.d("cleardeal", "deleted = " + temp.delete(), DEBUG_THIS);
            dealListing = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public DealListing getDealsListing(Context ctx) {
        // Same lazy load as getBusinessListing, reading TEMP_DEAL_FILE.
        if (dealListing == null) {
            try {
            	File dir = ctx.getDir(DIRECTORY, Context.MODE_PRIVATE);
                File temp = new File(dir, TEMP_DEAL_FILE);

                FileReader fr = new FileReader(temp);
                try {
                    GsonBuilder builder = new GsonBuilder();
                    dealListing = builder.serializeSpecialFloatingPointValues().create().fromJson(fr, DealListing.class);
                } finally {
                    fr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dealListing;
    }

    public void saveDealsListing(Context ctx, DealListing deal) {

            // The in-memory deal is replaced first, then TEMP_DEAL_FILE is truncated and
            // rewritten. Any I/O error is swallowed.
            dealListing = deal;
            File dir = ctx.getDir(DIRECTORY, Context.MODE_PRIVATE);
            File temp = new File(dir, TEMP_DEAL_FILE);
            boolean fileCreated = false;
            if (!temp.exists()) {
                try {
                    fileCreated = temp.createNewFile();
                } catch (IOException e) {
                }
            }

            if (temp.exists()) {
                try {
                    GsonBuilder builder = new GsonBuilder();
                    builder = builder.serializeSpecialFloatingPointValues();
                    FileOutputStream fos = new FileOutputStream(temp);
                    PrintWriter pw = new PrintWriter(fos);
                    pw.print(builder.create().toJson(dealListing));
                    pw.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }

    }
    
    public ListingsResult addListingsResult(String key, ListingsResult result) {
        // Returns the result that was stored under the key before, or null if the key was new.
        return listingsResults.put(key, result);
    }
    
    public ListingsResult removeListingsResult(String key) {
        // Returns the removed result, or null when the key was absent.
        return listingsResults.remove(key);
    }
    
    public void saveProductListing(Context ctx, ProductSearchListItem product) {
        productListing = product;
        File dir = ctx.getDir(DIRECTORY, Context.MODE_PRIVATE);
        // This is the same file saveBusinessListing writes, so it replaces any stored business
        // JSON.
        File temp = new File(dir, TEMP_FILE);
        boolean fileCreated = false;
        if (!temp.exists()) {
            try {
                fileCreated = temp.createNewFile();
            } catch (IOException e) {
            }
        }
        if (temp.exists()) {
            try {
                GsonBuilder builder = new GsonBuilder();
                builder = builder.serializeSpecialFloatingPointValues();
                FileOutputStream fos = new FileOutputStream(temp);
                PrintWriter pw = new PrintWriter(fos);
                pw.print(builder.create().toJson(productListing));
                pw.flush();
                fos.close();
            } catch (IOException e) {
            }
        }
    }

    public void clearProductListing(Context ctx) {
        try {
            File dir = ctx.getDir(DIRECTORY, Context.MODE_PRIVATE);
            // Deleting TEMP_FILE also removes a saved business on disk, but the cached business
            // field is left as it is.
            File temp = new File(dir, TEMP_FILE);
                Dlog.d("clearbusiness", "deleted = " + temp.delete(), DEBUG_THIS);
                productListing = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
