package com.common.device;

import android.content.Context;
import android.provider.Settings;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

public class DeviceInfo {

	/**
	 * The device's Android id, read through the context that AdfurikunSdk.init keeps; empty
	 * before init.
	 */
	public static String getDeviceId() {
		Context context = AdfurikunSdk.getInstance().getAppContext();
		if (null == context) {
			return "";
		}
		// Settings can return null for ANDROID_ID; callers then get an empty string, never null.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return null != id ? id : "";
	}
}
