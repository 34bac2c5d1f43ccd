/*
 * Package-private holder of a class-name constant and two debug flags, both false, with no
 * methods.
 */
package com.zalrera.yp.storage;

class  BusinessConfigStorage {
	public static final String CLASS_NAME = BusinessConfigStorage.class.getName();
    public static final boolean DEBUG_METHOD_CALLS = false;
	public static final boolean DEBUG_THIS = false;

    
}
