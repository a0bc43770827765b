package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A font of one row of glyphs, one cell a character; letters are drawn upper-cased
public class BitmapFont {

	public int width;
	public int height;

	private Image image;
	private String chars;

	public BitmapFont(String png, String chars, int w, int h) {
		this.chars = chars;
		width = w;
		height = h;
		try {
			image = Image.createImage("/" + png);
		} catch (Exception e) {
		}
	}

	public int stringWidth(String text) {
		return text.length() * (width + 1);
	}

	/** Draws the text from (x, y), breaking lines between words at maxWidth */
	public void draw(Graphics g, String text, int x, int y, int maxWidth) {
		text = text.toUpperCase().replace('\u00d1', 'N').replace('\u00c7', 'C');
		int cx = x;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ') {
				int end = text.indexOf(' ', i + 1);
				if (end < 0)
					end = text.length();
				if (cx > x && cx + stringWidth(text.substring(i, end)) > x + maxWidth) {
					cx = x;
					y += height + 2;
					continue;
				}
			}
			int index = chars.indexOf(c);
			if (index >= 0 && image != null) {
				g.drawRegion(image, index * width, 0, width, height, Sprite.TRANS_NONE,
						cx, y, Graphics.TOP | Graphics.LEFT);
			}
			cx += width + 1;
		}
	}
}
