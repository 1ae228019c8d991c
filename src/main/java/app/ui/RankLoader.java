package app.ui;

/** Loads the leaderboard's page afresh and shows it; friends' ranks load on their tab. */
final class RankLoader implements Runnable {

    public void run() {
        // Cleared so that the new RankScreen does not show the ranks of the last load.
        RankScreen.topRanks = null;
        RankScreen.friendRanks = null;
        RankScreen.myScore = null;
        Game.show(new RankScreen());
    }
}
