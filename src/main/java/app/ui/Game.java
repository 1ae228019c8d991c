package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import engine.base.Keys;

/**
 * The hub of the social screens: a canvas with its own tick thread that hands the pressed key to
 * Keys, updates the open dialog or else the current screen, acts on the state asked for in
 * nextState and paints. States: 10 the profile, RANKING the leaderboard, 0 leaves, and 32 leaves
 * with RankTarget.playerId set, for the game to challenge.
 *
 * The players, scores and achievements come from the platform server, at the address of the
 * application property Social-Server; Social-Player is the signed-in player's id.
 */
public final class Game extends Canvas implements Runnable {

    /**
     * An index into ERRORS; index 0 has no message.
     */
    public static final int LOAD_ERROR = 1;
    public static final int RANKING = 20;

    /**
     * showError indexes this array by code, so every code needs an entry here.
     */
    private static final String[] ERRORS = {null, "读取失败，请稍后再试。"};

    /** [1] is the open dialog. */
    public static Dialog[] dialogs = new Dialog[2];
    /** The open hub. */
    public static Game navigator;
    /** The signed-in player. */
    public static ScoreRecord self;
    /**
     * The value of Social-Server; each request path is appended to it as it is.
     */
    public static String server;
    public static String title;
    public static String backgroundImage = "/res/header.png";
    /** Set by the last rank load: the player's place, and how many are ranked. */
    public static int selfRank;
    public static int totalCount;

    private static boolean loading;

    /**
     * -1 asks for nothing. The tick thread enters any state from 0 up and resets this to -1.
     */
    public int nextState = -1;
    private int state;
    private int previousState;
    /**
     * Written by keyPressed on the event thread and consumed by the next tick, so two presses
     * within one tick count as one.
     */
    private int pressed;
    private final Display display;
    private final Displayable back;
    // the current screen over the background
    private final LayeredPanel stage = new LayeredPanel();

    public Game(MIDlet midlet) {
        setFullScreenMode(true);
        display = Display.getDisplay(midlet);
        // The screen shown before the hub, which is restored when the hub is left.
        back = display.getCurrent();
        server = midlet.getAppProperty("Social-Server");
        self = new ScoreRecord();
        self.playerId = midlet.getAppProperty("Social-Player");
        title = midlet.getAppProperty("MIDlet-Name");
        stage.width = Item.screenWidth;
        stage.height = Item.screenHeight;
        stage.backgroundColour = 0xf4f8ec;
    }

    /** Shows the hub in the given state, with no profile or challenge chosen yet. */
    public void open(int state) {
        ProfileTarget.playerId = null;
        RankTarget.playerId = null;
        navigator = this;
        nextState = state;
        display.setCurrent(this);
        // This tick thread keeps running while navigator is this hub.
        new Thread(this).start();
    }

    public void run() {
        while (navigator == this) {
            // Keys sees a key for exactly one tick and then 0.
            Keys.keyCode = Keys.lastKeyCode = pressed;
            pressed = 0;
            // between showLoading and hideLoading the screens wait
            if (!loading) {
                // An open dialog takes the keys instead of the screen. Only the first screen on
                // the stage is updated.
                if (dialogs[1] != null) {
                    dialogs[1].onUpdate();
                } else if (stage.panels.size() > 0) {
                    ((Item) stage.panels.elementAt(0)).onUpdate();
                }
            }
            // The state change comes after the update, so a nextState set by a key handler is
            // entered within the same tick.
            if (nextState >= 0) {
                enter(nextState);
            }
            repaint();
            try {
                // About 20 ticks a second.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    private void enter(int next) {
        nextState = -1;
        // Entering the same state again keeps previousState, so goBack still leaves after a
        // refresh.
        if (next != state) {
            previousState = state;
            state = next;
        }
        switch (next) {
            case 0:
            case 32:
                // Clearing navigator ends the tick loop after this tick's repaint.
                navigator = null;
                display.setCurrent(back);
                break;
            case 10:
                new ProfileLoadThread(this).start();
                break;
            case RANKING:
                new RankLoadThread(this).start();
                break;
        }
    }

    protected void keyPressed(int keyCode) {
        // -6 and -7 become 98 and 99. Every other key becomes its game action: 1 up, 6 down, 2
        // left, 5 right, 8 fire.
        pressed = keyCode == -6 ? 98 : keyCode == -7 ? 99 : getGameAction(keyCode);
    }

    protected void paint(Graphics g) {
        stage.paint(g);
        // Dialogs paint over the stage in index order, and the loading mark paints over
        // everything.
        for (int i = 0; i < dialogs.length; i++) {
            if (dialogs[i] != null) {
                dialogs[i].paint(g);
            }
        }
        if (loading) {
            g.setColor(0x3f760a);
            // The box has fixed coordinates, centred on x 120, the middle of a 240-wide screen.
            g.fillRect(60, 145, 120, 30);
            g.setColor(0xffffff);
            g.setFont(Theme.font);
            g.drawString("读取中...", 120, 160, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    /** Returns to the state before the current one. */
    public static void goBack() {
        // The change takes effect on the next tick.
        navigator.nextState = navigator.previousState;
    }

    static void show(Panel screen) {
        // The stage holds one screen at a time.
        navigator.stage.panels.removeAllElements();
        navigator.stage.addChild(screen);
    }

    public static void showLoading() {
        loading = true;
    }

    public static void hideLoading() {
        loading = false;
    }

    /** Runs a loader behind the loading mark; the thread that calls it hides the mark. */
    public static void startLoad(Runnable loader) {
        showLoading();
        // The loader runs on the calling thread. The mark stays up until some thread calls
        // hideLoading.
        loader.run();
    }

    public static void showError(int code) {
        // A new dialog replaces any dialog that is open.
        Dialog d = new Dialog();
        d.showMessage(ERRORS[code]);
        dialogs[1] = d;
    }

    private static String profileId() {
        return ProfileTarget.playerId != null ? ProfileTarget.playerId : self.playerId;
    }

    /** The profile's achievements. */
    public static Vector loadAchievements() {
        // A line needs five fields. A short line or a field that is not a number throws out of
        // this method, outside get's error handling.
        Vector lines = get("/achievements?player=" + profileId());
        Vector result = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String[] f = (String[]) lines.elementAt(i);
            Achievement a = new Achievement();
            a.title = f[0];
            a.description = f[1];
            a.progress = Integer.parseInt(f[2]);
            a.points = Integer.parseInt(f[3]);
            a.unlocked = f[4].equals("1");
            result.addElement(a);
        }
        return result;
    }

    /** The scores of the profile's friends, the profile's own among them. */
    public static Vector loadFriendScores() {
        Vector lines = get("/friendscores?player=" + profileId());
        Vector result = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String[] f = (String[]) lines.elementAt(i);
            ScoreRecord s = new ScoreRecord();
            s.playerId = f[0];
            s.name = f[1];
            s.score = Integer.parseInt(f[2]);
            result.addElement(s);
        }
        return result;
    }

    /** A page of the overall ranking, the player's own record first when it has one. */
    public static Vector loadTopRanks(int page, int size) {
        return loadRanks("/ranks", page, size);
    }

    /** A page of the ranking among the player and friends, the player's own record first. */
    public static Vector loadFriendRanks(int page, int size) {
        return loadRanks("/friendranks", page, size);
    }

    private static Vector loadRanks(String path, int page, int size) {
        // Always the signed-in player's ranking, even while a friend's profile is open.
        Vector lines = get(path + "?player=" + self.playerId + "&page=" + page + "&size=" + size);
        Vector result = new Vector();
        // These are reset first, so an empty or failed answer leaves the rank and the total at 0.
        selfRank = 0;
        totalCount = 0;
        for (int i = 0; i < lines.size(); i++) {
            String[] f = (String[]) lines.elementAt(i);
            if (i == 0) {
                // the first line: the player's place and how many are ranked
                selfRank = Integer.parseInt(f[0]);
                totalCount = Integer.parseInt(f[1]);
                continue;
            }
            ScoreRecord s = new ScoreRecord();
            s.playerId = f[0];
            s.name = f[1];
            s.score = Integer.parseInt(f[2]);
            s.bestScore = Integer.parseInt(f[3]);
            s.rank = Integer.parseInt(f[4]);
            result.addElement(s);
        }
        return result;
    }

    /** The server's answer, a line of '|'-separated fields each; on failure, the error dialog and nothing. */
    private static Vector get(String path) {
        Vector lines = new Vector();
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(server + path);
            // Any status other than 200 takes the error path.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("HTTP " + c.getResponseCode());
            }
            InputStream in = c.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The stream is read to its end, so the content length is never needed.
            for (int b = in.read(); b >= 0; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start)) {
                lines.addElement(split(text.substring(start, end)));
                start = end + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(LOAD_ERROR);
            // Lines parsed before the failure are dropped, so callers get either every line or
            // none.
            lines.removeAllElements();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return lines;
    }

    private static String[] split(String line) {
        Vector fields = new Vector();
        int start = 0;
        for (int end = line.indexOf('|'); end >= 0; end = line.indexOf('|', start)) {
            fields.addElement(line.substring(start, end));
            start = end + 1;
        }
        // The text after the last '|' is the final field: "a||b" gives "a", "" and "b".
        fields.addElement(line.substring(start));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }
}
