package app.ui;

/** Loads the friends' ranking off the UI thread, then switches the leaderboard to it. */
final class FriendRankLoader extends Thread {

    private RankScreen screen;

    FriendRankLoader(RankScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        RankScreen.loadFriendRanks();
        RankScreen.rebuildFriendRanks(screen);

        // Swaps the top list for the friends' list; with focus -1, the first up or down selects a
        // row.
        screen.panels.removeElement(screen.topList);
        screen.panels.addElement(screen.friendList);
        screen.friendList.active = true;
        screen.topList.active = false;
        screen.friendList.setFocus(-1);

        Game.hideLoading();
    }
}
