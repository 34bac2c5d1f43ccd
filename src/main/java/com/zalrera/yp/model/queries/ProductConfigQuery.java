/*
 * Holds only debug switches and its own class name; it builds no request URL.
 */
package com.zalrera.yp.model.queries;

class ProductConfigQuery {
	
    // Parameters
    public static final boolean DEBUG_METHOD_CALLS = false;
    public static final boolean DEBUG_THIS = false;
    public static final String CLASS_NAME = ProductConfigQuery.class.getName();

}
