package com.ad.view;

import java.io.File;

public class MediaInfo {

	private File file;

	private MediaType mediaType;

	private MediaCorner position;

	private int duration;

	private boolean autoPlay;

	/**
	 * Both ints are enum ordinals. An invalid type becomes UNDEFINED and an invalid position
	 * becomes RIGHT_BOTTOM.
	 */
	public MediaInfo(File file, int mediaType, int position, int duration, boolean autoPlay) {
		this.file = file;
		try {
			this.mediaType = MediaType.values()[mediaType];
		} catch (Exception e) {
			this.mediaType = MediaType.UNDEFINED;
		}
		try {
			this.position = MediaCorner.values()[position];
		} catch (Exception e) {
			this.position = MediaCorner.RIGHT_BOTTOM;
		}
		this.duration = duration;
		this.autoPlay = autoPlay;
	}

	public File getFile() {
		return file;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public MediaCorner getPosition() {
		return position;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	/**
	 * A negative duration means untimed; zero still counts as timed.
	 */
	public boolean isTimed() {
		return duration >= 0;
	}

	public enum MediaType {

		/**
		 * Undefined or invalid option
		 */
		UNDEFINED,

		TYPE1,

		TYPE2,

	}

	public enum MediaCorner {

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

	}

}
