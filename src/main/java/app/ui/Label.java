/*
 * A text item whose height is its font's; TextBox.layout takes its width from the label's string
 * width.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** One line of text in its font and colour. */
public class Label extends Item {

    public static Label create(String text, Font font) {
        Label l = new Label();
        l.label = text;
        l.baseFont = font;
        return l;
    }

    /**
     * Needs baseFont set, which TextBox.layout fills in when null.
     */
    public int measure() {
        return baseFont.getHeight();
    }

    public void paintContent(Graphics g) {
        g.setFont(baseFont);
        g.setColor(colour);
        g.drawString(label, screenX, screenY, Graphics.TOP | Graphics.LEFT);
    }
}
