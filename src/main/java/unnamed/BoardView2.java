/*
 * Draws a sliding-block board at a fixed pixel offset: the empty cells, the pieces queued in
 * pieces, a frame with a gap for the exit, a status line and a selection rectangle. render drives
 * each frame. drawPieces treats pieces as a redraw queue: it draws each entry once and removes it,
 * except the piece passed to startDrag, which stays queued and slides a little further each frame
 * until it has moved one cell. resetPieces requeues every level object and asks for a full frame
 * repaint, which drawFrame then performs. setSelection must be called before render or startDrag,
 * since both read selection without a null check.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BoardView2 extends ScreenBase {
	
	/**
	 * Pixel position of the board's top-left cell; drawing between the translate calls is in board
	 * pixels relative to it.
	 */
	private int offsetX = 15;
	private int offsetY = 57;
	/**
	 * Thickness of the frame around the board, and the size of its corner tiles.
	 */
	private int cellPadding = 8;
	/**
	 * Width of the wall strip drawn down both screen edges.
	 */
	private int wallWidth = 7;
	private Selection selection;
	
	private Piece dragPiece;
	private int dragDirection;
	/**
	 * Pixels the dragged piece moves on the next frame; it grows by 4 each frame, so the slide
	 * speeds up.
	 */
	private int dragStep = 1;
	/**
	 * Drag start and current drawn position, both in board pixels, x then y.
	 */
	private int dragOrigin[] = new int[2];
	private int dragPosition[] = new int[2];
	
	/**
	 * Set by resetPieces; render then calls drawFrame once and clears it.
	 */
	private boolean redrawPending = false;

	public int borderColor = 0xff0000;
	public int highlightColor = 0xaf0000;
	
	/**
	 * Queue of pieces to draw on the next render; drawPieces empties it except for a piece that is
	 * still sliding.
	 */
	public Vector pieces = new Vector();
	
	public BoardView2() {
		
		menu.columns = 2;
		menu.circular = true;
		menu.addItem(GameSettings.getString(22));
		menu.addItem(GameSettings.getString(23));
		menu.addItem(GameSettings.getString(24));
	}
	
	/**
	 * Tile 13 is drawn on every cell whose grid entry is null, every frame, so cells a piece
	 * leaves are cleared without tracking them.
	 */
	public void drawBlockers(Graphics g, Level level) {
		for (int x=0; x<level.columns; x++) {
			for (int y=0; y<level.rows; y++) {
				if (level.grid[x][y] == null) {
					sprites.draw(g, x*level.cellWidth, y*level.cellHeight, 13);
				}
			}
		}
	}
	
	public void drawPieces(Graphics g, Level level, Game game) {
		int frame;
		for (int i=0; i<pieces.size(); i++) {
			Piece p = (Piece)pieces.elementAt(i);
			frame = 0;
			// Orientation 0 runs down the rows and 1 across the columns, as Level.load fills the
			// grid. Frames 1 and 4 are the two-cell target tiles; 0 and 2 are horizontal, 3 and 5
			// vertical, as loadSprites cuts them. Any length other than 2 or 3 keeps frame 0.
			if (p.isTarget && p.orientation == 0) {
				frame = 4;
			} else if (p.isTarget && p.orientation == 1) {
				frame = 1;
			} else if (p.length == 2 && p.orientation == 0) {
				frame = 3;
			} else if (p.length == 2 && p.orientation == 1) {
				frame = 0;
			} else if (p.length == 3 && p.orientation == 0) {
				frame = 5;
			} else if (p.length == 3 && p.orientation == 1) {
				frame = 2;
			}
            // dragDirection 0 to 3 means up, down, left, right. Each branch moves the drawn
            // position by dragStep and finds the cell being entered: the one before the origin for
            // up and left, the one just past the piece's far end for down and right.
            if (p == dragPiece) {
			    boolean drop = false;
			    int x = 0, y = 0;
			    if (dragDirection == 0) { // up
				    dragPosition[1] -= dragStep;
				    
				    drop = (dragPosition[1] <= dragOrigin[1] - level.cellHeight);
				    x = dragOrigin[0];
				    y = dragOrigin[1] - level.cellHeight;
			    } else if (dragDirection == 2) { // left
				    dragPosition[0] -= dragStep;
				    
				    drop = (dragPosition[0] <= dragOrigin[0] - level.cellWidth);
				    x = dragOrigin[0] - level.cellWidth;
				    y = dragOrigin[1];
			    } else if (dragDirection == 1) { // down
				    dragPosition[1] += dragStep;
				    
				    drop = (dragPosition[1] >= dragOrigin[1] + level.cellHeight);
				    x = dragOrigin[0];
				    y = (dragOrigin[1]+(level.cellHeight*dragPiece.length));
			    } else if (dragDirection == 3) { // right
				    dragPosition[0] += dragStep;
				    
				    drop = (dragPosition[0] >= dragOrigin[0] + level.cellWidth);
				    x = (dragOrigin[0]+(level.cellWidth*dragPiece.length));
				    y = dragOrigin[1];
			    }
			    // Clears the entered cell with the empty tile before the piece is drawn partly
			    // over it.
			    sprites.draw(g, x, y, 13);
			    // Example with 35-pixel cells: steps 1, 5, 9, 13, 17 give offsets 1, 6, 15, 28,
			    // 45, so the drop comes on the fifth frame. On drop the piece is drawn at its grid
			    // position and dequeued, the selection is made idle again and completion is
			    // checked.
			    if (drop) {
				    selection.idle = true;
				    dragPiece = null;
				    dragStep = 1;
				    sprites.draw(g, p.position[0]*level.cellWidth, p.position[1]*level.cellHeight, frame);
				    // i-- keeps the loop on the element that shifted into this index.
				    pieces.removeElementAt(i--); // usun
				    game.checkCompletion();
			    } else {
				    // The piece stays queued, so the next render moves it again.
				    dragStep += 4;
				    sprites.draw(g, dragPosition[0], dragPosition[1], frame);
			    }
		    } else {
			    sprites.draw(g, p.position[0]*level.cellWidth, p.position[1]*level.cellHeight, frame);
			    pieces.removeElementAt(i--); // usun
		    }
		}
	}
	
	public void render(Graphics g) {
		// Saves the caller's clip so the whole screen can be drawn; the clip is restored at the
		// end.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		GameSettings.setClip(0, 0, GameSettings.screenWidth, GameSettings.screenHeight, g);
		
		Level level = (Level)this.level;
		Game game = (Game)this.state;
		
		// Holds the level's monitor for the whole board draw.
		synchronized (level) {
			g.translate(offsetX, offsetY);
			
			drawBlockers(g, level);
			drawPieces(g, level, game);
			
			g.translate(-offsetX, -offsetY);
			
			// drawFrame fills the screen white and requeues every piece, so the board drawn just
			// before is repainted on the next render.
			if (redrawPending) {
				// ramka co musi byc narysowana
				drawFrame(g);
				redrawPending = false;
			}
			
			drawStatus(g);

			// porusza sie ramka selekcji...
			g.translate(offsetX, offsetY);
			g.setColor(borderColor);
			// jezeli nic nie zaznaczone, zaznacz celowy obiekt
			if (selection.piece == null) {
				selection.piece = level.target;
			}
			// If the level has no target either, no rectangle is drawn.
			if (selection.piece != null) {
				// Without a drag, offs is in cells and cw, ch turn it into pixels. During a drag
				// offs is already in pixels, so cw and ch become 1 and hh becomes the piece's
				// length in pixels. hw, one cell, is the rectangle's thickness.
				int offs[] = new int[2];
				int cw = level.cellWidth;
				int ch = level.cellHeight;
				int hw = level.cellWidth;
				int hh = selection.piece.length;
				if (dragPiece != null) {
					offs[0] = dragPosition[0];
					offs[1] = dragPosition[1];
					hh = hh*cw;
					cw = 1;
					ch = 1;
				} else {
					offs[0] = selection.piece.position[0];
					offs[1] = selection.piece.position[1];
				}
				// Example: a horizontal length-2 piece at cell (1, 2) gives an outer rectangle at
				// (35, 70), 69 by 34 pixels, plus a second one a pixel inside it.
				if (selection.piece.orientation == 1) {
					g.drawRect(0+offs[0]*cw, 0+offs[1]*ch, hh*cw-1, hw-1);
					g.drawRect(1+offs[0]*cw, 1+offs[1]*ch, hh*cw-3, hw-3);
					
					// A taken piece gets two more inner outlines in highlightColor.
					if (selection.taken != null) {
						g.setColor(highlightColor);
						g.drawRect(2+offs[0]*cw, 2+offs[1]*ch, hh*cw-5, hw-5);
						g.drawRect(3+offs[0]*cw, 3+offs[1]*ch, hh*cw-7, hw-7);
					}
				} else {
					g.drawRect(0+offs[0]*cw, 0+offs[1]*ch, hw-1, hh*ch-1);
					g.drawRect(1+offs[0]*cw, 1+offs[1]*ch, hw-3, hh*ch-3);

					if (selection.taken != null) {
						g.setColor(highlightColor);
						g.drawRect(2+offs[0]*cw, 2+offs[1]*ch, hw-5, hh*ch-5);
						g.drawRect(3+offs[0]*cw, 3+offs[1]*ch, hw-7, hh*ch-7);
					}
				}
			}
			g.translate(-offsetX, -offsetY);
		}
		
		GameSettings.setClip(clipX, clipY, clipW, clipH, g);
	}
	
	public void drawStatus(Graphics g) {
		// Tile 26 sits right-aligned just below the frame: with 6 rows of 35 pixels, padding 8 and
		// offsetY 57, y = 210 + 16 + 49 = 275.
		sprites.draw(g, GameSettings.screenWidth-sprites.tiles[26].width, level.rows*level.cellHeight+cellPadding*2+(offsetY-cellPadding), 26);
		g.setColor(0xffb2ff9a);
		// Shows the level number stored for mode 2 and the score at fixed pixel positions.
		GameSettings.currentFont.draw(g,
				GameSettings.getString(64)+" "+GameSettings.levelIds[2],
				120,285, 1000);
		GameSettings.currentFont.draw(g,
				GameSettings.getString(78)+" "+state.resourceCache.score,
				20,285, 1000);
	}
	
	public void drawFrame(Graphics g) {
		Level level = (Level)this.level;
		g.setColor(0xffffffff);
		g.fillRect(0,0,GameSettings.screenWidth,GameSettings.screenHeight);
		// rogi...
		g.translate(offsetX-cellPadding, offsetY-cellPadding);
		// The origin is now one padding up and left of the board, so the corner and edge tiles
		// wrap the cells.
		sprites.draw(g, 0, 0, 20);
		sprites.draw(g, this.level.columns*this.level.cellWidth+cellPadding, 0, 21);
		sprites.draw(g, 0, this.level.rows*this.level.cellHeight+cellPadding, 22);
		sprites.draw(g, this.level.columns*this.level.cellWidth+cellPadding,
				this.level.rows*this.level.cellHeight+cellPadding, 23);
		// krawedzie...
		boolean isExit = (level.exitPos[1] == -1 || level.exitPos[1] == this.level.rows);
		// isExit means the exit is above or below the board, otherwise beside it. Tiles 15 and 16
		// flank the exit column. The edge tile at the exit column is left out only on the exit's
		// side, and the opposite edge uses plain tile 14.
		for (int x=0; x<this.level.columns; x++) {
			int frame = 14;
			if (isExit && level.exitPos[0]-1 == x) frame = 15;
			if (isExit && level.exitPos[0]+1 == x) frame = 16;
			if (!(isExit && level.exitPos[1] != this.level.rows && level.exitPos[0] == x)) {
				sprites.draw(g, x*this.level.cellWidth+cellPadding, 0,
						level.exitPos[1] == this.level.rows ? 14 : frame);
			}
			if (!(isExit && level.exitPos[1] != -1 && level.exitPos[0] == x)) {
				sprites.draw(g, x*this.level.cellWidth+cellPadding, this.level.rows*this.level.cellHeight+cellPadding+1,
						level.exitPos[1] == -1 ? 14 : frame);
			}
		}
		// The same scheme for the left and right edges, with tiles 17, 18 and 19.
		for (int y=0; y<this.level.rows; y++) {
			int frame = 17;
			if (!isExit && level.exitPos[1]-1 == y) frame = 18;
			if (!isExit && level.exitPos[1]+1 == y) frame = 19;
			if (!(!isExit && level.exitPos[0] != this.level.columns && level.exitPos[1] == y)) {
				sprites.draw(g, 0, y*this.level.cellHeight+cellPadding,
						level.exitPos[0] == this.level.columns ? 17 : frame);
			}
			if (!(!isExit && level.exitPos[0] != -1 && level.exitPos[1] == y)) {
				sprites.draw(g, this.level.columns*this.level.cellWidth+cellPadding+1, y*this.level.cellHeight+cellPadding,
						level.exitPos[0] == -1 ? 17 : frame);
			}
		}
		// wyjscie...
		int frame = 0;
		// The exit tile depends on its side: 12 left, 11 right, 9 top, 10 bottom. An exitPos of -1
		// puts it one cell outside the board, over the gap left in the edge.
		if (level.exitPos[0] < 0) frame = 12;
		else if (level.exitPos[0] >= this.level.columns) frame = 11;
		else if (level.exitPos[1] < 0) frame = 9;
		else if (level.exitPos[1] >= this.level.rows) frame = 10;
		
		sprites.draw(g, level.exitPos[0]*this.level.cellWidth+cellPadding, level.exitPos[1]*this.level.cellHeight+cellPadding, frame);
		
		g.translate(-(offsetX-cellPadding), -(offsetY-cellPadding));
		// boki...
		for (int y=0; y<GameSettings.screenHeight; y++) {
			// Tile 24 is one pixel high, so one is drawn per screen row on each side.
			sprites.draw(g, 0, y, 24);
			sprites.draw(g, GameSettings.screenWidth-wallWidth, y, 24);
		}
		
		sprites.draw(g, 0, 0, 25);
		
		// Requeues every piece, because the white fill erased the board.
		resetPieces(g);
		
		redrawPending = false;
	}
	
	/**
	 * Cuts blockers.png into numbered tiles sized from the level's cells, so cellWidth and
	 * cellHeight must be set first. Tiles 9 to 13 are single cells along the top row and 0 to 5
	 * the piece tiles below them. 14 to 19 are edge pieces and 20 to 23 corners, in the columns
	 * right of the pieces. 24 is the wall strip, and 25 and 26 are 240-pixel strips below the
	 * fourth cell row. The indices must match the draw calls.
	 */
	public void loadSprites() {
		Level level = (Level)this.level;
		
		int tw = level.cellWidth;
		int th = level.cellHeight;
		int w, h;
		int frame = 9;
		sprites = ImageLoader.load("blockers.png", 30);
		// krotkie
		for (int x=0; x<5; x++) {
			w = tw;
			h = th;
			sprites.defineTile(x*tw, 0, w, h, frame++);
		}
		// srednie
		frame = 0;
		for (int y=1; y<3; y++) {
			w = 2*tw;
			h = th;
			sprites.defineTile(0, y*th, w, h, frame++);
		}
		// dlugie
		sprites.defineTile(0, 3*th, 3*tw, th, 2);
		frame = 3;
		for (int x=2; x<4; x++) {
			w = tw;
			h = 2*th;
			sprites.defineTile(x*tw, th, w, h, frame++);
		}
		sprites.defineTile(4*tw, th, tw, th*3, 5);
		// ramki
		frame = 14;
		int x = 5*this.level.cellWidth;
		for (int y=0; y<3; y++) {
			w = this.level.cellWidth;
			h = cellPadding;
			sprites.defineTile(x, y*cellPadding, w, h, frame++);
		}
		x += this.level.cellWidth;
		for (int i=0; i<3; i++) {
			w = cellPadding;
			h = this.level.cellHeight;
			sprites.defineTile(x+i*cellPadding, 0, w, h, frame++);
		}
		x = 5*this.level.cellWidth;
		int y = cellPadding*3;
		w = cellPadding;
		h = w;
		sprites.defineTile(x, y, w, h, frame++);
		sprites.defineTile(x+cellPadding, y, cellPadding, cellPadding, frame++);
		sprites.defineTile(x, y+cellPadding, cellPadding, cellPadding, frame++);
		sprites.defineTile(x+cellPadding, y+cellPadding, cellPadding, cellPadding, frame++);
		sprites.defineTile(x, y+cellPadding*2, wallWidth, 1, frame++);
		x = 0;
		y = 4*this.level.cellHeight;
		sprites.defineTile(x, y+47, 240, 49, frame++);
		sprites.defineTile(x, y, 240, 47, frame++);
	}
	
	public void resetPieces(Graphics g) {
		Level level = (Level)this.level;
		
		// The Graphics argument is unused, which is why reset passes null.
		redrawPending = true; // ramka bedzie rysowana az zajdzie potrzeba
		
		for (int i=0; i<level.objectCount; i++) {
			pieces.addElement(level.objects[i]);
		}
	}
	
	public void reset() {
		resetPieces(null);
	}

	public void setSelection(Selection selection) {
		this.selection = selection;
	}
	
	public void addPiece(Piece p) {
		pieces.addElement(p);
	}

	public void startDrag(Piece piece, int dir, int[] dragOrigin) {
		this.dragPiece = piece;
		this.dragDirection = dir;
		// The origin arrives in cells and is stored in pixels; the drawn position starts there.
		this.dragOrigin[0] = dragOrigin[0]*level.cellWidth;
		this.dragOrigin[1] = dragOrigin[1]*level.cellHeight;
		this.dragPosition[0] = this.dragOrigin[0];
		this.dragPosition[1] = this.dragOrigin[1];
		// Stays false until drawPieces drops the piece.
		selection.idle = false;
		
		// Queuing the piece is what makes drawPieces animate it.
		addPiece(piece);
	}
}
