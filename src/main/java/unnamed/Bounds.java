package unnamed;

/**
 * A rectangle in screen pixels: right and bottom lie just outside it.
 */
public class Bounds {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
