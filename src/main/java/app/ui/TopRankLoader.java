package app.ui;

/** Loads the overall ranking's page that RankScreen has turned to, and shows it. */
final class TopRankLoader extends Thread {

    private RankScreen screen;

    TopRankLoader(RankScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        RankScreen.topRanks = null;
        RankScreen.reloadTopRanks();

        screen.panels.removeElement(screen.topList);
        RankScreen.rebuildTopRanks(screen);
        screen.panels.addElement(screen.topList);
        screen.topList.active = true;
        screen.topList.show();

        Game.hideLoading();
    }
}
