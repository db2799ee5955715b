package com.ad.view;

import com.ad.util.AppUtils;

public class OverlayInfo {

	private OverlayCorner position;

	private String url;

	private String title;

	private int delay;

	/**
	 * The position is an index into OverlayCorner. An out-of-range index falls back to
	 * RIGHT_BOTTOM.
	 */
	public OverlayInfo(String url, String title, int position, int delay) {
		try {
			this.url = url;
			this.title = title;
			this.delay = delay;
			this.position = OverlayCorner.values()[position];
		} catch (Exception e) {
			this.position = OverlayCorner.RIGHT_BOTTOM;
		}
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public OverlayCorner getPosition() {
		return position;
	}

	public int getDelay() {
		return delay;
	}

	protected boolean isFullScreen() {
		return OverlayCorner.FULL_SCREEN == position;
	}

	/**
	 * A negative delay or an empty URL makes the overlay unusable.
	 */
	protected boolean isValid() {
		return delay >= 0 && AppUtils.isNotEmpty(url);
	}

	/**
	 * Overlay position options.
	 *
	 */
	public enum OverlayCorner {

		/**
		 * Undefined option
		 */
		UNDEFINED,

		/**
		 * Bottom-right corner of the screen.
		 */
		RIGHT_BOTTOM,

		/**
		 * Bottom-left corner of the screen.
		 */
		LEFT_BOTTOM,

		/**
		 * Top-left corner of the screen.
		 */
		LEFT_TOP,

		/**
		 * Top-right corner of the screen.
		 */
		RIGHT_TOP,

		/**
		 * The whole screen.
		 */
		FULL_SCREEN

	}

}
