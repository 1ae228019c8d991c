package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A widget: its box (left and top within its parent), where it was last placed on the screen, and
 * the listener it tells of a selection.
 */
public class Item {

    /** The display. */
    public static int screenWidth = 240;
    /**
     * Fixed at 240 by 320. Layouts and the clip reset use these values, not the canvas size.
     */
    public static int screenHeight = 320;

    public int left;
    public int top;
    public int width;
    public int height;
    public int screenX;
    public int screenY;
    public String label;
    public Font baseFont;
    public int colour;
    /**
     * Set by the parent in addChild, addRow or setContent.
     */
    public Item listener;

    /** The height this item takes in a list. */
    public int measure() {
        // Rows, labels and text boxes override this with their laid-out height.
        return height;
    }

    public void paint(Graphics g) {
        paintContent(g);
    }

    public void paintContent(Graphics g) {
    }

    public void onUpdate() {
    }

    public void onItemEvent(Object source, int index) {
    }
}
