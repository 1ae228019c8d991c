package cn.valnevel.app;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.app.Headless;

/**
 * The tests' device: MicroEmulator, headless, runs GameMIDlet once per test JVM on the system
 * class loader; each test then gets a game canvas of its own, shown and ticking like the MIDlet's.
 */
public final class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	private static GameCanvas current;

	public static synchronized SoulMidlet midlet() throws Exception {
		if (SoulMidlet.instance == null) {
			// Using the system class loader lets the tests see the MIDlet's statics, such as
			// SoulMidlet.instance and GameCanvas.soundOn.
			Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", GameMIDlet.class.getName()});
			// Waits up to 10 s for GameMIDlet to set the instance.
			waitFor(new Check() { public boolean done() { return SoulMidlet.instance != null; } }, 10000);
		}
		return SoulMidlet.instance;
	}

	/** A new game canvas with no save, past the sound prompt (sound off) and the splash, at the main menu. */
	static GameCanvas atMenu() throws Exception {
		midlet();
		try {
			// A missing store is the fresh case, so it is not an error.
			RecordStore.deleteRecordStore("soul");
		} catch (RecordStoreNotFoundException e) {
		}
		final GameCanvas game = shown();
		// The right soft key answers no, so sound is off for every test.
		game.keyPressed(RIGHT_SOFT);
		awaitState(game, 5);
		game.keyPressed(FIRE);
		awaitState(game, 60);
		return game;
	}

	/**
	 * A new game from the menu, with no save, put at the given stage: the stage-select scene's
	 * first hostess, with all four heard, starts it.
	 */
	static GameCanvas playing(int stage) throws Exception {
		final GameCanvas game = atMenu();
		game.keyPressed(FIRE);
		awaitState(game, 20);
		// With all four heard, the first hostess starts a stage instead of talking.
		game.cleared = new boolean[] {true, true, true, true};
		// x 96 is the first hostess.
		game.hero.posX = 96;
		game.keyPressed(FIRE);
		// Set between the two presses, so the press that starts the stage uses this number.
		game.stage = stage;
		game.keyPressed(FIRE);
		awaitState(game, 30);
		// Ready once the hero has landed at the spawn.
		waitFor(new Check() { public boolean done() { return game.hero.state == 0; } }, 5000);
		return game;
	}

	/** Pauses play, so that the test alone moves the game on. */
	static void pause(GameCanvas game) throws Exception {
		game.keyPressed(RIGHT_SOFT);
		awaitState(game, 70);
	}

	/** A new game canvas, started and made current, at its first screen. */
	static GameCanvas shown() throws Exception {
		final SoulMidlet midlet = midlet();
		// Parks the earlier canvas, so two loops never both drive the display.
		park();
		current = new GameCanvas(midlet);
		current.start();
		Display.getDisplay(midlet).setCurrent(current);
		return current;
	}

	/** Leaves the previous test's canvas in a state its loop and paint ignore. */
	static void park() throws Exception {
		// 90 is a state that the loop and paint both ignore.
		if (current != null) set(current, "state", 90);
	}

	static void awaitState(final GameCanvas game, final int state) throws Exception {
		waitFor(new Check() { public boolean done() throws Exception { return (Integer) get(game, "state") == state; } }, 10000);
	}

	public interface Check {
		boolean done() throws Exception;
	}

	public static void waitFor(Check check, long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		while (!check.done()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) throws Exception {
		final Field f = o.getClass().getDeclaredField(name);
		// The tests read and write private fields such as state.
		f.setAccessible(true);
		return f;
	}

}
