/*
 * Draws an image at its top-left, its width counting the gap so the next laid-out item starts
 * after it.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An icon, with a gap after it. */
public class ImageItem extends Item {

    private Image image;

    public ImageItem(int gap, Image image) {
        this.image = image;
        // A null image leaves a zero size.
        if (image != null) {
            width = image.getWidth() + gap;
            height = image.getHeight();
        }
    }

    public void paintContent(Graphics g) {
        if (image != null) {
            g.drawImage(image, screenX, screenY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
