/*
 * Holds a light-beam puzzle level as a flat list of cells read from a stream, on a 6 by 9 grid of
 * 27-pixel cells. tracePaths clears the beam list and the lit flags, then follows a beam from each
 * type-7 cell one grid step at a time. The cells it meets stop, turn, split, recolour or pass the
 * beam; each new branch is traced recursively, and each call records one straight Beam segment.
 * Afterwards solved holds only if every type-11 cell met a beam of its own colour, and sourceFound
 * records whether any beam reached a type-9 cell.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class LightGrid extends LevelBase {
	
	// Vector var to collect all beams
	public Vector lights = new Vector();
	
	/**
	 * Cells are unordered and positions may be empty, so lookups go through cellAt.
	 */
	public Vector cells = new Vector();
	
	public boolean sourceFound;
	public boolean solved;
	
	public LightGrid() {
		columns = 6;
		rows = 9;
		
		cellWidth = 27;
		cellHeight = 27;
	}
	
	public Cell cellAt(int gx, int gy) {
		// Returns the first cell at the given grid position, or null when none is there.
		int idx = -1;
		for (int i=0; i < cells.size() && idx == -1; i++) {
			Cell c = (Cell)cells.elementAt(i);
			if(c.x == gx && c.y == gy)
				idx = i;
		}
		if(idx == -1)
			return null;
		else
			return (Cell)cells.elementAt(idx);
	}
	
	public void tracePaths() {
		sourceFound = false;
		
		lights.removeAllElements();
		
		for (int i=0; i < cells.size(); i++)
			((Cell)cells.elementAt(i)).lit = false;
		
		for (int i=0; i < cells.size(); i++) {
			Cell c = (Cell)cells.elementAt(i);
			if (c.type == 7)
				traceLight(c.x, c.y, c.dir, c.color);
		}
		
		solved = checkAllTargetsLit();
	}
	
	private void traceLight(int x1, int y1, int dir, int lightColor) {
		int x = x1;
		int y = y1;
		int dx = 0;
		int dy = 0;
		boolean done = false;
		// Directions 0 to 7 go clockwise in 45-degree steps: 0 is up, 2 right, 4 down and 6 left.
		switch (dir) {
			case 0 : dy=-1;
				break;
			case 1 : dx=1; dy=-1;
				break;
			case 2 : dx=1;
				break;
			case 3 : dx=1; dy=1;
				break;
			case 4 : dy=1;
				break;
			case 5 : dx=-1; dy=1;
				break;
			case 6 : dx=-1;
				break;
			case 7 : dx=-1; dy=-1;
				break;
		}
		
		while (!done)
		{
			x += dx;
			y += dy;
			// A beam leaving the grid ends at the first position outside it, so the stored segment
			// ends one step past the edge.
			if (x < 0 || x >= columns || y < 0 || y >= rows)
				done = true;
			else
			{
				Cell c = cellAt(x, y);
				// Empty positions let the beam continue straight on.
				if (c == null)
					continue;
				// direction of the beam relative to the cell's orientation
				int reldir = GameSettings.wrap(c.dir - dir, 8);
				switch (c.type)
				{
				// Type 0 always stops the beam and sends a new one on only for relative directions
				// 1 to 3, turned to the cell direction plus that offset.
				case 0 : 				
					done = true;
					if (reldir > 0 && reldir < 4)
					{
						dir = GameSettings.wrap(c.dir + reldir, 8);
						traceLight(x, y, dir, lightColor);
					}
					break;
				// Type 1 always stops the beam and re-emits it in the cell direction plus the
				// offset.
				case 1 :
					done = true;
					dir = GameSettings.wrap(c.dir + reldir, 8);
					traceLight(x, y, dir, lightColor);
					break;
				// Type 2 turns the beam one step clockwise for offsets 0 or 4, one step
				// anticlockwise for 7 or 3, and absorbs it otherwise.
				case 2 :
					done = true;
					if (reldir == 0 || reldir == 4)
						traceLight(x, y, GameSettings.wrap(dir+1, 8), lightColor);
					if (reldir == 7 || reldir == 3)
						traceLight(x, y, GameSettings.wrap(dir-1, 8), lightColor);
					break;
				case 3 :
					// Type 3 passes only beams aligned with it. The colour moves up one when the
					// beam travels the cell's own direction and down one otherwise, wrapping
					// within 0 to 2, so colour 2 going along becomes 0.
					if (reldir == 0 || reldir == 4)
					{
						int nextColor = lightColor;
						if (c.dir == dir)
							nextColor++;
						else nextColor--;
						
						if (nextColor < 0)
							nextColor = 2;
						if (nextColor > 2)
							nextColor = 0;
						
						traceLight(x, y, dir, nextColor);
					}
					done = true;
					break;
				// Type 4 splits a beam arriving along its direction into two beams turned 90
				// degrees each way.
				case 4 :
					done = true;
					if (reldir == 0)
					{
						traceLight(x,y, GameSettings.wrap(dir+2, 8), lightColor);
						traceLight(x,y, GameSettings.wrap(dir-2, 8), lightColor);
					}
					break;
				// Type 5 keeps an aligned beam going straight and adds a branch turned 90 degrees,
				// to one side or the other depending on the beam's sense.
				case 5 :
					done = true;
					if (reldir == 0 || reldir == 4)
					{
						traceLight(x, y, dir, lightColor);
						if (reldir == 0)
							dir += 2;
						else
							dir -= 2;
						traceLight(x, y, GameSettings.wrap(dir, 8), lightColor);
					}
					break;
				// Type 6 splits a beam arriving along its direction into two beams turned 45
				// degrees each way.
				case 6 :
					done = true;
					if (reldir == 0)
					{
						traceLight(x, y, GameSettings.wrap(dir+1, 8), lightColor);
						traceLight(x, y, GameSettings.wrap(dir-1, 8), lightColor);
					}
					break;
				// Type 8 leaves done unset for beams travelling its own way, so they continue;
				// other beams stop here.
				case 8 :
					if (reldir != 0) 
						done = true;
					break;
				case 7 :
				case 10 :
					done = true;
					break;
				// A type-11 cell lights only for a beam of its own colour and never stops the
				// beam.
				case 11 :
					if (c.color == lightColor)
						c.lit = true;
					break;
				case 9 :
					done = true;
					c.lit = true;
					sourceFound = true;
					break;
				}
			}
		}
		// Store current beam
		lights.addElement(new Beam(x1, y1, x, y, lightColor));
	}
	/**
	 * Returns true when the level has no type-11 cells at all.
	 */
	private boolean checkAllTargetsLit() {
		boolean solved = true;
		
		for (int i=0; i < cells.size(); i++) 
		{
			Cell c = (Cell)cells.elementAt(i);
			if (c.type == 11)
			{
				solved = solved && c.lit;
			}
		}
		return solved;
	}

	public void load(DataInputStream in) throws IOException {
		// The stream holds one unsigned count byte, then five unsigned bytes per cell in the order
		// type, x, y, dir, colour. The old cells are discarded, but the beam list is left until
		// the next tracePaths.
		cells.removeAllElements();
		//cell count
		int count = in.readUnsignedByte();
		for (int i=0; i < count; i++) {
			Cell cell = new Cell();
			cell.type = in.readUnsignedByte();
			cell.x = in.readUnsignedByte();
			cell.y = in.readUnsignedByte();
			cell.dir = in.readUnsignedByte();
			cell.color = in.readUnsignedByte();
			cells.addElement(cell);
		}
	}
	
	// A single cell of the level as read from the level data
	public static class Cell {
		public int type;
		public int dir;
		public int color;
		public int x;
		public int y;
		/**
		 * Recomputed on every tracePaths call.
		 */
		public boolean lit = false;
	}
	
	// A straight beam segment from (x1, y1) to (x2, y2)
	public static class Beam {
		public int x1;
		public int y1;
		public int x2;
		public int y2;
		public int color;
		
		public Beam(int x1, int y1, int x2, int y2, int color) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.color = color;
		}
	}
}
