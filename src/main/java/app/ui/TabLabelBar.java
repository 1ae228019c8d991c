/*
 * Panel whose frame shows its background and the selected label right-aligned in a 25-pixel strip
 * at its bottom; key 98 goes back instead of updating.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

final class TabLabelBar extends Panel {
    public final void paintFrame(Graphics g) {
        paintBackground(g);
        
        int height = 25;
        int top = screenHeight - height;

        g.setColor(0xffffff);
        g.drawString(
                labels[this.selectedIndex],
                screenWidth - 9,
                top + ((height - g.getFont().getHeight()) >> 1),
                Graphics.RIGHT | Graphics.TOP);
    }

    public final void onUpdate() {
        if (engine.base.Keys.keyCode == 98) {
            Game.goBack();
        } else {
            super.onUpdate();
        }
    }
}
