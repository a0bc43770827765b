package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class LevelBase {

	public int columns;
	public int rows;

	public int cellWidth;
	public int cellHeight;

	/** Reads one level of a level file */
	public void load(DataInputStream input) throws IOException {
	}
}
