package app.ui;

/** Whose profile the hub opens: a chosen friend, or the signed-in player while playerId is null. */
public final class ProfileTarget {

    /**
     * Set to a friend's id to open that friend's profile; open() clears it.
     */
    public static String playerId;
    public static String playerName;
}
