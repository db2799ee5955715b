/*
 * Holds a name, a bitmap and an integer size, set only in the constructor and read back through
 * getters.
 */
package com.ad.view;

import android.graphics.Bitmap;

public class IconInfo {

	private String name;

	private Bitmap icon;

	private int size;

	public IconInfo(String name, Bitmap icon, int size) {
		this.icon = icon;
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public int getSize() {
		return size;
	}

}
