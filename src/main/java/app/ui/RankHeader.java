package app.ui;

/** The leaderboard's header row: the game's title and the player's score and rank. */
public class RankHeader extends Row {

    /**
     * Sets only the row's place and width; the height comes from setContent.
     */
    public RankHeader(int top, int width) {
        this.top = top;
        this.width = width;
    }
}
