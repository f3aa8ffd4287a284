/*
 * Holds one package row: name, package, icon, memory in MB and flags.
 */
package com.renvetia.advancedtaskkiller;

import android.graphics.drawable.Drawable;

class appDetailsObject
{
	String appName;
	String packageName;
	Drawable appImage;
	Boolean isIgnored;
	Integer appMemoryUsed;
	Boolean isSelected;
}
