package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds children placed at their left and top within it; a plain container paints only its
 * children, over nothing.
 */
public class Container extends Item {

    /** What is drawn, in order. */
    public Vector panels = new Vector();
    public Image background;
    /**
     * -1 paints no fill; any value from 0 up is an RGB fill colour.
     */
    public int backgroundColour = -1;

    public void addChild(Item child) {
        // The child reports its selections to this container.
        child.listener = this;
        panels.addElement(child);
    }

    public void paint(Graphics g) {
        paintFrame(g);
    }

    /**
     * A plain container has no frame, so painting its frame paints only its children.
     */
    public void paintFrame(Graphics g) {
        paintContent(g);
    }

    /**
     * The fill goes first so that the image sits over it; the image is not scaled to the box.
     */
    public void paintBackground(Graphics g) {
        if (backgroundColour >= 0) {
            g.setColor(backgroundColour);
            g.fillRect(screenX, screenY, width, height);
        }
        if (background != null) {
            g.drawImage(background, screenX, screenY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void paintContent(Graphics g) {
        for (int i = 0; i < panels.size(); i++) {
            Item child = (Item) panels.elementAt(i);
            // Screen positions are worked out again on each paint, so children follow a moved
            // parent: a child at left 10 in a container at screenX 20 paints at 30.
            child.screenX = screenX + child.left;
            child.screenY = screenY + child.top;
            child.paint(g);
        }
    }
}
