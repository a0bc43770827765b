/*
 * Holds the game's shared static state: screen size, fonts, sound and score settings, level
 * counts, language strings and a screen-flash effect. loadFonts builds both bitmap fonts and then
 * calls loadConfig, which reads one record from the "config" record store; saveConfig writes the
 * same fields in the same order, so the two layouts must change together. loadLanguage picks its
 * strings by languageIndex, and loadConfig checks that index against languageCount, which only
 * loadLanguage sets. flashScreen drives drawFlashEffect by repainting until flashing clears.
 */
package unnamed;

import com.telrivia.fullscreen.FullCn;

import fentelin.CommonMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameSettings {

	/** Screen width */
	public static short screenWidth;

	/** Random number generator */
	public static Random random = new Random();

	public GameSettings() {
	}

	public static void loadFonts() {
		smallFont = new BitmapFont("smallfont.png", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!/(),.-:'\"", 5, 7);
		bigFont = new BitmapFont("bigfont.png", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!/(),.-:'\"", 7, 10);

		currentFont = bigFont;
		loadConfig();
	}

	public static void loadConfig() {
		// Load
		RecordStore recordStore = null;
		RecordEnumeration enumeration = null;

		try {
			recordStore = RecordStore.openRecordStore("config", true);

			if (recordStore.getNumRecords() > 0) {
				enumeration = recordStore.enumerateRecords(null, null, false);
				byte[] record = enumeration.nextRecord();
				ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
				DataInputStream dataStream = new DataInputStream(byteStream);

				// Record layout is a boolean, four ints and a byte (18 bytes), matching saveConfig
				// field for field.
				soundEnabled = dataStream.readBoolean();
				levelIds[2] = dataStream.readInt();
				levelIds[3] = dataStream.readInt();
				slidingScore = dataStream.readInt();
				lightScore = dataStream.readInt();
				languageIndex = dataStream.readByte();
				// If loadLanguage has not run, languageCount is 0 and any stored index becomes 0;
				// with 3 languages, a stored 5 also becomes 0.
				if(languageCount <= languageIndex) {
					languageIndex=0;
				}
			}
		} catch (Exception e) {
		}
		// Close
		try {
			if (enumeration != null) {
				enumeration.destroy();
			}

			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public static void saveConfig() {
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore("config", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			dataStream.writeBoolean(soundEnabled);
			dataStream.writeInt(levelIds[2]);
			dataStream.writeInt(levelIds[3]);
			dataStream.writeInt(slidingScore);
			dataStream.writeInt(lightScore);
			dataStream.writeByte(languageIndex);

			byte[] data = byteStream.toByteArray();
			// Replace the record in place: the old one stays if the write fails
			if (recordStore.getNumRecords() > 0) {
				// Record id 1 is the one the first addRecord in a new store receives, so this
				// overwrites the record loadConfig reads.
				recordStore.setRecord(1, data, 0, data.length);
			} else {
				recordStore.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
		}

		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public static void setScreenSize(FullCn canvas) {
		screenHeight = (short) canvas.getHeight();

		screenWidth = (short) canvas.getWidth();
	}

	public static int readResourceInt(String resource) {
		int value = 0;

		try {
			// Reads the resource's first four bytes as a big-endian int; a missing or short
			// resource ends in the catch, returning 0.
			DataInputStream s = new DataInputStream("".getClass().getResourceAsStream(resource));
			value = s.readInt();
			s.close();
		} catch (Exception e) {
		}
		return value;
	}

	public static int wrap(int value, int size) {
		// Gives a result in 0..size-1 even for negative values: -7 with size 3 gives -7 % 3 = -1,
		// then (-1 + 3) % 3 = 2. A size of 0 throws ArithmeticException.
		return (value % size + size) % size;
	}

	/** Clip rect helper */
	public static void setClip(int x1, int y1, int w, int h, Graphics currentGraphics) {
		currentGraphics.setClip(x1, y1, w, h);
	}

	public static String readString(DataInputStream stream) throws IOException {
		int count = stream.readInt();
		StringBuffer buffer = new StringBuffer(count);

		for (int i = 0; i < count; i++) {
			// One byte per character, sign-extended by the cast, so text round-trips with
			// writeString only for single-byte characters.
			char c = (char) stream.readByte();
			buffer.append(c);
		}

		return buffer.toString();
	}

	public static void writeString(DataOutputStream stream, String text) throws IOException {
		byte[] array = text.getBytes();
		stream.writeInt(array.length);
		stream.write(array);
	}

	public static ImageLoader createLogo() {
		ImageLoader logo = ImageLoader.load("gflogo.png", 1);
		// One frame covering the whole image, with its pivot at the image centre.
		logo.addFrame(0, 0, logo.getWidth(), logo.getHeight(), logo.getWidth() / 2, logo.getHeight() / 2, 0);

		return logo;
	}

	public static void drawFlashEffect(Graphics graphics, FullCn canvas) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();

		// Clip is widened to the full screen for the flash and restored afterwards so callers keep
		// their own clip.
		setClip(0, 0, screenWidth, screenHeight, graphics);

		if (flashing) {
			// Screen is split into 3-row bands; on step s the first s+1 rows of each band are
			// filled, so step 0 draws a third, step 2 covers everything, and the third call ends
			// the flash.
			for (int i = 0; i < screenHeight / 3 + 1; ++i) {
				graphics.setColor(flashColor);

				for (int j = 0; j <= flashStep; ++j) {
					graphics.drawLine(0, i * 3 + j, screenWidth, i * 3 + j);
				}

			}
			
			flashStep++;
			flashing = flashStep < 3;
		}

		setClip(clipX, clipY, clipWidth, clipHeight, graphics);
	}

	public static void flashScreen() {
		FullCn view = CommonMidlet.view;
		flashStep = 0;
		flashing = true;

		// Loops until drawFlashEffect, reached through the view's painting, clears flashing;
		// serviceRepaints blocks until each paint is done.
		while (flashing) {
			view.repaint();
			view.serviceRepaints();
		}

	}

	public static String[] loadLanguage() {
		String[] result = null;

		try {
			InputStream input = "".getClass().getResourceAsStream("/Lang.java.cantina.txt");
			DataInputStream stream = new DataInputStream(input);
			languageCount = stream.readUnsignedByte();
			stringCount = stream.readInt();
			int language = 0;

			if (0 <= languageIndex && languageIndex < languageCount) {
				language = languageIndex;
			}

			result = new String[stringCount];
			// Each string must fit in 5000 bytes.
			byte[] buffer = new byte[5000];

			// Strings vary in length, so every language is scanned in order to reach the chosen
			// one; only its strings are kept.
			for (int i = 0; i < languageCount; ++i) {
				for (int j = 0; j < stringCount; ++j) {
					int length = 0;

					// Strings are zero-terminated
					while (true) {
						byte value = (byte) input.read();
						if (value == 0) {
							break;
						}

						buffer[length] = value;
						++length;
					}

					if (language == i) {
						result[j] = new String(buffer, 0, length);
					}
				}
			}

			stream.close();
			buffer = null;
			stream = null;
		} catch (Exception e) {
		}

		return result;
	}

	public static String getString(int index) {
		// Returns "" until strings is set; an index outside the array still throws.
		return strings == null ? "" : strings[index];
	}

	public static int nextRandom(int range) {
		return wrap(random.nextInt(), range);
	}

	public static boolean soundEnabled = true;

	public static int slidingScore = 0;

	/**
	 * Only entries 2 and 3 are saved and loaded.
	 */
	public static int[] levelIds = new int[] { 0, 0, 1, 1 };

	public static String[] resourcePaths = new String[] { "", "", "/gr.lvl", "/lz.lvl" };

	/**
	 * Counts come from the level resources when the class is initialised; entries 0 and 1 stay 0.
	 */
	public static int[] levelCounts = new int[] { 0, 0, readResourceInt(resourcePaths[2]), readResourceInt(resourcePaths[3]) };

	public static int lightScore = 0;

	/** Font */
	public static BitmapFont smallFont;

	/** Font */
	public static BitmapFont bigFont;

	/** Font currently used */
	public static BitmapFont currentFont;

	/** Screen height */
	public static short screenHeight;

	/** Flashing effect */
	public static int flashStep = 0;

	/** Flashing effect */
	public static int flashColor = 0;

	/** Flashing effect */
	public static boolean flashing = false;
	
	public static String[] strings;
	public static int languageCount;
	public static int stringCount;
	
	/**
	 * -1 until loadConfig reads a stored value; loadLanguage treats any out-of-range index as
	 * language 0.
	 */
	public static int languageIndex = -1;
}
