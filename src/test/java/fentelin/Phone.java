package fentelin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts fentelin.CommonMidlet in MicroEmulator's headless mode, in this process, and presses its keys.
 * The MIDlet's classes come from the emulator's own class loader, so they are read by reflection.
 */
public class Phone {

	/**
	 * Raw device key codes for keyPressed, not Canvas game actions.
	 */
	public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, LEFT_SOFT = -21, RIGHT_SOFT = -22;

	private Common emulator;

	/** A phone with an empty record store */
	public Phone() throws Exception {
		// The emulator field is private, so it is read by reflection.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		emulator = (Common) field.get(new Headless());
		// An in-memory record store: each new Phone starts empty, and start() again keeps it.
		emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--device", "stubs/device.xml", "fentelin.CommonMidlet")),
				new DeviceEntry("Default device", "org/microemu/device/default/device.xml", "", true, false), J2SEDevice.class);
	}

	/** Starts the MIDlet (again, on the same record store) and skips the logo */
	public Phone start() throws Exception {
		// Restarts the MIDlet in the same emulator and record store.
		emulator.initMIDlet(true);
		waitFor("the logo", "unnamed.LoadingScreen", "view.root");
		press(FIRE);
		waitFor("a menu", "unnamed.Menu", "view.root");
		return this;
	}

	/** A first start: the logo, then English from the language menu */
	public static Phone mainMenu() throws Exception {
		Phone phone = new Phone().start();
		phone.press(FIRE);
		return phone;
	}

	public MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	public void press(int... keys) throws Exception {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
			// A key can end the MIDlet, so display access is checked again before the release.
			if (MIDletBridge.getMIDletAccess().getDisplayAccess() != null)
				MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
			// 100 ms after each key gives the MIDlet time to handle it before the next.
			Thread.sleep(100);
		}
	}

	/** A field path from the MIDlet: "menu.items", "view.root", or a static one: "unnamed.GameSettings.soundEnabled" */
	public Object get(String path) throws Exception {
		Object target = midlet();
		String[] names = path.split("\\.");
		int i = 0;
		// The first two parts name the class; the rest are static fields from it.
		if (path.startsWith("unnamed.")) {
			target = Class.forName(names[0] + "." + names[1], true, midlet().getClass().getClassLoader());
			i = 2;
		}
		// A null along the way ends the walk and returns null rather than throwing.
		for (; i < names.length && target != null; i++) {
			target = field(target, names[i]).get(target instanceof Class ? null : target);
		}
		return target;
	}

	public void set(String path, Object value) throws Exception {
		int dot = path.lastIndexOf('.');
		Object target = get(path.substring(0, dot));
		field(target, path.substring(dot + 1)).set(target instanceof Class ? null : target, value);
	}

	public Object call(Object target, String name, Object... args) throws Exception {
		// Takes the first method by name and argument count, searching superclasses for inherited
		// private ones. Overloads with the same count are not told apart.
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static Field field(Object target, String name) throws Exception {
		// A Class target means a static field of that class.
		for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Starts a game from the main menu: index 0 collapse, 1 sliding blocks, 2 light puzzle; closes its instructions panel */
	public Object newGame(int menuIndex) throws Exception {
		for (int i = 0; i < menuIndex; i++)
			press(DOWN);
		// The first FIRE opens the game's menu, the second takes its first item.
		press(FIRE);
		press(FIRE);
		waitUntil("gameFlow.state.started", Boolean.TRUE);
		press(FIRE);
		return get("gameFlow.state");
	}

	/** The language string of the running MIDlet */
	public String string(int index) throws Exception {
		return ((String[]) get("unnamed.GameSettings.strings"))[index];
	}

	/** The items of the shown page */
	public Vector items() throws Exception {
		return (Vector) get("view.root.items");
	}

	/** Waits until the shown screen is of the class */
	public void waitFor(String what, String className, String path) throws Exception {
		// Gives up after 300 * 50 ms, about 15 s.
		for (int i = 0; i < 300; i++) {
			// Between restarts there may be no MIDlet.
			Object value = midlet() == null ? null : get(path);
			if (value != null && value.getClass().getName().equals(className))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + what + " shown");
	}

	/** Waits until the field path holds the value */
	public void waitUntil(String path, Object value) throws Exception {
		for (int i = 0; i < 300 && !value.equals(get(path)); i++) {
			Thread.sleep(50);
		}
		// Fails with the path as the message if the value never came.
		org.junit.Assert.assertEquals(path, value, get(path));
	}
}
