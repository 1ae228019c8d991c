package app.ui;

/** The achievement screen's header row: the game's title over its background. */
public class AchievementHeader extends Row {

    /**
     * Sets only the row's place and width; the height comes from setContent.
     */
    public AchievementHeader(int top, int width) {
        this.top = top;
        this.width = width;
    }
}
