package unnamed;

/**
 * Told of each scroll of a ScrollWebView.
 */
public interface ScrollListener {
	/**
	 * Called after the view's scroll position has changed.
	 */
	void onScroll();
}
