package com.zalrera.movies.model;

public class Proxy implements IProxy {
	private String proxyName;

	public Proxy(String theProxyName) {
		proxyName = theProxyName;
	}
	
	@Override
	public String getProxyName() {
		return proxyName;
	}

	
}
