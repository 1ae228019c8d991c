package d;

/**
 * Stand-in for the carrier billing library's key state: billing is not rebuilt here. It answers
 * unpaid: the paid feature is off and never bypassed.
 */
public final class KeyState {

	public static boolean featureEnabled = false;

	public static boolean bypassFeature = false;

	/** The billing screen takes any key, and hands the game on. */
	public static boolean keyHandled(final int key) {
		return true;
	}

}
