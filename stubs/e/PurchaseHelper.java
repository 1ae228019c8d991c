package e;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the carrier billing library's purchase screens: billing is not rebuilt here.
 * Nothing can be bought, so nothing is available and launching does nothing.
 */
public final class PurchaseHelper {

	public static boolean isAvailable() {
		return false;
	}

	public static void launch(final MIDlet midlet) {
	}

	public static void launchExtras(final MIDlet midlet) {
	}

}
