/*
 * Builds a modal message box whose body is a wrapped TextBox with a confirm and a cancel label as
 * its two focus items. showMessage must run before onUpdate, because onUpdate and onItemEvent both
 * use the TextBox it creates. Choosing a label sets result to 1 for confirm or 2 for cancel, calls
 * onClosed, then clears Game.dialogs[1]. Keys 8, 99 and 98 clear that slot without either step.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public class Dialog extends Panel {

    private TextBox buttons;
    /**
     * Stays 0 until a label is chosen, and a key dismissal leaves it at 0.
     */
    public int result = 0;
    public String confirmText = "确定";
    public String cancelText = "取消";

    public Dialog() {
        setFrame((byte) 1);
        left = screenX;
        top = screenY;
        this.width = screenWidth;
        this.height = screenHeight;
        try {
            // Blocks the constructing thread for 600 ms; an interrupt is only printed and
            // construction goes on.
            Thread.sleep(600);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public final void showMessage(String text) {
        // The wrap width is ten elevenths of the width, e.g. 240 gives 218; text wider than that
        // on one line selects frame style 4.
        int w = width * 10 / 11;

        if (Theme.font.stringWidth(text) > w) {
            setFrame((byte) 4);
        } else {
            setFrame((byte) 1);
        }

        left = screenX;
        top = screenY;
        width = screenWidth;
        height = screenHeight;

        buttons = TextBox.create(text, w, Theme.font);
        buttons.font = Theme.font;

        // confirm
        {
            // label
            Label confirm = Label.create(
                    confirmText, Theme.font);

            buttons.addLabel(confirm);
            buttons.focusItems.addElement(buttons.items.lastElement());
        }
        // cancel
        {
            Item cancel = Label.create(
                    cancelText, Theme.font);
            buttons.addTrailing(cancel);
            cancel.screenY += 10;

            buttons.focusItems.addElement(buttons.items.lastElement());
        }

        buttons.active = true;
        buttons.selected = 0;

        addChild(buttons);

        // The shift binds after the sum, so x is (left + width) / 4, e.g. 0 + 240 gives 60.
        buttons.setBounds(left + width >> 2, top + 20, width, height);
    }

    public final void paintFrame(Graphics g) {
        g.setClip(screenX, screenY, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.fillRect(screenX, screenY, screenWidth, screenHeight);
        g.setColor(0x3f760a);
        g.drawRect(screenX, screenY, screenWidth - 1, screenHeight - 1);
        g.setColor(0);
    }

    public final void onUpdate() {
        super.onUpdate();

        buttons.onUpdate();

        if (engine.base.Keys.lastKeyCode == 8
                || engine.base.Keys.lastKeyCode == 99
                || engine.base.Keys.lastKeyCode == 98) {
            Game.dialogs[1] = null;
        }
    }

    public final void onItemEvent(Object source, int index) {
        if (source == buttons) {
            if (buttons.selected == 0) {
                result = 1;
            } else {
                result = 2;
            }
            onClosed();
            Game.dialogs[1] = null;
        }
    }

    public void onClosed() {
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }
}
