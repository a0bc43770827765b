/*
 * Full-screen canvas that draws root's content into a screen-sized back buffer, then copies it to
 * the screen, and routes keys and commands. Soft keys -6 and -7 trigger the tracked commands, and
 * other keys go to root. lockInput blocks keys and commands for a given time, and paused blocks
 * drawing and input.
 */
package unnamed;

import com.telrivia.fullscreen.FullCn;

import fentelin.CommonMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends FullCn implements CommandListener {

	/**
	 * Drawing and key handling go to root, which defaults to this canvas.
	 */
	public MainCanvas root = this;
	public CommandListener commandListener = null;
	public CommonMidlet midlet;


	public static boolean paused = false;
	
	/**
	 * lockInput sets both; the first key or command after the time has passed clears the flag.
	 */
	private static long inputLockUntil;
	private static boolean inputLocked;
	
	// the commands shown; in full screen mode the soft keys give them
	private Vector commands = new Vector();

	private Image backBuffer;
	private Graphics backGraphics;

	public static void lockInput(long millis) {
		inputLockUntil = System.currentTimeMillis() + millis;
		inputLocked = true;
	}

	public final void paint(Graphics g) {

		if (paused)
			return;
		
		Graphics target = g;
		
		// The back buffer is made once, at the canvas size on the first paint.
		if (backBuffer == null) {
			backBuffer = Image.createImage(getWidth(), getHeight());
			backGraphics = backBuffer.getGraphics();
		}
		
		g = backGraphics;
		
		root.drawContent(g);
		GameSettings.drawFlashEffect(g, this);
		
		target.drawImage(backBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
		
	}

	public final void KEYPRESSED(int key) {
		
		// Checks the time left by subtraction, and once it has run out clears the lock.
		if (inputLocked && System.currentTimeMillis() - inputLockUntil < 0) return;
		else inputLocked = false;

		if (paused)
			return;

		// left soft key: the select command, right soft key: the others
		for (int i = 0; i < commands.size() && (key == -6 || key == -7); i++) {
			// Key -6 triggers the first OK-type command and -7 the first command of any other
			// type; if none matches, the key goes to root.
			Command c = (Command) commands.elementAt(i);
			if ((key == -6) == (c.getCommandType() == Command.OK)) {
				commandAction(c, this);
				return;
			}
		}

		root.handleKeyPress(key);

	}

	public final void KEYRELEASED(int key) {

		if (paused)
			return;

		root.handleKeyRelease(key);
	}

	public void addCommand(Command c) {
		super.addCommand(c);
		if (!commands.contains(c))
			commands.addElement(c);
	}

	public void removeCommand(Command c) {
		super.removeCommand(c);
		commands.removeElement(c);
	}

	public void drawContent(Graphics g) {
	}
	
	public void handleKeyPress(int key) {
		
	}
	
	public void handleKeyRelease(int key) {
		
	}

	public void commandAction(Command c, Displayable d) {
		
		if (inputLocked && System.currentTimeMillis() - inputLockUntil < 0) return;
		else inputLocked = false;

		if (paused)
			return;

		// Compared by reference, so only a label that is the same instance as the empty literal is
		// skipped.
		if (c.getLabel() == "")
			return;

		if (commandListener != null)
			commandListener.commandAction(c, d);
	}
	
	public void sizeChanged (int w, int h) {
		GameSettings.screenWidth = (short) w;
		GameSettings.screenHeight = (short) h;
	}
}
