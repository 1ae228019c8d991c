package app.ui;

/** The player chosen on the leaderboard to challenge; the hub leaves with state 32 once it is set. */
public final class RankTarget {

    /**
     * open() clears this; it must be set before state 32 is asked for.
     */
    public static String playerId;
}
