/*
 * Holds one listing's phone details: a business name, two phone number strings and two URLs. Only
 * the implicit no-argument constructor exists, so every field starts null until its setter runs.
 * Getters return whatever was last set, with no checks.
 */
package com.zalrera.yp.model.listModel;

public class ListingPhoneInfoItem
{
	private String businessName;
	private String phoneNumber;
	private String phoneUrl;
	private String prettyPhone;
	private String revealUrl;

	public String getPhoneUrl()
	{
		return this.phoneUrl;
	}

	public void setPhoneUrl(final String phoneUrl)
	{
		this.phoneUrl = phoneUrl;
	}

	public String getRevealUrl()
	{
		return this.revealUrl;
	}

	public void setRevealUrl(final String revealUrl)
	{
		this.revealUrl = revealUrl;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(final String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getPrettyPhone()
	{
		return prettyPhone;
	}

	public void setPrettyPhone(final String prettyPhone)
	{
		this.prettyPhone = prettyPhone;
	}

	public String getBusinessName()
	{
		return businessName;
	}

	public void setBusinessName(final String businessName)
	{
		this.businessName = businessName;
	}
}
