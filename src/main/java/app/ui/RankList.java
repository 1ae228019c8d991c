package app.ui;

/**
 * A list whose rows hold buttons: left and right move between the buttons of the selected row,
 * such as the pager's previous and next page.
 */
public class RankList extends ListView {

    public void onUpdate() {
        int key = engine.base.Keys.keyCode;
        Item focused = focusedItem();
        // Left and right go to the selected row's buttons, which become active here. Other keys
        // move between rows as in any list.
        if (active && (key == 2 || key == 5) && focused != null) {
            TextBox buttons = focused instanceof PageNavItem ? ((PageNavItem) focused).container
                    : focused instanceof Row ? ((Row) focused).content : null;
            if (buttons != null) {
                buttons.active = true;
                buttons.onUpdate();
            }
        } else {
            super.onUpdate();
        }
    }
}
