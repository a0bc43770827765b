package unnamed;

// The cursor over a board
public class Overlay {

	public int x;
	public int y;
	public int maxX;
	public int maxY;

	public boolean active = false;
	public boolean visible = false;

	/** Moves the cursor, kept inside 0..maxX-1, 0..maxY-1 */
	public void moveTo(int x, int y) {
		this.x = Math.max(0, Math.min(x, maxX - 1));
		this.y = Math.max(0, Math.min(y, maxY - 1));
	}
}
