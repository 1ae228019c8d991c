/*
 * One achievement as parsed from a server line by Game.loadAchievements.
 */
package app.ui;

public final class Achievement {

    public String title;
    public String description;
    public int progress;
    public int points;
    public boolean unlocked;
}
