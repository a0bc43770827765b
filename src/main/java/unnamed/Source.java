package unnamed;

import java.util.Vector;

// The player's pieces of one kind, waiting in the sidebar of the light puzzle
public class Source {

	public int kind;
	public Vector items = new Vector();

	public Source(int kind) {
		this.kind = kind;
	}
}
