/*
 * Gives each proxy the name that keys it in the Model registry.
 */
package com.zalrera.movies.model;

public interface IProxy {

	public String getProxyName();
}
