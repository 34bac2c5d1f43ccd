/*
 * Application subclass that adds YellowPagesModule to the list of modules the application's Guice
 * injector is built from.
 */
package com.zalrera.yp;

import java.util.List;

import roboguice.application.GuiceApplication;

public class YellowPages extends GuiceApplication
{
	@Override
	protected void addApplicationModules(List<com.google.inject.Module> modules){
		modules.add(new YellowPagesModule());
	}
}
