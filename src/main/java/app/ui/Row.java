package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A list row: its content box over a background of its style's colour or an image. */
public class Row extends Container {

    public boolean selectable;
    public TextBox content;

    public void setStyle(int style) {
        backgroundColour = style;
    }

    public void setContent(TextBox content) {
        this.content = content;
        content.listener = this;
        // The height follows the content wrapped at the row's width, so set the width before the
        // content.
        height = measure();
    }

    public void setBackground(Image image) {
        background = image;
    }

    public int measure() {
        content.fitWidth(width);
        return content.textHeight;
    }

    public void paint(Graphics g) {
        // Measured again on each paint, so content added later shows at its full height.
        height = measure();
        paintBackground(g);
        content.screenX = screenX;
        content.screenY = screenY;
        content.paint(g);
    }
}
