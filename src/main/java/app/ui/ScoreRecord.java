package app.ui;

/** A player's line on a board: achievement score, best game score and place. */
public final class ScoreRecord {

    /**
     * Friend score lines leave bestScore and rank at 0.
     */
    public String playerId;
    public String name;
    public int score;
    public int bestScore;
    public int rank;
}
