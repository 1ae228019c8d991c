package intro;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The screens before the title and on exit: the sound prompt, the splash, the exit confirmation
 * and the exit screen. GameCanvas paints them and hands them its keys.
 */
public final class IntroScreens {

	/** Left and right soft key codes; the MIDlet sets them before any screen is shown. */
	public static int[] softKeyCodes;

	/**
	 * Sizes for a 240×320 screen. Only drawing uses them.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	private static boolean soundAnswered = false;

	private static long splashStart = 0;

	// The splash stays up this many milliseconds.
	private static final int SPLASH_TIME = 2000;

	private static boolean isSoftKey(int key) {
		// softKeyCodes must be set before the first key arrives, or this throws.
		return key == softKeyCodes[0] || key == softKeyCodes[1];
	}

	// A black screen with a line of text in the middle and the two soft key labels.
	private static void paintScreen(Graphics g, String text, String left, String right) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		// Anchored by its bottom edge, so the text sits just above the centre line.
		g.drawString(text, screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
		if (left != null) g.drawString(left, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		if (right != null) g.drawString(right, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** True once a soft key has answered the prompt. */
	public static boolean paintSoundPrompt(Graphics g) {
		paintScreen(g, "是否开启声音？", "是", "否");
		// Once answered it stays answered, so a later prompt returns true straight away.
		return soundAnswered;
	}

	/** True for a soft key, which answers the sound prompt. */
	public static boolean soundPromptKey(int key) {
		if (isSoftKey(key)) soundAnswered = true;
		return isSoftKey(key);
	}

	/** True once the splash has been shown long enough. */
	public static boolean paintSplash(Graphics g) {
		// Zero means the splash has not started. After the first call the start time stays set, so
		// later calls return true at once.
		if (splashStart == 0) splashStart = System.currentTimeMillis();
		paintScreen(g, "示例工作室", null, null);
		return System.currentTimeMillis() - splashStart >= SPLASH_TIME;
	}

	public static void paintExitConfirm(Graphics g) {
		paintScreen(g, "是否退出游戏？", "是", "否");
	}

	/** Non-zero when the key confirms leaving. */
	public static int exitConfirmKey(int key) {
		// Only the left soft key confirms. Every other key, the right soft key included, gives 0.
		return key == softKeyCodes[0] ? 1 : 0;
	}

	public static void paintExitScreen(Graphics g) {
		paintScreen(g, "谢谢游玩", "退出", "退出");
	}

	/** Non-zero when the key leaves the game. */
	public static int exitScreenKey(MIDlet midlet, int key) {
		return isSoftKey(key) ? 1 : 0;
	}

}
