package app.ui;

/** Loads the friends' ranking's page that RankScreen has turned to, and shows it. */
final class FriendPageLoader extends Thread {

    private RankScreen screen;

    FriendPageLoader(RankScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        RankScreen.friendRanks = null;
        RankScreen.loadFriendRanks();

        // The list is rebuilt outside the panel and added back last, so it draws after the other
        // children.
        screen.panels.removeElement(screen.friendList);
        RankScreen.rebuildFriendRanks(screen);
        screen.panels.addElement(screen.friendList);
        screen.friendList.active = true;
        screen.friendList.show();

        Game.hideLoading();
    }
}
