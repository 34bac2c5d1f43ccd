/*
 * Lazily created single instance that holds proxies keyed by their getProxyName value. Registering
 * a second proxy under the same name replaces the first, and an unknown name returns null.
 */
package com.zalrera.movies.model;

import java.util.HashMap;
import java.util.Map;

public class Model {
	
	private Map<String, IProxy> proxyMap = new HashMap<String, IProxy>();
	private static Model instance = null;
	
	private Model() {}
	
	public static Model instance() {
		if(instance == null) {
			instance = new Model();
		}
		return instance;
	}
	
	public void registerProxy(IProxy theProxy) {
		proxyMap.put(theProxy.getProxyName(), theProxy);
	}

	public IProxy getProxy(String theName) {
		return proxyMap.get(theName);
	}
	
}
