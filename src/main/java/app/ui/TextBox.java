package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import gfx.GfxUtil;

/**
 * Items laid out in lines, left to right, wrapping at its width. Its focus items are chosen with
 * the arrow keys while it is active, and fire tells the listener which one is selected.
 */
public class TextBox extends Container {

    public Font font = Theme.font;
    public Vector items = new Vector();
    /**
     * The items that can take the selection, in key order. selected indexes this Vector, not
     * items.
     */
    public Vector focusItems = new Vector();
    public int selected = -1;
    public boolean active;
    /**
     * The smallest line height, so lines with icons and lines of text only keep one height.
     */
    public byte iconSize;
    public int spacing = 4;
    public int padding;
    public boolean showBorder = true;
    /**
     * Set by layout: the laid-out height with padding on both sides.
     */
    public int textHeight;

    // items that start a line, and items that stay on the line they follow
    private Vector lineStarts = new Vector();
    private Vector trailing = new Vector();

    /** A box of the given width holding the text, wrapped. */
    public static TextBox create(String text, int width, Font font) {
        TextBox t = new TextBox();
        t.font = font;
        t.width = width;
        String[] lines = GfxUtil.wrapText(font, text, width);
        for (int i = 0; i < lines.length; i++) {
            t.addLine(lines[i], 0);
        }
        return t;
    }

    public Item addText(String text, int colour) {
        Label l = Label.create(text, font);
        l.colour = colour;
        addItem(l);
        return l;
    }

    /** Text on a line of its own. */
    public void addLine(String text, int colour) {
        lineStarts.addElement(addText(text, colour));
    }

    public void addItem(Item item) {
        items.addElement(item);
        layout();
    }

    /** Text beside the last item. */
    public void setText(String text) {
        // Black text, placed beside the last item when it fits.
        addText(text, 0);
    }

    /** A label on a line of its own. */
    public void addLabel(Label label) {
        lineStarts.addElement(label);
        addItem(label);
    }

    /** An item kept on the current line, after the last. */
    public void addTrailing(Item item) {
        trailing.addElement(item);
        addItem(item);
    }

    public void setFocus(int index) {
        selected = index;
    }

    public void fitWidth(int width) {
        this.width = width;
        layout();
    }

    public void setBounds(int x, int y, int width, int height) {
        left = screenX = x;
        top = screenY = y;
        this.width = width;
        this.height = height;
        layout();
    }

    private void layout() {
        int x = padding;
        int y = padding;
        int lineHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            // Items without a font take the box's font, which then sets their width.
            if (item.baseFont == null) {
                item.baseFont = font;
            }
            // A label is as wide as its text; any other item uses its own width.
            int w = item.label != null ? item.baseFont.stringWidth(item.label) : item.width;
            int h = Math.max(item.measure(), iconSize);
            // Wraps before a line start, or before a non-trailing item that would overrun the
            // right padding. The first item of a line never wraps, so an item wider than the box
            // gets a line to itself. For example, with width 100 and no padding, an item 40 wide
            // at x 70 reaches 110 and wraps.
            if (x > padding && (lineStarts.contains(item) || x + w > width - padding && !trailing.contains(item))) {
                x = padding;
                // The next line starts below the tallest item of this line, plus the spacing.
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            item.left = x;
            item.top = y;
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
        textHeight = y + lineHeight + padding;
    }

    public int measure() {
        return textHeight;
    }

    public void onUpdate() {
        if (!active || focusItems.size() == 0) {
            return;
        }
        switch (engine.base.Keys.keyCode) {
            case 1:
            case 2:
                // Moves stop at the ends; from -1, either key selects 0.
                selected = Math.max(0, selected - 1);
                break;
            case 5:
            case 6:
                selected = Math.min(focusItems.size() - 1, selected + 1);
                break;
            case 8:
                if (listener != null) {
                    // Sends the index into focusItems, which is -1 when nothing is selected.
                    listener.onItemEvent(this, selected);
                }
                break;
        }
    }

    public void paint(Graphics g) {
        // Laid out again on each paint, so items added since the last paint show in place.
        layout();
        if (showBorder) {
            g.setColor(0x3f760a);
            // The border spans textHeight, not the height field.
            g.drawRect(screenX, screenY, width - 1, textHeight - 1);
        }
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            item.screenX = screenX + item.left;
            item.screenY = screenY + item.top;
            if (active && selected >= 0 && selected < focusItems.size() && focusItems.elementAt(selected) == item) {
                g.setColor(0xffd040);
                // The highlight is as wide as the item's label.
                g.fillRect(item.screenX - 1, item.screenY, item.baseFont.stringWidth(item.label) + 2, item.measure());
            }
            item.paint(g);
        }
    }
}
