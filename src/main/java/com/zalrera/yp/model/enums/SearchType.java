package com.zalrera.yp.model.enums;

/**
 * The kinds of search. getStr() is the value sent as the listings "type" parameter and passed
 * as the SERPActivity search type extra. toString() is left as the constant name, because the
 * selected type is saved with toString() and read back with valueOf.
 */
public enum SearchType
{
	BUSINESS("business"), PEOPLE("people"), PHONE("phone"), PRODUCT("product"), DEALS("deals"), ALL("all");

	private final String str;

	SearchType(final String str)
	{
		this.str = str;
	}

	public String getStr()
	{
		return str;
	}
}
