/*
 * Runs the profile load off the UI thread; an exception shows the load error, and the loading
 * indicator is hidden afterwards.
 */
package app.ui;

final class ProfileLoadThread extends Thread {

    private Game game;

    ProfileLoadThread(Game game) {
        this.game = game;
    }

    public final void run() {
        try {
            Game.startLoad(new ProfileLoader());
        } catch (Exception ex) {
            Game.showError(Game.LOAD_ERROR);
            ex.printStackTrace();
        }

        Game.hideLoading();
    }

}
