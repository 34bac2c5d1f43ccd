/*
 * Pairs each application variant with the name of its Flurry key and its site address, both fixed
 * when the enum is constructed.
 */
package com.zalrera.yp.model.enums;

public enum ApplicationType
{
	YP("FLURRY_API_KEY_YP", "http://publisher.example/yellowpages"),
	WP("FLURRY_API_KEY_WP", "http://publisher.example/whiteandyellowpages");

	private final String flurryKey;
	private final String site;

	ApplicationType(final String key, final String site)
	{
		flurryKey = key;
		this.site = site;
	}

	public String getFlurryKey()
	{
		return flurryKey;
	}

	public String getSite()
	{
		return site;
	}
}
