package app.ui;

/** Loads the achievements of the profile's player afresh and shows them; friend scores load on their tab. */
final class ProfileLoader implements Runnable {

    public void run() {
        // Cleared so that the new MainMenu does not reuse the last profile's lists.
        MainMenu.unlocked = null;
        MainMenu.locked = null;
        MainMenu.friendScores = null;
        Game.show(new MainMenu());
    }
}
