package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * A view counts as viewed once at least pixelRate percent of it has been on screen for
 * displayTime milliseconds, checked every timerInterval milliseconds.
 */
class ViewableDefinition {
	/**
	 * pixelRate 50, displayTime 1000 and timerInterval 100 need half the view on screen for one
	 * second, checked ten times a second.
	 */
	final int pixelRate;
	final long displayTime;
	final long timerInterval;

	ViewableDefinition(int pixelRate, long displayTime, long timerInterval) {
		this.pixelRate = pixelRate;
		this.displayTime = displayTime;
		this.timerInterval = timerInterval;
	}
}
