package unnamed;

// A block of the sliding blocks game
public class Piece {

	// 0 vertical, 1 horizontal
	public int orientation;
	public int length;
	public int position[] = new int[2];
	public boolean isTarget = false;
}
