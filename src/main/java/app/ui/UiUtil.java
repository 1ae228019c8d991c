package app.ui;

import javax.microedition.lcdui.Image;

public final class UiUtil {

    /** The image at the path, or null when there is none. */
    public static Image loadImage(String path) {
        try {
            // Any failure, a missing path included, gives null; an ImageItem with a null image
            // takes no space.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** The row a list shows when it has nothing in it; it cannot be chosen. */
    public static Row emptyRow(int top, byte iconSize) {
        // A Row starts not selectable, so fire on this row does nothing in a ListView.
        Row row = new Row();
        row.top = top;
        row.setStyle(Styles.lockedRow);
        TextBox t = new TextBox();
        t.iconSize = iconSize;
        t.padding = 2;
        t.showBorder = false;
        t.addText("暂无数据", 0);
        row.setContent(t);
        return row;
    }

    /** The description on a line of its own, in the small font. */
    public static void addDescription(TextBox box, String text, int top) {
        box.addLine(text, 0x606060);
        ((Item) box.items.lastElement()).baseFont = Theme.smallFont;
    }

    public static String formatScore(int points) {
        return points + "分";
    }

    /**
     * Adds the pager as the list's last row: previous and next page, with the player's rank and
     * the total between them; next page is selected.
     */
    public static void setupPager(ListView list, int screenWidth, int selfRank, int total) {
        TextBox t = new TextBox();
        t.font = Theme.smallFont;
        t.spacing = 6;
        t.showBorder = false;
        t.addText("上一页", 0x3f760a);
        // Focus index 0 is the previous page.
        t.focusItems.addElement(t.items.lastElement());
        // For example, rank 5 of 120 shows 我第5名/共120人, and rank 0 shows only the total.
        t.addText(selfRank > 0 ? "我第" + selfRank + "名/共" + total + "人" : "共" + total + "人", 0);
        // Added as trailing, so next page stays on the line even when it overruns the width.
        t.addTrailing(Label.create("下一页", Theme.smallFont));
        ((Item) t.items.lastElement()).colour = 0x3f760a;
        t.focusItems.addElement(t.items.lastElement());
        // Focus index 1 is the next page.
        t.selected = 1;

        PageNavItem nav = new PageNavItem();
        nav.top = list.top;
        nav.width = screenWidth;
        nav.layout(t);
        list.addRow(nav);
    }
}
