package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// An image cut into frames
public class ImageLoader {

	public Image image;
	public Frame tiles[];

	public static ImageLoader load(String file, int frames) {
		ImageLoader loader = new ImageLoader();
		try {
			loader.image = Image.createImage("/" + file);
		} catch (Exception e) {
			loader.image = Image.createImage(1, 1);
		}
		loader.tiles = new Frame[frames];
		return loader;
	}

	/** Cuts a frame whose point (anchorX, anchorY) is drawn at the given position */
	public void addFrame(int x, int y, int w, int h, int anchorX, int anchorY, int index) {
		Frame f = new Frame();
		f.x = x;
		f.y = y;
		f.width = w;
		f.height = h;
		f.anchorX = anchorX;
		f.anchorY = anchorY;
		tiles[index] = f;
	}

	/** Cuts a frame drawn from its top left corner */
	public void defineTile(int x, int y, int w, int h, int index) {
		addFrame(x, y, w, h, 0, 0, index);
	}

	public void draw(Graphics g, int x, int y, int frame) {
		Frame f = tiles[frame];
		g.drawRegion(image, f.x, f.y, f.width, f.height, Sprite.TRANS_NONE,
				x - f.anchorX, y - f.anchorY, Graphics.TOP | Graphics.LEFT);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public static class Frame {
		public int x;
		public int y;
		public int width;
		public int height;
		public int anchorX;
		public int anchorY;
	}
}
