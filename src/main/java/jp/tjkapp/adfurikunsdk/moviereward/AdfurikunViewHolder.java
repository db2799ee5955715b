package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * The ad's size in pixels, shared by the mediator, its workers and the player view.
 */
class AdfurikunViewHolder {
	private int width;
	private int height;

	AdfurikunViewHolder(int width, int height) {
		this.width = width;
		this.height = height;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	/**
	 * The setters change the size for everything that holds this instance.
	 */
	void setWidth(int width) {
		this.width = width;
	}

	void setHeight(int height) {
		this.height = height;
	}
}
