package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
	/**
	 * Maps Motorola key codes (positive or negative) to the Nokia full screen
	 * key codes. Unknown codes are returned unchanged.
	 */
	private int translateMotoKeyToNokiaFull(int key) {
		// Both the negative and the positive form of a code give the same result, so 21 and -21
		// both become -6. Apply this only once: -6 maps to -2 and -2 to -3, so translating twice
		// would turn -6 into -3.
		switch (key) {
		case -22:
        case 22:
            return -7;
		case -21:
        case 21:
            return -6;
		case -20:
        case 20:
            return -5;
		case -6:
        case 6:
            return -2;
		case -5:
        case 5:
            return -4;
		case -2:
        case 2:
            return -3;
		case -1:
        case 1:
            return -1;
        default:
            return key;
        }
    }

    /**
     * Called with the translated key code when a key is pressed.
     * Does nothing by default.
     *
     * @param keyCode the translated key code of the key that was pressed
     */
    public void KEYPRESSED(int keyCode) {}

    /**
     * Translates the key code and forwards it to {@link #KEYPRESSED(int)}.
     *
     * @param keyCode the key code of the key that was pressed
     */
    public void keyPressed(int keyCode) {
        // Subclasses should override KEYPRESSED, which receives the translated code, rather than
        // keyPressed, which receives the raw one.
        KEYPRESSED(translateMotoKeyToNokiaFull(keyCode));
    }

    /**
     * Called with the translated key code when a key is released.
     * Does nothing by default.
     *
     * @param keyCode the translated key code of the key that was released
     */
    public void KEYRELEASED(int keyCode) {}

    /**
     * Translates the key code and forwards it to {@link #KEYRELEASED(int)}.
     *
     * @param keyCode the key code of the key that was released
     */
    public void keyReleased(int keyCode) {
        KEYRELEASED(translateMotoKeyToNokiaFull(keyCode));
    }

    /**
     * Called with the translated key code when a key is repeated.
     * Does nothing by default.
     *
     * @param keyCode the translated key code of the key that was repeated
     */
    public void KEYREPEATED(int keyCode) {}

    /**
     * Translates the key code and forwards it to {@link #KEYREPEATED(int)}.
     *
     * @param keyCode the key code of the key that was repeated.
     */
    public void keyRepeated(int keyCode) {
        KEYREPEATED(translateMotoKeyToNokiaFull(keyCode));
    }

	/**
	 * Maps the translated arrow/select codes and the number keys 2, 4, 5, 6
	 * and 8 to game actions.
	 */
	public int getGameAction(int keyCode) {
		// Expects translated codes. A raw -5 would give FIRE here, but after translation it is -4
		// and gives RIGHT. Any unmapped code gives 0.
		switch (keyCode) {
        case Canvas.KEY_NUM2:
        case -1:
            return Canvas.UP;
        case Canvas.KEY_NUM4:
        case -3:
            return Canvas.LEFT;
        case Canvas.KEY_NUM6:
        case -4:
            return Canvas.RIGHT;
        case Canvas.KEY_NUM8:
        case -2:
            return Canvas.DOWN;
        case Canvas.KEY_NUM5:
        case -5: 
            return Canvas.FIRE;
        default:
            return 0;
        }
	}

	/**
	 * These are fixed sizes, not the real size of the device screen.
	 */
	public int getWidth() {
		return 240;
	}
	
	public int getHeight() {
		return 299;
	}

	protected FullCn() {
		setFullScreenMode(true);
	}
	
}
