/*
 * Each tick does nothing until start. It then counts a frame and, for the collapse game, moves the
 * board's settling on one step before repainting. pause keeps frameCounter, while stop clears it.
 */
package unnamed;

import fentelin.CommonMidlet;

import java.util.TimerTask;

// Runs a game every 100 ms while started: the collapse game's falls and its end, and the repaints
public class GameTicker extends TimerTask {

	public int frameCounter = 0;

	private ResourceCache cache;
	private LevelBase level;
	private Controller controller;
	private GameState state;
	private boolean running = false;

	public GameTicker(ResourceCache cache, LevelBase level, Controller controller, GameState state, Object unused) {
		this.cache = cache;
		this.level = level;
		this.controller = controller;
		this.state = state;
	}

	public void start() {
		running = true;
		if (state.overlay != null) {
			state.overlay.active = true;
		}
	}

	public void pause() {
		running = false;
	}

	public void stop() {
		running = false;
		frameCounter = 0;
	}

	public void run() {
		if (!running)
			return;
		frameCounter++;
		if (controller != null) {
			Board board = (Board) level;
			synchronized (board) {
				// dropCells refills pendingCells with the tiles that fell, so tiles fall one row a
				// tick until none moves. Closing empty columns then starts at once and goes on one
				// column a tick through emptyCells.
				if (!controller.pendingCells.isEmpty()) {
					board.dropCells(controller.pendingCells);
					if (controller.pendingCells.isEmpty()) {
						board.closeEmptyColumn(controller.emptyCells);
					}
				} else if (!controller.emptyCells.isEmpty()) {
					board.closeEmptyColumn(controller.emptyCells);
				}
				PlayScreen screen = (PlayScreen) state;
				// Once settled, input is allowed again, and outside difficulty 1 a board with no
				// move left ends the level.
				if (!screen.canMove && controller.pendingCells.isEmpty() && controller.emptyCells.isEmpty()) {
					screen.canMove = true;
					if (cache.difficulty != 1 && !board.hasMoves())
						controller.levelDone = true;
				}
			}
			if (controller.levelDone) {
				controller.levelDone = false;
				state.pause();
				return;
			}
		}
		CommonMidlet.view.repaint();
	}
}
