package unnamed;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web view that tells its listener of each scroll and remembers whether it has been scrolled.
 */
public class ScrollWebView extends WebView {
	public ScrollListener scrollListener = null;
	public boolean scrolled = false;

	public ScrollWebView(Context context) {
		super(context);
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	public boolean isScrolled() {
		return scrolled;
	}

	/** How far the page is scrolled down, in pixels. */
	public int getScrollAmount() {
		return getScrollY();
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		// Stays true after the first scroll; nothing here resets it.
		scrolled = true;
		// With no listener set, only the flag is kept.
		if (scrollListener != null) {
			scrollListener.onScroll();
		}
	}
}
