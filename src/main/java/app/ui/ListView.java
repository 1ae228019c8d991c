/*
 * Moves the selection from Keys.keyCode on each onUpdate and works out the scroll window only
 * while painting; Panel.addTabs sets the horizontal mode, and its rows are drawn instead of
 * container children.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Rows one under the other, scrolled to keep the selected one in view; up and down move the
 * selection and fire tells the listener. A tab bar lays its items side by side instead, and left
 * and right change the tab and tell the listener at once.
 */
public class ListView extends Container {

    public Vector items = new Vector();
    public int selected = -1;
    public boolean active;
    /**
     * When set, stepping past either end jumps to the other end; otherwise the selection stays at
     * the end.
     */
    public boolean wrapAround;

    boolean horizontal;
    private int itemWidth;
    /**
     * Index of the top visible row, moved by paintContent to keep the selection in view.
     */
    private int firstShown;

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    public void setBounds(int x, int y, int width, int height) {
        left = x;
        top = y;
        this.width = width;
        this.height = height;
    }

    public void addRow(Item row) {
        // Each row takes the set item width, which in a tab bar is one tab's slot.
        row.width = itemWidth;
        row.listener = this;
        items.addElement(row);
    }

    public Item focusedItem() {
        return selected >= 0 && selected < items.size() ? (Item) items.elementAt(selected) : null;
    }

    public void setFocus(int index) {
        selected = index;
    }

    /** Selects the first row if none is, and scrolls back to the top. */
    public void show() {
        if (selected < 0 && items.size() > 0) {
            selected = 0;
        }
        firstShown = 0;
    }

    public void onUpdate() {
        if (!active || items.size() == 0) {
            return;
        }
        int key = engine.base.Keys.keyCode;
        // Keys are MIDP game actions: up 1 and down 6 in a list, left 2 and right 5 in a tab bar;
        // 5 and 6 step forward.
        if (key == (horizontal ? 2 : 1) || key == (horizontal ? 5 : 6)) {
            int next = selected + (key == 5 || key == 6 ? 1 : -1);
            // With three rows and 0 selected, up gives 2 when wrapping and stays 0 otherwise,
            // which then fires nothing.
            if (next < 0) {
                next = wrapAround ? items.size() - 1 : 0;
            } else if (next >= items.size()) {
                next = wrapAround ? 0 : items.size() - 1;
            }
            if (next != selected) {
                selected = next;
                if (horizontal) {
                    tell();
                }
            }
        } else if (key == 8 && !horizontal && focusedItem() != null
                && !(focusedItem() instanceof Row && !((Row) focusedItem()).selectable)) {
            // Fire is ignored on a Row that is not selectable, such as the empty-list row.
            tell();
        }
    }

    private void tell() {
        if (listener != null) {
            listener.onItemEvent(this, selected);
        }
    }

    public void paintContent(Graphics g) {
        g.setClip(screenX, screenY, width, height);
        if (horizontal) {
            g.setColor(0x3f760a);
            g.fillRect(screenX, screenY, width, height);
            for (int i = 0; i < items.size(); i++) {
                Item tab = (Item) items.elementAt(i);
                if (i == selected) {
                    g.setColor(0xf4f8ec);
                    g.fillRect(screenX + i * itemWidth, screenY + 2, itemWidth, height - 2);
                }
                tab.colour = i == selected ? 0x3f760a : 0xffffff;
                // Centres the label in its slot: a 40-pixel label in a 120-pixel slot starts 40
                // pixels in.
                tab.screenX = screenX + i * itemWidth + (itemWidth - tab.baseFont.stringWidth(tab.label)) / 2;
                tab.screenY = screenY + (height - tab.measure()) / 2;
                tab.paint(g);
            }
        } else {
            if (selected >= 0 && selected < firstShown) {
                firstShown = selected;
            }
            // With height 60, rows of 25 and row 3 selected from the top, rows 0 to 3 take 100,
            // then 75, then 50, so rows 2 and 3 stay in view.
            while (firstShown < selected && heightOf(firstShown, selected) > height) {
                firstShown++;
            }
            int y = screenY;
            for (int i = firstShown; i < items.size() && y < screenY + height; i++) {
                Item row = (Item) items.elementAt(i);
                row.screenX = screenX;
                row.screenY = y;
                row.paint(g);
                // Measured after painting, since Row.paint recomputes its height.
                int rowHeight = row.measure();
                if (active && i == selected) {
                    g.setColor(0xffa000);
                    g.drawRect(screenX, y, row.width - 1, rowHeight - 1);
                }
                y += rowHeight;
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private int heightOf(int from, int to) {
        int h = 0;
        for (int i = from; i <= to; i++) {
            h += ((Item) items.elementAt(i)).measure();
        }
        return h;
    }
}
