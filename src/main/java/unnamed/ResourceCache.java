package unnamed;

// What a game session counts: its game, score, moves, the player's name
public class ResourceCache {

	/** Record store names of the high-score tables, one a game */
	public static String[] storeNames = new String[] { "scores0", "scores1", "scores2", "scores3" };

	public int mode;
	public int score;
	// tiles left in the collapse game, moves made in the light puzzle
	public int moves;
	/**
	 * resetCounters leaves mode, difficulty and playerName as they are.
	 */
	public int levelsPlayed;
	public int difficulty;
	public String playerName;

	public ResourceCache(int mode) {
		this.mode = mode;
	}

	public void resetCounters() {
		score = 0;
		moves = 0;
		levelsPlayed = 0;
	}

	/** Takes up the saved running score of the sliding blocks or light puzzle */
	public void reset() {
		// Mode 2 takes the sliding score; every other mode takes the light score.
		score = mode == 2 ? GameSettings.slidingScore : GameSettings.lightScore;
	}

	/** The high-score table of a game */
	public static GameScreen loadHighScores(int game) {
		GameScreen screen = new GameScreen();
		// game indexes storeNames, so only 0 to 3 are valid.
		screen.load(storeNames[game]);
		return screen;
	}
}
