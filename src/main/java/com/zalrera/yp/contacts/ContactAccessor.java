package com.zalrera.yp.contacts;

import android.content.Context;
import android.content.Intent;

import com.zalrera.yp.model.BusinessListing;

public abstract class ContactAccessor {
	
	private static ContactAccessor sInstance;
	
	/**
	 * Lazily creates the single instance by loading ContactAccessorOldApi from this package
	 * through reflection. Any failure, such as a missing class, a class that does not extend
	 * ContactAccessor or no usable no-arg constructor, is rethrown as IllegalStateException.
	 */
	public static ContactAccessor getInstance() {
        if (sInstance == null) {
        	String className = "ContactAccessorOldApi";
            try {
            	final String temp = ContactAccessor.class
                        .getPackage().getName() + "." + className;
                final Class<? extends ContactAccessor> clazz = Class.forName(temp)
                        .asSubclass(ContactAccessor.class);
                // Instantiate the implementation through its no-arg constructor
                sInstance = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
	}

	public abstract Intent getContactInserterIntent();
	
	public abstract boolean saveContact(Context ctx, BusinessListing bl);
	
	public abstract boolean saveContactNow(Context ctx, BusinessListing bl);
}
