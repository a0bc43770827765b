/*
 * Draws a light-beam puzzle screen: the board background, grid lines, frame, beam segments and
 * cell sprites, then a red frame on the selected cell, a sidebar listing the sources and a lower
 * HUD. render holds the level's monitor while it draws, shifts the Graphics origin by the board
 * offset for board-relative drawing, and restores the caller's clip at the end. flagRedraw and
 * reset set showOverlay so the fixed framing is painted once on the next render, and needsUpdate
 * makes render call the state's update after drawing. loadSprites fills sprites and uiSprites,
 * which every paint method uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BoardView extends ScreenBase
{
	/**
	 * Screen position of the board's top-left pixel; render translates by it, and a positive value
	 * makes the frame extend one pixel outside the grid on that side.
	 */
	private int offsetX = 71;
	private int offsetY = 9;
	
	public boolean needsUpdate = false;
	private boolean boardDirty = false;
	public boolean showOverlay = false;
	
	public Overlay cursor;
	
	private ImageLoader uiSprites;
	
	/**
	 * Four menu entries laid out in two columns, labelled from string-table entries 9 to 12.
	 */
	public BoardView() { 
		super();
		menu.columns = 2;
		menu.visible = true;
		menu.addItem(GameSettings.getString(9));
		menu.addItem(GameSettings.getString(10));
		menu.addItem(GameSettings.getString(11));
		menu.addItem(GameSettings.getString(12));
		
	}
	
	public void flagRedraw(Graphics g) {
		showOverlay = true;
		boardDirty = true;
	}
	
	public synchronized void requestRepaint() {
		boardDirty = true;
	}
	
	public void render(Graphics g) {
		Puzzle state = (Puzzle)this.state;
		//paint canvas background
		g.setColor(0x5B6A76);
		// With the default 6 by 9 grid of 27-pixel cells this fills 162 by 243 pixels starting at
		// (71, 9).
		g.fillRect(offsetX, offsetY, level.columns * level.cellWidth, level.rows * level.cellHeight);
		
		// The caller's clip is saved because the board clip and the full-screen clip below both
		// replace it.
		int tx = g.getClipX();
		int ty = g.getClipY();
		int tw = g.getClipWidth();
		int th = g.getClipHeight();
		
		// Cells and beams are read under the level's monitor, so code that changes them while
		// synchronized on the same object cannot interleave with a frame.
		synchronized(level) {
			//get currently displayed state
			LightGrid board = (LightGrid)this.level;
			
			
			g.translate(offsetX, offsetY);
			
			//draw playing grid
			g.setColor(0x6D7F8D);
			int x; int y;
			for (x=0; x < this.level.columns; x++) {
				for (y=0; y < this.level.rows; y++) {
					// drawRect covers width plus one pixel, so neighbouring cells share their edge
					// lines.
					g.drawRect(x*board.cellWidth, y*board.cellHeight, board.cellWidth, board.cellHeight);
				}
			}
			
			//draw border
			g.setColor(0x000000);
			
			int ox = 0;
			int oy = 0;
			// The extra pixel matches drawRect's inclusive right edge, so the frame ends one pixel
			// past the last grid line.
			int w = (board.columns * board.cellWidth)+1;
			int h = (board.rows * board.cellHeight)+1;
			
			// Example with offsetX 71 and six 27-pixel columns: ox becomes -1 and w becomes 162 +
			// 2, so the frame spans x = -1 to 163, one pixel outside the grid on both sides.
			if (offsetX > 0) {
				ox = -1;
				w += 1;
			}
			if (offsetY > 0) {
				oy = -1;
				h += 1;
			}
			
			g.drawRect(ox, oy, w, h);
			
			//---- draw puzzle contents -----
			GameSettings.setClip(1, 1, board.columns * board.cellWidth, 
										 board.rows * board.cellHeight, g);
			//paint light paths
			paintLightPaths(board, g);
			
			
			// Cells are drawn after the beams so their sprites cover the beam ends.
			for (int n=0; n < board.cells.size(); n++) {
				paintCell(board, g, (LightGrid.Cell)board.cells.elementAt(n));
			}
			//---- end puzzle contents ----
			
			//draw overlay cell
			if (!state.selecting) {
			
				// The red frame marks the overlay cell only while no sidebar selection is active;
				// doubleBorder adds a darker frame inset by one pixel.
				g.setColor(0xFF0000);
				g.drawRect(overlay.x * this.level.cellWidth, 
						   overlay.y * this.level.cellHeight, 
						   this.level.cellWidth, this.level.cellHeight);
				if (state.doubleBorder) {
					g.setColor(0xC00000);
					g.drawRect((overlay.x * this.level.cellWidth)+1, 
							   (overlay.y * this.level.cellHeight)+1, 
							   this.level.cellWidth -2, this.level.cellHeight -2);
				}
			}
			
			// The translation is undone before the screen-space sidebar, HUD and borders are
			// drawn.
			g.translate(-offsetX, -offsetY);
			
			// The clip is widened again because the sidebar and HUD lie outside the board area.
			GameSettings.setClip(0 ,0 ,GameSettings.screenWidth, GameSettings.screenHeight, g);
			
			//draw overlay if active
			if (showOverlay)
			{
				// Borders are drawn only on the first render after flagRedraw; clearing the flag
				// skips them on later frames.
				paintBorders(g);
				showOverlay = false;
			}
			
			//draw sidebar
			paintSidebar(g);
			
			//draw lower hud
			paintHud(g);
		}
		
		GameSettings.setClip(tx, ty, tw, th, g);
		
		// The flag is cleared before update runs, and the call comes after the level lock is
		// released.
		if (needsUpdate) {
			needsUpdate = false;
			state.update();
		}
	}
	
	public void paintHud(Graphics g) {
		// HUD tile 2 sits under the board; the text shows the moves counter and levelIds[3].
		uiSprites.draw(g, 70, 253, 2);

		g.setColor(0xB2FF9A);
		GameSettings.currentFont.draw(g, GameSettings.getString(65)+" " +
						String.valueOf(state.resourceCache.moves), 80, 270, 1000);
		GameSettings.currentFont.draw(g, GameSettings.getString(64)+" "+
						String.valueOf(GameSettings.levelIds[3]), 167-2, 270, 1000);
	}
	
	/**
	 * Draws one row per source: its sprite centred in a cell-sized slot 15 pixels in from the
	 * corner, then "X" and the number of items it holds, vertically centred against the sprite.
	 * While selecting, a red frame marks the row given by cursor.y.
	 */
	public void paintSidebar(Graphics g) {
		Puzzle state = (Puzzle)this.state;
		LightGrid board = (LightGrid)this.level;
		
		int x = 15;
		int y = 15;
		
		uiSprites.draw(g, 0, 0, 1);
		
		for (int i=0; i < state.sources.size(); i++) {
			Source src = (Source)state.sources.elementAt(i);
			int frm = tileFrameIndex(src.kind, 0, 0, false);
			// With 27-pixel cells, row 1's sprite centre is at (13 + 15, 27 + 13 + 15) = (28, 55).
			sprites.draw(g, (board.cellWidth / 2)+x, (i * board.cellHeight)+(board.cellHeight / 2)+y, frm);
			
			GameSettings.currentFont.draw(g, "X"+String.valueOf(src.items.size()), board.cellWidth+x, 
										i * board.cellHeight+(((this.level.cellHeight/2)+1) - (GameSettings.currentFont.height/2))+y, 
										GameSettings.screenWidth);
		}
		if (state.selecting) {
			g.setColor(0xFF0000);
			g.drawRect(x, (cursor.y * this.level.cellHeight)+y, this.level.cellWidth, this.level.cellHeight-1);
		}
	}
	
	/**
	 * Framing uses fixed screen coordinates rather than offsetX and offsetY, so it matches only
	 * the default board placement and size.
	 */
	public void paintBorders(Graphics g) {
	
		uiSprites.draw(g, 0, 200, 0);
		
		g.setColor(0xAAC0D0);
		g.fillRect(71, 0, 169 , 7);
		
		//right border
		g.fillRect(235, 7, 6, 225);
		
		uiSprites.draw(g, 235, 225, 3);
		
		//bottom border
		g.setColor(0x78A2B0);
		g.fillRect(69, 255, 166, 6);
		
		g.setColor(0xFFFFFF);
		g.drawLine(70,254,235,254);
		g.drawLine(235,9,235,227);
		
		g.setColor(0x6B7983);
		g.drawLine(70, 7, 233, 7);
		
		g.setColor(0x7BA5B5);
		g.fillRect(239,253,1,67);
	}
	
	public void paintLightPaths(LightGrid board, Graphics g) {
		for (int i=0; i < board.lights.size(); i++) {
			LightGrid.Beam l = (LightGrid.Beam)board.lights.elementAt(i);
			
			// Colours 0, 1 and 2 map to red, green and blue; any other value keeps the colour last
			// set.
			if (l.color == 0)
				g.setColor(0xFF1122);
			else if (l.color == 1)
				g.setColor(0x22FF11);
			else if (l.color == 2)
				g.setColor(0x1122FF);
			
			// Each beam runs from the centre of its start cell to the centre of its end cell.
			drawBeam(l.x1 * board.cellWidth + (board.cellWidth / 2), 
			        l.y1 * board.cellHeight + (board.cellHeight / 2),
			        l.x2 * board.cellWidth + (board.cellWidth / 2),
			        l.y2 * board.cellHeight + (board.cellHeight / 2), g);
		}
	}
	
	public void drawBeam(int x1, int y1, int x2, int y2, Graphics g) {
		// Five offset copies of the line give a beam about three pixels thick.
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x1+1,y1,x2+1,y2);
		g.drawLine(x1-1,y1,x2-1,y2);
		g.drawLine(x1,y1+1,x2,y2+1);
		g.drawLine(x1,y1-1,x2,y2-1);
	}
	
	//sprite frame index for a cell's type, direction and state
	public int tileFrameIndex(int type, int dir, int color, boolean lit) {
		// Frame numbers follow the sheet layout built in loadSprites: types 7, 8, 0, 6, 4, 5 and 3
		// each own a run of eight direction frames starting at 0, 8, ... 48; types 1 and 2 have
		// four frames each at 56 and 60; type 11 uses 64 + 2 × color, plus 1 when lit (color 2 lit
		// gives 69); types 10 and 9 have single frames 70 and 71. Unlisted types get frame 0.
		int frmi = 0;
		switch (type) {
			case 7 :
				frmi = dir;
				break;
			case 8 :
				frmi = 8 + dir;
				break;
			case 0 :
				frmi = 16 + dir;
				break;
			case 6 :
				frmi = 24 + dir;
				break;
			case 4 :
				frmi = 32 + dir;
				break;
			case 5 :
				frmi = 40 + dir;
				break;
			case 3 :
				frmi = 48 + dir;
				break;
			case 1 :
				// Only four frames exist for this type, so the direction is wrapped by 4.
				frmi = 56 + GameSettings.wrap(dir, 4);
				break;
			case 2 : {
				int rot = GameSettings.wrap(dir, 4);
				//frames 2 and 3 are swapped
				if (rot == 2)
					rot = 3;
				else if (rot == 3)
					rot = 2;
				frmi = 60 + rot;
				break;
			}
			case 10 :
				frmi = 70;
				break;
			case 9 :
				frmi = 71;
				break;
			case 11 :
				frmi = 64 + (color * 2) + (lit ? 1 : 0);
				break;
		}
		return frmi;
	}
	
	public void paintCell(LightGrid board, Graphics g, LightGrid.Cell cell) {		
		// Sprites are anchored at their centre, so drawing at the cell's centre point fills the
		// cell.
		sprites.draw(g, (cell.x * board.cellWidth) + (board.cellWidth / 2),
							 (cell.y * board.cellHeight) + (board.cellHeight / 2),
							 tileFrameIndex(cell.type, cell.dir, cell.color, cell.lit));
	}
	
	public void loadSprites() {
		// The sheet is cut into 27-pixel squares: rows 0 to 6 give eight frames each (0 to 55),
		// rows 7 and 8 give four each (56 to 63), and column 8 gives eight more top to bottom (64
		// to 71). Each frame's anchor is (13, 13).
		sprites = ImageLoader.load("lightup.png", 85);
		
		int size = 27;
		int frame = 0;
		for (int i=0; i < 9; i++) {
			int lmt = 8;
			if (i >= 7)
				lmt = 4;
			
			for (int j=0; j < lmt; j++) { 
				sprites.addFrame(j * size, i * size, size, size, size/2, size/2, frame);
				frame++;
			}
		}
		for (int i=0; i < 8; i++) {
			sprites.addFrame(size*8, i*size, size,size, size/2, size/2, frame);
			frame++;
		}
		
		uiSprites = ImageLoader.load("lightup_ui.png", 5);
		// Tiles 0 and 3 are used by paintBorders, 1 by paintSidebar and 2 by paintHud.
		uiSprites.defineTile(35,4,71,120, 0);
		uiSprites.defineTile(108,2,71,200, 1);
		uiSprites.defineTile(11,202,169,68, 2);
		uiSprites.defineTile(92,135,5,28, 3);
	}
	
	public void reset() {
		// flagRedraw ignores its Graphics argument, so null is passed.
		flagRedraw(null);
	}

	public void setCursor(Overlay cursor) {
		this.cursor = cursor;
	}
}
