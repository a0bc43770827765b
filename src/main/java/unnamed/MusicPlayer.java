package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Plays one MIDI resource; silent while the sound is off
public class MusicPlayer {

	private Player player;

	public boolean playing = false;

	/** Loads a sound by its name without the extension, "/MenuMusic" */
	public void load(String name) {
		release();
		try {
			InputStream input = getClass().getResourceAsStream(name + ".mid");
			player = Manager.createPlayer(input, "audio/midi");
			player.realize();
		} catch (Exception e) {
			player = null;
		}
	}

	public void play() {
		if (!GameSettings.soundEnabled)
			return;
		playing = true;
		try {
			player.start();
		} catch (Exception e) {
		}
	}

	/** Loads a sound and plays it */
	public void play(String name) {
		load(name);
		play();
	}

	public void pause() {
		playing = false;
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	public void stop() {
		pause();
		try {
			player.setMediaTime(0);
		} catch (Exception e) {
		}
	}

	public void release() {
		playing = false;
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public void dispose() {
		release();
	}
}
