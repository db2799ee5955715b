/*
 * Stateless helpers for ad views: fitting media into a target box, rewriting custom link schemes
 * to http, https or market, opening links with a view intent, hiding system bars and measuring how
 * much of a view is on screen.
 */
package com.ad.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

public class AdViewUtils {

	/**
	 * Scales the side opposite the media's longer one, and square media takes the else branch.
	 * E.g. target 1080x1920 with media 1920x1080 gives height = 1080*1080/1920 = 607, and width
	 * stays 1080.
	 */
	protected static Point fitSize(int targetWidth, int targetHeight, int mediaWidth, int mediaHeight) {
		Point p = new Point();
		int width = targetWidth;
		int height = targetHeight;
		if (mediaWidth < mediaHeight) {
			width = (int) (mediaWidth * 1f * (targetHeight * 1f / (mediaHeight * 1f)));
		} else {
			height = (int) (mediaHeight * 1f * (targetWidth * 1f / (mediaWidth * 1f)));
		}
		p.set(width, height);
		return p;
	}

	/**
	 * Returns null for any other scheme. replace swaps every occurrence of the prefix, not only
	 * the leading one.
	 */
	protected static String convertScheme(String url, boolean apiSuport) {
		String replSchem;
		String schem = "";
		if (url.startsWith("sugar://")) {
			schem = "sugar://";
			replSchem = "http://";
		} else if (url.startsWith("sugars://")) {
			schem = "sugars://";
			replSchem = "https://";
		} else if (url.startsWith("sugarstore://")) {
			schem = "sugarstore://";
			replSchem = "market://";
		} else {
			return null;
		}
		return url.replace(schem, replSchem);
	}

	public static void openLink(Context context, String targetUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(targetUrl));
		context.startActivity(intent);
	}

	public static void hideSystemUi(View view) {
		int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		view.setSystemUiVisibility(uiOption);
	}

	/**
	 * Needs a shown, attached view. E.g. a 100x200 view with 100x120 visible passes at 50% because
	 * 12000*100 >= 20000*50.
	 */
	public static boolean isMostlyVisible(View v, int visiblePercent) {
		Rect r = new Rect();
		boolean visible = false;
		if (v != null && v.getVisibility() == View.VISIBLE
				&& (v.getRootView() == null || v.getRootView().getParent() != null)) {
			if (v.getGlobalVisibleRect(r)) {
				long visibleArea = r.width() * r.height();
				long vArea = v.getWidth() * v.getHeight();
				if (vArea > 0) {
					if (visibleArea * 100 >= vArea * visiblePercent) {
						visible = true;
					}
				}
			}
		}
		return visible;
	}

	protected static boolean isWebUrl(String clickUrl) {
		return clickUrl.startsWith("http://") || clickUrl.startsWith("https://") || clickUrl.startsWith("sugar://")
				|| clickUrl.startsWith("sugars://") || clickUrl.startsWith("sugarstore://");
	}

}
