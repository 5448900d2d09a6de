package unnamed;

/**
 * The game's screen.
 */
public final class Screen {
	/** Which side of the device is up: TOP is its natural orientation, LEFT turned 90 degrees. */
	public enum Orientation {
		/**
		 * The ordinals run 0 to 3 in this order, so reordering the values changes them.
		 */
		TOP, LEFT, BOTTOM, RIGHT
	}
}
