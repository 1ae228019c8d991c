package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A screen: the whole display by default, a frame of its own and the children drawn over it. A
 * panel with tabs shows the selected tab's label in a bar over the bottom of the screen.
 */
public class Panel extends Container {

    public String[] labels;
    public int selectedIndex;

    private byte frame;
    private ListView tabs;
    private TabLabelBar tabLabels;

    public Panel() {
        width = screenWidth;
        height = screenHeight;
        backgroundColour = 0xf4f8ec;
    }

    /** The frame's border width; 0 draws none. */
    public void setFrame(byte frame) {
        // Each unit of frame draws one more ring one pixel further in.
        this.frame = frame;
    }

    /** A bar of two tabs at the given top, selected with left and right. */
    public ListView addTabs(String a, String b, int top) {
        tabs = new ListView();
        tabs.horizontal = true;
        // 25 pixels high across the panel, in two slots of half its width each: 120 on a 240-wide
        // screen.
        tabs.setBounds(0, top, width, 25);
        tabs.setItemWidth(width / 2);
        tabs.addRow(Label.create(a, baseFont));
        tabs.addRow(Label.create(b, baseFont));
        tabs.selected = 0;

        tabLabels = new TabLabelBar();
        tabLabels.labels = new String[] {a, b};
        tabLabels.backgroundColour = 0x3f760a;
        // The bar is placed by screenY directly and is not a child, so paintContent never moves
        // it.
        tabLabels.screenY = screenHeight - 25;
        tabLabels.height = 25;
        // Only the tabs become a child. paint draws the label bar itself, last.
        addChild(tabs);
        return tabs;
    }

    public void paint(Graphics g) {
        paintFrame(g);
        paintContent(g);
        if (tabLabels != null) {
            tabLabels.paint(g);
        }
    }

    public void paintFrame(Graphics g) {
        paintBackground(g);
        g.setColor(0x3f760a);
        for (int i = 0; i < frame; i++) {
            g.drawRect(screenX + i, screenY + i, width - 1 - 2 * i, height - 1 - 2 * i);
        }
    }

    /** Updates the tab label bar; lists and boxes are updated by their screen. */
    public void onUpdate() {
        if (tabLabels != null) {
            tabLabels.onUpdate();
        }
    }

    public void onItemEvent(Object source, int index) {
        if (source == tabs) {
            // Keeps the bar's label on the tab just selected.
            tabLabels.selectedIndex = index;
        }
    }
}
