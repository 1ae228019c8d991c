package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Pager item that lays out a TextBox of page buttons, centred vertically within the item.
 */
public final class PageNavItem extends Item {

    public TextBox container;

    private int inset = 9;
    private int gap = 4;
    private int verticalPad = 3;

    public final void layout(TextBox container) {
        this.container = container;

        int g = 0;

        if (this.container != null) {
            g = this.container.width;
        }

        // width = the container width plus 3 on each side, for example 100 + 3 + 3 = 106.
        width = g + verticalPad + verticalPad;

        container.fitWidth(width);

        // The offset is centred: (width − textHeight) / 2, done as a right shift by 1.
        container.setBounds(
                inset, left + ((width - container.textHeight) >> 1),
                top - inset - gap, width);
    }

    public final void paintContent(Graphics x) {
        super.paintContent(x);

        // The centring is recomputed at paint time so it follows the item's current position.
        container.screenY = left + ((width - container.textHeight) >> 1);

        container.paint(x);
    }

}
