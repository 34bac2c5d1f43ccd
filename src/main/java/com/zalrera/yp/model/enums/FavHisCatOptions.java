/*
 * Names three options, favorites, history and categories, with no data attached.
 */
package com.zalrera.yp.model.enums;

public enum FavHisCatOptions
{
	FAVORITES, HISTORY, CATEGORIES;
}
