/*
 * Plays the sliding blocks game. Keys move a selection between pieces, FIRE takes or lets go of
 * the selected piece, and each direction key slides a taken piece one cell. A successful move
 * updates the level's grid through place and hands the piece, its direction and its old cell to
 * the screen's drag. checkCompletion ends the level once the target reaches past the grid.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

// The sliding blocks game: slide the blocks until the target block leaves through the exit
public class Game extends GameState {

	public Selection selection = new Selection();

	public Game(GameContext context) {
		super(context);

		level = new Level();
		// No controller is passed, so the ticker only repaints while it runs.
		ticker = new GameTicker(resourceCache, level, null, this, null);
		resourceCache.reset();
		((BoardView2) game.screen).setSelection(selection);
	}

	public void startLevel(int levelNumber) {
		try {
			openResource(GameSettings.resourcePaths[2], GameSettings.levelIds[2]).close();
		} catch (Exception e) {
		}
		selection.piece = ((Level) level).target;
		selection.taken = null;
		selection.idle = true;

		super.startLevel(levelNumber);
	}

	public boolean consumeKey(int key, int code) {
		// Keys are ignored while selection.idle is false, that is while a piece slides.
		if (!super.consumeKey(key, code) || !selection.idle)
			return false;

		Piece piece = selection.piece;
		int dir = -1;
		if (key == Canvas.UP) {
			dir = 0;
		} else if (key == Canvas.DOWN) {
			dir = 1;
		} else if (key == Canvas.LEFT) {
			dir = 2;
		} else if (key == Canvas.RIGHT) {
			dir = 3;
		}

		if (key == Canvas.FIRE) {
			// Takes or lets go of the selected piece; selectNext runs only while nothing is taken,
			// so the taken piece stays the selected one.
			selection.taken = selection.taken == null ? piece : null;
		} else if (dir >= 0 && selection.taken != null) {
			int from[] = new int[] { piece.position[0], piece.position[1] };
			if (move(piece, dir)) {
				((BoardView2) game.screen).startDrag(piece, dir, from);
			}
		} else if (dir >= 0) {
			selectNext(dir);
		}
		game.refresh();
		return true;
	}

	/** Selects the nearest other piece in the direction 0 up, 1 down, 2 left, 3 right */
	private void selectNext(int dir) {
		Level level = (Level) this.level;
		Piece best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < level.objectCount; i++) {
			Piece p = level.objects[i];
			int dx = p.position[0] - selection.piece.position[0];
			int dy = p.position[1] - selection.piece.position[1];
			// Pieces level with or behind the selection, itself included, are skipped. Going right
			// from (1,2), a piece at (3,2) (ahead 2, distance 2) beats one at (2,4) (distance 3),
			// and ties keep the earlier object.
			int ahead = dir == 0 ? -dy : dir == 1 ? dy : dir == 2 ? -dx : dx;
			int distance = Math.abs(dx) + Math.abs(dy);
			if (ahead > 0 && distance < bestDistance) {
				best = p;
				bestDistance = distance;
			}
		}
		if (best != null) {
			selection.piece = best;
		}
	}

	/** Slides the piece one cell along its orientation into a free cell, or the target through the exit */
	public boolean move(Piece piece, int dir) {
		Level level = (Level) this.level;
		int x = piece.position[0];
		int y = piece.position[1];
		// Orientation 0 moves only up or down, orientation 1 only left or right.
		if ((dir < 2) != (piece.orientation == 0))
			return false;
		int dx = dir == 2 ? -1 : dir == 3 ? 1 : 0;
		int dy = dir == 0 ? -1 : dir == 1 ? 1 : 0;
		int nx = dir == 3 ? x + piece.length : x + dx;
		// The cell entered is past the far end going down or right, so a vertical piece of length
		// 2 at (3,1) checks (3,3).
		int ny = dir == 1 ? y + piece.length : y + dy;
		if (nx < 0 || nx >= level.columns || ny < 0 || ny >= level.rows) {
			if (!piece.isTarget || nx != level.exitPos[0] || ny != level.exitPos[1])
				return false;
		} else if (level.grid[nx][ny] != null) {
			return false;
		}
		synchronized (level) {
			place(level, piece, null);
			piece.position[0] = x + dx;
			piece.position[1] = y + dy;
			place(level, piece, piece);
		}
		return true;
	}

	private void place(Level level, Piece piece, Piece value) {
		for (int i = 0; i < piece.length; i++) {
			int x = piece.position[0] + (piece.orientation == 1 ? i : 0);
			int y = piece.position[1] + (piece.orientation == 0 ? i : 0);
			// Cells beyond the grid are skipped, so a target partly through the exit marks only
			// its cells still inside.
			if (x >= 0 && x < level.columns && y >= 0 && y < level.rows)
				level.grid[x][y] = value;
		}
	}

	/** The level is solved when the target has gone into the exit */
	public void checkCompletion() {
		Level level = (Level) this.level;
		Piece target = level.target;
		// (x, y) is the target's far cell; a horizontal target of length 2 moved from (4,2) to
		// (5,2) in 6 columns gets x 6 and ends the level.
		int x = target.position[0] + (target.orientation == 1 ? target.length - 1 : 0);
		int y = target.position[1] + (target.orientation == 0 ? target.length - 1 : 0);
		if (target.position[0] < 0 || target.position[1] < 0 || x >= level.columns || y >= level.rows) {
			completeLevel();
		}
	}
}
