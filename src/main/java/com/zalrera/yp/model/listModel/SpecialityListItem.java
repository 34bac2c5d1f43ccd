/*
 * Holds six strings describing one entry and reports whether its optional values are present. A
 * preference name counts only when non-empty, via TextUtils.isEmpty. Website, action value and new
 * activity count whenever they are non-null, so an empty string there still reports true. Setters
 * are package-private except setNewActivity, which is public.
 */
package com.zalrera.yp.model.listModel;

import android.text.TextUtils;

public class SpecialityListItem {
	
	private String main;
	private String sub;
	private String preferenceName;
	private String webSite;
	private String actionValue;
	private String newActivity;
	
	public boolean hasPreference() {return !TextUtils.isEmpty(preferenceName);}
	public boolean hasWebsite() {return webSite != null;}
	public boolean hasActionValue() {return actionValue != null;}
	public boolean hasNewActivity() {return newActivity != null;}

	/**
	 * Arguments map in order to main, sub, preference name, website, action value and new
	 * activity; any of them may be null.
	 */
	public SpecialityListItem(
			String main,
			String sub,
			String preferenceName,
			String website,
			String actionValue,
			String newActivity)
	{
		setMain(main);
		setSub(sub);
		setPreferenceName(preferenceName);
		setWebSite(website);
		setActionValue(actionValue);
		setNewActivity(newActivity);
	}
	
	public String getMain() {
		return main;
	}
	
	void setMain(String main) {
		this.main = main;
	}
	
	public String getSub() {
		return sub;
	}
	
	void setSub(String sub) {
		this.sub = sub;
	}
	
	public String getPreferenceName() {
		return preferenceName;
	}
	
	void setPreferenceName(String prefrenceName) {
		this.preferenceName = prefrenceName;
	}

	public String getWebSite() {
		return webSite;
	}

	void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getActionValue() {
		return actionValue;
	}

	void setActionValue(String actionValue) {
		this.actionValue = actionValue;
	}

	public String getNewActivity() {
		return newActivity;
	}

	public void setNewActivity(String newActivity) {
		this.newActivity = newActivity;
	}
}
