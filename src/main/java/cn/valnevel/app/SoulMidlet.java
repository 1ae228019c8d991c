/*
 * Entry point that keeps one static game canvas for the application's lifetime. startApp builds
 * and starts the canvas on its first call and shows it on every call, and destroyApp drops the
 * references and ends the MIDlet.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet 入口类
 * @see      javax.microedition.midlet.MIDlet
 */
public class SoulMidlet extends MIDlet {
	
	/** The single instance. */
	public static SoulMidlet instance;
	private Display display;
	private static GameCanvas game;
	
	/* 构造 */
	public SoulMidlet() {
		instance = this;
		display = Display.getDisplay(this);
		
		intro.IntroScreens.softKeyCodes = new int[] {-6, -7};
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	@Override
	protected void startApp() {
		// Because the canvas is static, resuming after a pause shows the existing game instead of
		// starting a new one.
		if (game == null) {
			game = new GameCanvas(this);
			game.start();
		}
		
		display.setCurrent(game);
	}
	
	/*
	 * (non-Javadoc) 退出
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	@Override
	protected void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
		
		game = null;
		display = null;
		System.gc();
		this.notifyDestroyed();
	}
	
	/*
	 * (non-Javadoc) 暂停
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	@Override
	protected void pauseApp() {
	}
	
}
