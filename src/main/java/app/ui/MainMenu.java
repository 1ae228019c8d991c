/*
 * Builds an achievements screen with a header showing the game title, a two-tab bar, and under it
 * a list of either the player's achievements or friends' scores. Achievements are loaded once into
 * the static unlocked and locked vectors. Friend scores are fetched on a FriendScoreLoader thread
 * the first time tab 1 is chosen, and then cached in friendScores. The visible list is switched by
 * swapping it in the panels vector and flipping the active flags. onUpdate forwards keys only to
 * the tab bar and the current tab's list.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MainMenu extends Panel {
    public ListView myList;
    public ListView friendList;
    public static Vector unlocked;
    public static Vector locked;

    /**
     * Static, so a fetch done by one menu is reused by later ones; null means not yet loaded.
     */
    public static Vector friendScores;

    private Row header;
    private ListView tabBar;

    private Image starIcon = null;
    private Image lockIcon = null;

    /**
     * Running y coordinate that starts at the panel top and grows past the header and the 25-pixel
     * tab bar; both lists begin at its final value.
     */
    private int contentTop;

    public MainMenu() {
        defaultInit();
    }

    public final void onItemEvent(Object source, int index) {
        super.onItemEvent(source, index);

        if (source == tabBar) {

            if (tabBar.selected == 0) {

                panels.removeElement(friendList);
                panels.addElement(myList);

                friendList.active = false;
                myList.active = true;

            } else {

                // The first choice of this tab starts the loader, which does the list swap itself.
                // Each later choice rebuilds a fresh friend list from the cache.
                if (friendScores == null) {

                    Game.showLoading();

                    FriendScoreLoader thread = new FriendScoreLoader(this);
                    thread.start();

                } else {

                    buildFriendList();

                    panels.removeElement(myList);

                    panels.addElement(friendList);

                    friendList.active = true;

                    myList.active = false;

                    friendList.listener = this;

                    friendList.show();

                }

            }

            // Once a tab is chosen the tab bar stops taking keys until key 5 or 2 reactivates it.
            tabBar.active = false;

        } else if (source == friendList) {
            System.out.println("......1");
            // Rows are added in friendScores order, so the selected row index is also the record
            // index.
            ScoreRecord s = (ScoreRecord) friendScores.elementAt(friendList.selected);
            ProfileTarget.playerId = s.playerId;
            ProfileTarget.playerName = s.name;
            System.out.println("......user");
            Game.navigator.nextState = 10;

        }
    }

    private void buildFriendList() {
        friendList = new ListView();
        friendList.listener = this;
        friendList.setItemWidth(screenWidth);
        friendList.active = false;

        // The list fills the rest of the panel: with top 0, height 320 and contentTop 85, its
        // height is 320 − 85 = 235.
        friendList.setBounds(
                0, contentTop,
                width, height - (contentTop - top));

        int n = friendScores.size();
        System.out.println("..........num:" + n);
        for (int i = 0; i < n; i++) {
            ScoreRecord s = (ScoreRecord) friendScores.elementAt(i);

            Row row = new Row();
            row.selectable = true;

            row.setStyle(Styles.unlockedRow);

            row.top = friendList.top;

            TextBox t = new TextBox();

            // The icon size scales with the screen, e.g. 240 / 40 = 6.
            t.iconSize = (byte) (screenWidth / 40);
            t.spacing = 2;
            t.padding = 2;
            t.font = Theme.font;
            t.showBorder = false;
            row.setContent(t);

            Item name = t.addText(s.name, 0);
            name.baseFont = Theme.smallFont;
            
            System.out.println(s.name);
            

            // stars
            t.addItem(new ImageItem(0, starIcon));
            t.setText("" + s.score);

            row.setContent(t);

            friendList.addRow(row);
            row.setContent(t);
            t.active = false;

            t.setFocus(0);

        }
        
        // With no friend scores the list gets a single placeholder row instead.
        if (n == 0){
        	friendList.addRow(UiUtil.emptyRow(friendList.top, (byte)(screenWidth / 40)));
        }
    }

    // lets the loader thread build the friend list
    static void rebuildFriendList(MainMenu menu) {
        menu.buildFriendList();
    }

    public final void onUpdate() {
        super.onUpdate();

        // Key 5 or 2 makes the tab bar active and passes that same key on to it in this frame.
        if (engine.base.Keys.keyCode == 5
                || engine.base.Keys.keyCode == 2) {
            tabBar.active = true;
            tabBar.onUpdate();
        }

        // Only the list for the current tab gets update calls; the friends list is there once its
        // first load has finished.
        if (tabBar.selected == 0) {
            myList.onUpdate();
        } else if (friendList != null) {
            friendList.onUpdate();
        }

        // Both navigation keys are checked after the lists have handled this frame's key.
        if (engine.base.Keys.keyCode == 98) {

            Game.navigator.nextState = 0;

        } else if (engine.base.Keys.keyCode == 99) {

            Game.goBack();

        }
    }

    private void defaultInit() {
        starIcon = UiUtil.loadImage("/res/star.png");
        lockIcon = UiUtil.loadImage("/res/lock-open.png");

        // A null in either vector reloads all achievements and replaces both vectors, splitting
        // the achievements by their unlocked flag.
        if (locked == null || unlocked == null) {
            Vector achievements = Game.loadAchievements();
            int n = achievements.size();
            locked = new Vector();
            unlocked = new Vector();

            for (int i = 0; i < n; i++) {
                Achievement achievement = (Achievement) achievements.elementAt(i);
                if (!achievement.unlocked) {
                    locked.addElement(achievement);
                } else {
                    unlocked.addElement(achievement);
                }
            }
        }

        baseFont = Theme.font;

        contentTop = top;

        // summary --------------
        {
            // header
            header = new AchievementHeader(contentTop, width);

            addChild(header);

            header.setBackground(UiUtil.loadImage(Game.backgroundImage));

            TextBox t = new TextBox();
            t.font = Theme.titleFont;
            t.padding = 20;
            t.addText(Game.title, 0x3f760a);
            header.setContent(t);

            // Content moves down by the header's height.
            contentTop += header.height;
        }

        // tab bar ---------------------
        {
            tabBar = addTabs("我的成就", "好友成就", contentTop);
            tabBar.listener = this;
            tabBar.active = false;
            // Reserves the tab bar's 25 pixels so the list starts below it, e.g. a 60-pixel header
            // at top 0 gives contentTop 85.
            contentTop += 25;
        }

        // Must follow the contentTop updates, since the list takes its top from it.
        buildMyList();

        addChild(myList);

        myList.active = true;
        
        myList.show();
    }

    /**
     * Lists unlocked achievements first and locked ones after them. Unlocked rows show the title,
     * a star with the progress, the description and the formatted points. Locked rows show only
     * the title and description.
     */
    private void buildMyList() {

        myList = new ListView();
        myList.setItemWidth(screenWidth);
        myList.active = false;

        myList.setBounds(
                0, contentTop,
                width, height - (contentTop - top));

        int n = unlocked.size();
        for (int i = 0; i < n; i++) {
            Achievement achievement = (Achievement) unlocked.elementAt(i);

            Row row = new Row();
            row.selectable = true;

            row.setStyle(Styles.unlockedRow);

            row.top = myList.top;

            TextBox t = new TextBox();

            t.iconSize = (byte) (screenWidth / 40);
            t.spacing = 2;
            t.padding = 2;
            t.font = Theme.font;
            t.showBorder = false;
            row.setContent(t);

            Item name = t.addText(achievement.title, 0);
            name.baseFont = Theme.smallFont;

            // stars
            t.addItem(new ImageItem(0, starIcon));
            t.setText("" + achievement.progress);

            UiUtil.addDescription(t, achievement.description, t.top);

            t.addItem(new ImageItem(0, lockIcon));
            t.setText(UiUtil.formatScore(achievement.points));

            // The row's text box starts inactive with focus on its first item.
            t.active = false;
            t.setFocus(0);

            row.setContent(t);
            myList.addRow(row);
            row.setContent(t);
        }

        n = locked.size();
        for (int i = 0; i < n; i++) {
            Achievement achievement = (Achievement) locked.elementAt(i);

            Row row = new Row();
            row.selectable = true;

            row.setStyle(Styles.lockedRow);

            row.top = myList.top;

            TextBox t = new TextBox();

            t.iconSize = (byte) (screenWidth / 40);
            t.spacing = 2;
            t.padding = 2;
            t.font = Theme.font;
            t.showBorder = false;
            row.setContent(t);

            Item name = t.addText(achievement.title, 0);
            name.baseFont = Theme.smallFont;

            UiUtil.addDescription(t, achievement.description, t.top);

            row.setContent(t);
            myList.addRow(row);
            row.setContent(t);
            t.active = false;

            t.setFocus(0);
        }


    }
}
