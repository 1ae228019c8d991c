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

        int contentHeight = 0;

        if (this.container != null) {
            container.fitWidth(width - inset - gap);
            contentHeight = this.container.textHeight;
        }

        // height = the container's text height plus 3 above and below, for example 14 + 3 + 3 = 20.
        height = contentHeight + verticalPad + verticalPad;

        // The offset is centred: (height − textHeight) / 2, done as a right shift by 1.
        container.setBounds(
                inset, top + ((height - container.textHeight) >> 1),
                width - inset - gap, height);
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);

        // The centring is recomputed at paint time so it follows the item's current position.
        container.screenY = screenY + ((height - container.textHeight) >> 1);

        container.paint(g);
    }

}
