/*
 * Frame painting draws the background, then the content over it.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

final class LayeredPanel extends Container {
    public final void paintFrame(Graphics g) {
        paintBackground(g);
        
        paintContent(g);
    }
}
