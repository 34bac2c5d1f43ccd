package com.zalrera.yp.model.results;

import org.json.JSONArray;

public class ProductSearchFilterOptions  
{
	private JSONArray filterSellers;
	private JSONArray filterCategories;
	private JSONArray filterTypes;
	private JSONArray filterRadii;
	private String filterDefaultRadius;
	private String filterSellerParam;
	
	/**
	 * Constructor
	 * @param sellers 			Sellers Filter
	 * @param categories 		Categories Filter
	 * @param types 			Types Filter
	 * @param radii 			Radii Filter
	 * @param defaultRadius		Default Radius
	 * @param sellersParam 		Sellers Parameter
	 */
	public ProductSearchFilterOptions(JSONArray sellers, JSONArray categories, JSONArray types, JSONArray radii, 
			String defaultRadius, String sellersParam)
	{
		setFilterSellers(sellers);
		setFilterCategories(categories);
		setFilterTypes(types);
		setFilterRadii(radii);
		setFilterDefaultRadius(defaultRadius);
		setFilterSellerParam(sellersParam);
	}
	
	private void setFilterSellerParam(String sellersParam) {
		this.filterSellerParam = sellersParam; 
	}

	/**
	 * Get the "sellers" array from the result.
	 *
	 * @return the sellers array
	 */
	public JSONArray getFilterSellers()
	{
		return filterSellers;
	}

	/**
	 * Set the "sellers" array.
	 *
	 * @param bSellers
	 */
	void setFilterSellers(JSONArray bSellers)
	{
		this.filterSellers = bSellers;
	}
	
	/**
	 * Get the "categories" array from the result.
	 *
	 * @return the categories array
	 */
	public JSONArray getFilterCategories()
	{
		return filterCategories;
	}

	/**
	 * Set the "categories" array.
	 *
	 * @param bCategories
	 */
	void setFilterCategories(JSONArray bCategories)
	{
		this.filterCategories = bCategories;
	}
	
	/**
	 * Get the "types" array from the result.
	 *
	 * @return the types array
	 */
	public JSONArray getFilterTypes()
	{
		return filterTypes;
	}

	/**
	 * Set the "types" array.
	 *
	 * @param bTypes
	 */
	void setFilterTypes(JSONArray bTypes)
	{
		this.filterTypes = bTypes;
	}
	
	/**
	 * Get the "radii" array from the result.
	 *
	 * @return the radii array
	 */
	public JSONArray getFilterRadii()
	{
		return filterRadii;
	}

	/**
	 * Set the "radii" array.
	 *
	 * @param bRadii
	 */
	void setFilterRadii(JSONArray bRadii)
	{
		this.filterRadii = bRadii;
	}
	
	/**
	 * Get the default radius from the result.
	 *
	 * @return the default radius
	 */
	public String getFilterDefaultRadius()
	{
		return filterDefaultRadius;
	}

	/**
	 * Set the default radius.
	 *
	 * @param bDefaultRadius
	 */
	void setFilterDefaultRadius(String bDefaultRadius)
	{
		this.filterDefaultRadius = bDefaultRadius;
	}
	
	/**
	 * Get the "filterSellerParam"
	 *
	 * @return the sellers parameter
	 */
	public String getFilterSellerParam()
	{
		return filterSellerParam;
	}

}
