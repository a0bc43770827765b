package unnamed;

// The selected block of the sliding blocks game
public class Selection {

	/**
	 * The piece the cursor is on. Game sets it to the target at each level start.
	 */
	public Piece piece;

	// the piece taken to be moved, null while choosing
	public Piece taken;

	// false while a piece slides
	public boolean idle = true;
}
