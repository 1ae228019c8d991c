/*
 * A small MIDlet whose canvas menu opens app.ui's hub on key press: key 1 in Game.RANKING, key 3
 * in state 10, which the tests open to reach MainMenu. Each press builds a fresh Game on this
 * MIDlet. After a ranking challenge, the menu also paints the challenged player's id.
 */
package example;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import app.ui.Game;
import app.ui.RankTarget;

/**
 * How a game opens app.ui's social screens: through Game, which gives the display back when it
 * leaves, with RankTarget.playerId set when a player was challenged.
 */
public class SocialExample extends MIDlet {

    private final Canvas menu = new Canvas() {
        protected void paint(Graphics g) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.drawString("1 排行榜", 20, 20, Graphics.TOP | Graphics.LEFT);
            g.drawString("3 我的成就", 20, 45, Graphics.TOP | Graphics.LEFT);
            // RankTarget.playerId is filled when a ranking row's challenge leaves the hub, so this
            // line appears only after one.
            if (RankTarget.playerId != null) {
                g.drawString("挑战 " + RankTarget.playerId, 20, 90, Graphics.TOP | Graphics.LEFT);
            }
        }

        protected void keyPressed(int keyCode) {
            if (keyCode == KEY_NUM1) {
                new Game(SocialExample.this).open(Game.RANKING);
            } else if (keyCode == KEY_NUM3) {
                new Game(SocialExample.this).open(10);
            }
        }
    };

    protected void startApp() {
        Display.getDisplay(this).setCurrent(menu);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
