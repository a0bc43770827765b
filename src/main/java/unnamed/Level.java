/*
 * Holds a 6 by 6 sliding-block board of 35-pixel cells: load reads the pieces from a stream, marks
 * in grid every cell each one covers, makes the last piece the target and reads the exit position.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Level extends LevelBase {
	
	/**
	 * Cells with no piece stay null.
	 */
	public Piece grid[/*columns*/][/*rows*/];
	public Piece objects[] = new Piece[50];
	public Piece target;
	
	public int objectCount = 0;
	public int exitPos[] = new int[2];
	
	public Level() {
		columns = 6;
		rows = 6;
		
		cellWidth = 35;
		cellHeight = 35;
		
		grid = new Piece[columns][rows];
	}
	
	public void load(DataInputStream input) throws IOException {
		reset();
		// The first byte is the count minus one, so 0 means one piece. objects holds at most 50,
		// and every covered cell must lie inside the grid.
		short i, x;
		
		// 1 bajt: liczba obiektow
		objectCount = input.readUnsignedByte()+1;
		
		// od 0 do liczby obiektow -1:
		for (i=0; i<objectCount; i++) {
			objects[i] = new Piece();
			// 1 bajt: orientacja
			objects[i].orientation = input.readUnsignedByte();
			// 1 bajt: dlugosc obiektu
			objects[i].length = input.readUnsignedByte();
			// 1 bajt: pozycja X
			objects[i].position[0] = input.readUnsignedByte();
			// 1 bajt: pozycja Y
			objects[i].position[1] = input.readUnsignedByte();
			// loop (objects)
			
			for (x=0; x<objects[i].length; x++) {
				// Orientation 0 covers cells downward from the position, any other value
				// rightward.
				if (objects[i].orientation == 0) {
					grid[
						objects[i].position[0]
					][
						(objects[i].position[1]+x)
					] = objects[i];
				} else {
					grid[
						(objects[i].position[0]+x)
					][
						objects[i].position[1]
					] = objects[i];
				}
			}
		}
		
		target = objects[objectCount-1];
		target.isTarget = true;
		
		// Signed bytes, so -1, or the row or column count, puts the exit just outside the board.
		exitPos[0] = input.readByte();
		exitPos[1] = input.readByte();
	}
	
	public void reset() {
		for (int x=0; x<columns; x++) {
			for (int y=0; y<rows; y++) {
				grid[x][y] = null;
			}
		}
		
		for (int i=0; i<50; i++) {
			objects[i] = null;
		}
		objectCount = 0;
	}
	
}
