/*
 * setTitle starts a page and resets its state; the caller then adds items and sets flags before
 * the screen paints. drawContent stacks the optional title, the hint and, in edit mode, the name
 * being entered. It then lays the items out in columns and highlights the selected one. Keys
 * either edit the name or move the selection. FIRE and commands both end in commandAction, which
 * reports the menu's title and the chosen text to the listener.
 */
package unnamed;

import fentelin.CommonMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// A page of items: a menu, a text page, a high-score table, the name entry
// or, on a game screen, its instructions panel
public class Menu extends MainCanvas implements CommandListener {

	public static ImageLoader backgroundImage;

	public MenuListener listener;

	public Vector items = new Vector();

	public int selection;
	public int initialIndex;

	public boolean showHeader;
	public boolean hasMore;
	public boolean editable;

	// instructions panel
	public int columns = 1;
	public boolean circular;
	public boolean visible;

	private String title;
	private String hint;
	private boolean enabled;
	private StringBuffer name = new StringBuffer();

	public Menu(MenuListener listener) {
		this.listener = listener;
	}

	/** Starts a new page */
	public void setTitle(String title) {
		this.title = title;
		items.removeAllElements();
		selection = 0;
		hint = null;
		showHeader = false;
		hasMore = false;
		editable = false;
		enabled = true;
		name.setLength(0);
		// The name always keeps at least one character, because key handling reads its last one.
		name.append('A');
	}

	public void show() {
		selection = 0;
		CommonMidlet.view.repaint();
	}

	/** Whether the items can be chosen */
	public void setScrollable(boolean enabled) {
		this.enabled = enabled;
	}

	/** Whether the selection goes round from the last item to the first */
	public void setWrap(boolean wrap) {
		circular = wrap;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void addItem(String item) {
		items.addElement(item);
	}

	public void drawContent(Graphics g) {
		int w = getWidth();
		BitmapFont font = GameSettings.currentFont;
		g.setColor(0x102040);
		g.fillRect(0, 0, w, getHeight());
		if (backgroundImage != null) {
			g.drawImage(backgroundImage.image, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		int y = 16;
		if (showHeader) {
			font.draw(g, title, (w - font.stringWidth(title)) / 2, y, w);
			y += 30;
		}
		if (hint != null) {
			GameSettings.smallFont.draw(g, hint, 10, y, w - 20);
		}
		if (editable) {
			String text = initialIndex + ". " + name;
			font.draw(g, text, (w - font.stringWidth(text)) / 2, 120, w);
		}
		// With w 240 and 2 columns, each column is 120 wide, so item 3 goes to x 128 on the second
		// row.
		int columnWidth = w / columns;
		for (int i = 0; i < items.size(); i++) {
			String item = (String) items.elementAt(i);
			int x = columnWidth * (i % columns) + 8;
			if (columns == 1 && !hasMore) {
				x = (w - font.stringWidth(item)) / 2;
			}
			int iy = y + (i / columns) * (font.height + 10);
			// The highlight is drawn only when items can be chosen and a listener is there to
			// receive the choice.
			if (enabled && listener != null && i == selection) {
				g.setColor(0x4060C0);
				g.fillRect(4, iy - 4, w - 8, font.height + 8);
			}
			font.draw(g, item, x, iy, columnWidth - 8);
		}
	}

	public void handleKeyPress(int key) {
		int action = getGameAction(key);
		if (editable) {
			int last = name.length() - 1;
			String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
			int index = letters.indexOf(name.charAt(last));
			if (action == Canvas.UP || action == Canvas.DOWN) {
				// UP steps forward through the 36 letters and digits and DOWN steps back; the
				// index goes through GameSettings.wrap with length 36 before it picks the new
				// character.
				index += action == Canvas.UP ? 1 : -1;
				name.setCharAt(last, letters.charAt(GameSettings.wrap(index, letters.length())));
			} else if (action == Canvas.RIGHT && name.length() < 8) {
				// RIGHT adds a new last character copied from the current one, up to 8 characters;
				// LEFT drops the last one while more than one remains.
				name.append(name.charAt(last));
			} else if (action == Canvas.LEFT && last > 0) {
				name.setLength(last);
			}
		} else if ((action == Canvas.UP || action == Canvas.DOWN) && !items.isEmpty()) {
			selection += action == Canvas.UP ? -1 : 1;
			if (circular) {
				selection = GameSettings.wrap(selection, items.size());
			}
			// The clamp holds a non-circular selection at the ends: UP at 0 gives -1, which
			// becomes 0.
			selection = Math.max(0, Math.min(selection, items.size() - 1));
		}
		if (action == Canvas.FIRE) {
			commandAction(CommonMidlet.selectCommand, this);
		}
		CommonMidlet.view.repaint();
	}

	public void commandAction(Command c, Displayable d) {
		String item = c.getLabel();
		// An OK command gives the entered name in edit mode, or the selected item when items can
		// be chosen; otherwise the command's own label is reported.
		if (c.getCommandType() == Command.OK && editable) {
			item = name.toString();
		} else if (c.getCommandType() == Command.OK && enabled && !items.isEmpty()) {
			item = (String) items.elementAt(selection);
		}
		if (listener != null) {
			listener.handleSelection(title, item);
		}
	}
}
