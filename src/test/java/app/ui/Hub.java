package app.ui;

import java.util.Vector;

import cn.valnevel.app.Phone;
import social.SocialServer;

/** Opens the social hub on the tests' device, against the stand-in server on a free loopback port. */
final class Hub {

    /**
     * The same raw codes as Phone's, as keyPressed receives them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static SocialServer server;

    /** The hub opened in the given state, as p1, once its screen has loaded. */
    static Game open(int state) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port. One server serves every test in the JVM.
            server = new SocialServer("stubs/social/social.txt", 0);
        }
        return open(state, "http://127.0.0.1:" + server.port());
    }

    static Game open(int state, String address) throws Exception {
        final Game game = new Game(Phone.midlet());
        Game.server = address;
        Game.self.playerId = "p1";
        // Game's statics outlive a test, so a dialog left over from an earlier test is cleared
        // first.
        Game.dialogs[1] = null;
        game.open(state);
        idle(game);
        return game;
    }

    /** Waits for the hub to show a screen, with nothing loading or pending. */
    static void idle(final Game game) throws Exception {
        Phone.waitFor(new Phone.Check() {
            public boolean done() throws Exception {
                // A hub that has already left counts as idle, so pressing a key that leaves does
                // not wait out the timeout.
                return Game.navigator != game || (!((Boolean) Phone.get(game, "loading")) && game.nextState < 0
                        && screen(game) != null && (Integer) Phone.get(game, "pressed") == 0);
            }
        }, 10000);
        Thread.sleep(120); // a tick more, so a load started by the last key has begun
        Phone.waitFor(new Phone.Check() {
            public boolean done() throws Exception {
                return !((Boolean) Phone.get(game, "loading"));
            }
        }, 10000);
    }

    static Panel screen(Game game) throws Exception {
        Vector shown = ((Container) Phone.get(game, "stage")).panels;
        // The first panel is the screen on show. It is null until one has loaded.
        return shown.size() > 0 ? (Panel) shown.elementAt(0) : null;
    }

    /** Presses the keys one tick apart, then waits for what they started. */
    static void press(Game game, int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            game.keyPressed(keys[i]);
            idle(game);
        }
    }
}
