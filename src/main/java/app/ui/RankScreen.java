/*
 * Builds a ranking screen with a header, a two-tab bar, and a list of either the top ranks or the
 * friend ranks. The header shows the title and, when known, the player's best score and overall
 * rank. Page data, page numbers, totals and the player's own record are static, so they outlive
 * the screen and are shared by every instance. The top page loads synchronously during
 * construction, while the friend page and any page change load on loader threads; the static
 * methods at the end are there for those threads. onUpdate moves key focus between the tab bar and
 * the active list.
 */
package app.ui;

import java.util.Vector;

public final class RankScreen extends Panel {

    public ListView topList;
    public ListView friendList;
    private ListView tabBar;
    private Row header;

    public static Vector topRanks;
    public static Vector friendRanks;

    /**
     * Page numbers start at 1 with 10 records per page, and are kept across screens because they
     * are static.
     */
    private static int topPage = 1;
    private static int topTotal;
    private static int topPageSize = 10;

    /**
     * The self rank and total are copied from Game after each load and passed to the pager setup.
     */
    private static int topSelfRank;
    private static int friendSelfRank;

    private static int friendPage = 1;
    private static int friendTotal;
    private static int friendPageSize = 10;

    private int contentTop = 0;

    public RankScreen() {
        defaultInit();
    }
    public static ScoreRecord myScore;

    /**
     * Fetches when the top page or myScore is missing. myScore is set only when the first fetched
     * record is the player's, so a page led by someone else leaves it null and the next call
     * fetches again.
     */
    private static void loadTopRanksIfNeeded() {
        if (topRanks == null || myScore == null) {
            topRanks = Game.loadTopRanks(topPage, topPageSize);

            topSelfRank = Game.selfRank;
            topTotal = Game.totalCount;

            // Only index 0 is checked; a match becomes myScore and is removed, so the list holds
            // only other players.
            if (topRanks.size() > 0) {
                // get self from top 10
                ScoreRecord s = (ScoreRecord) topRanks.elementAt(0);
                if (s.playerId.equals(Game.self.playerId)) {
                    myScore = s;
                    topRanks.removeElementAt(0);
                }
            }

        }
    }

    static void loadFriendRanks() {
        // Fetches only while the cache is empty; after the first fetch friendRanks stays set. Only
        // the first record is checked for the player.
        if (friendRanks == null) {
            friendRanks = Game.loadFriendRanks(
                    friendPage, friendPageSize);

            friendSelfRank = Game.selfRank;
            friendTotal = Game.totalCount;

            // remove self
            if (friendRanks.size() > 0) {
                ScoreRecord s = (ScoreRecord) friendRanks.elementAt(0);

                if (s.playerId.equals(Game.self.playerId)) {
                    friendRanks.removeElementAt(0);
                }
            }
        }
    }

    public final void onItemEvent(Object source, int choice) {
        super.onItemEvent(source, choice);

        if (source == tabBar) {
            System.out.println("tab...");
            if (tabBar.selected == 0) {
                if (friendList != null) {
                    panels.removeElement(friendList);
                    friendList.active = false;
                }
                panels.addElement(topList);
                
                topList.active = true;

                topList.setFocus(-1);
            } else {
                // The first visit starts FriendRankLoader with the loading indicator shown. Later
                // visits rebuild the friend list from the cached ranks.
                if (friendRanks == null) {
                    Game.showLoading();

                    FriendRankLoader t = new FriendRankLoader(this);
                    t.start();
                } else {

                    buildFriendRanks();

                    panels.removeElement(topList);

                    panels.addElement(friendList);

                    friendList.active = true;
                    topList.active = false;

                    friendList.setFocus(-1);
                }

            }

        } else if (source == friendList) {
            Item focused = friendList.focusedItem();

            // The last list item is taken as the pager. Its selected button is compared with the
            // previous-page label, and any other button counts as next page.
            if (friendList.selected == friendList.items.size() - 1) {
                PageNavItem nav = (PageNavItem) focused;
                Item button = (Item) nav.container.focusItems.elementAt(nav.container.selected);

                if (button.label.equals("上一页")) {
                    System.out.println("...prePage friends");

                    // The page counter moves before the loader thread starts.
                    friendPage--;
                    requestFriendPage();
                } else {
                    System.out.println("...nextPage friends");

                    friendPage++;
                    requestFriendPage();
                }
            } else if (focused instanceof Row) {
                // Rows are added in friendRanks order before the pager setup, so the selected
                // index is the record index.
                int index = friendList.selected;

                ScoreRecord s = (ScoreRecord) friendRanks.elementAt(index);

                RankTarget.playerId = s.playerId;

                // The chosen player's id is stored in RankTarget before the navigator's next state
                // is set.
                Game.navigator.nextState = 32;

            }

        } else if (source == topList) {
            Item focused = topList.focusedItem();

            if (topList.selected == topList.items.size() - 1) {
                PageNavItem nav = (PageNavItem) focused;
                Item button = (Item) nav.container.focusItems.elementAt(nav.container.selected);

                if (button.label.equals("上一页")) {
                    System.out.println("...prePage top10");

                    topPage--;
                    requestTopPage();
                } else {
                    System.out.println("...nextPage top10");

                    topPage++;
                    requestTopPage();
                }
            } else if (focused instanceof Row) {
                int index = topList.selected;
                ScoreRecord s = (ScoreRecord) topRanks.elementAt(index);

                RankTarget.playerId = s.playerId;

                Game.navigator.nextState = 32;

            }

        }
    }

    /**
     * Shows the loading indicator before starting the loader, so it is visible while the thread
     * runs.
     */
    private void requestTopPage() {
        Game.showLoading();

        TopRankLoader t = new TopRankLoader(this);
        t.start();
    }

    private void requestFriendPage() {
        Game.showLoading();

        FriendPageLoader t = new FriendPageLoader(this);
        t.start();
    }

    public final void onUpdate() {
        super.onUpdate();

        // The tab bar, top list and friend list are checked in that order, so only the first
        // active one gets this frame's key.
        if (tabBar.active) {
            switch (engine.base.Keys.keyCode) {
                // Key 5 falls through to key 2, so both go to the tab bar.
                case 5:

                case 2:
                    tabBar.onUpdate();
                    break;

                // Key 6 leaves the tab bar and activates the list of the selected tab.
                case 6:
                    if (tabBar.selected == 0) {
                        tabBar.active = false;

                        topList.active = true;

                        topList.show();
                    } else if (tabBar.selected == 1) {
                        tabBar.active = false;

                        friendList.active = true;

                        friendList.show();
                    }
                    break;
            }
        } else if (topList.active) {
            // Key 1 on the first row returns focus to the tab bar, after first deactivating that
            // row's text box.
            if (engine.base.Keys.keyCode == 1 && topList.selected == 0) {
                if (topList.focusedItem() instanceof Row) {
                    Row row = (Row) topList.focusedItem();
                    row.content.active = false;

                    row.content.setFocus(-1);

                }

                tabBar.active = true;

                topList.active = false;

                topList.setFocus(-1);
            } else {
                topList.onUpdate();
            }
        } else if (friendList.active) {
            if (engine.base.Keys.keyCode == 1 && friendList.selected == 0) {
                System.out.println("..............friendList.hasFocus");
                if (friendList.focusedItem() instanceof Row) {
                    Row row = (Row) friendList.focusedItem();
                    row.content.active = false;

                    row.content.setFocus(-1);

                }

                tabBar.active = true;

                friendList.active = false;

                friendList.setFocus(-1);
            } else {
                friendList.onUpdate();
            }
        }

        // The navigation keys are handled after focus handling, whichever part was active.
        if (engine.base.Keys.keyCode == 98) {

            Game.navigator.nextState = 0;

        } else if (engine.base.Keys.keyCode == 99) {

            Game.goBack();

        }
    }

    private void defaultInit() {
        // Loads the top page synchronously before building, since buildTopRanks reads topRanks.
        loadTopRanksIfNeeded();

        baseFont = Theme.font;

        contentTop = top;

        // summary --------------
        {
            // header
            header = new RankHeader(contentTop, width);

            addChild(header);

            header.setBackground(UiUtil.loadImage(Game.backgroundImage));

            TextBox t = new TextBox();
            t.font = Theme.font;
            t.padding = 2;
            t.addText(Game.title, 0x3f760a);

            // The score and rank lines are added only when the player's record was found at the
            // head of a top page.
            if (myScore != null) {
                t.addText("分数:" + myScore.bestScore, 0);
                t.addText("总排行:" + myScore.rank, 0);
            }

            
            header.setContent(t);

            contentTop += header.height;
        }

        // tab bar ---------------------
        {
            tabBar = addTabs("总排名", "好友排名", contentTop);
            tabBar.listener = this;
            tabBar.active = false;
            // Reserves the 25 pixels the tab bar takes, so the lists start right under it.
            contentTop += 25;
        }

        buildTopRanks();

        addChild(topList);
        topList.listener = this;

        topList.active = true;

        topList.show();
    }

    /**
     * Builds a fresh friend list from the cached ranks. Each row shows the name, rank and best
     * score, plus a challenge text that is added to the row's focus items.
     */
    private void buildFriendRanks() {

        friendList = new RankList();
        friendList.setItemWidth(screenWidth);
        friendList.wrapAround = true;
        friendList.active = false;
        friendList.listener = this;

        friendList.setBounds(
                0, contentTop,
                width, height - (contentTop - top));

        int n = friendRanks.size();
        for (int i = 0; i < n; i++) {
            ScoreRecord s = (ScoreRecord) friendRanks.elementAt(i);

            Row row = new Row();
            row.selectable = true;
            row.top = friendList.top;

            row.setStyle(Styles.rankRow);

            TextBox t = new TextBox();

            // Icons here are larger than in the menu lists, e.g. 240 / 12 = 20.
            t.iconSize = (byte) (screenWidth / 12);
            t.spacing = 2;
            t.padding = 2;
            t.font = Theme.font;
            t.showBorder = false;
            row.setContent(t);

            t.addText(s.name, 0);
            t.addLine("排名:" + s.rank, 0);
            t.addText("最高分:" + s.bestScore, 0);
            t.addText("发起挑战", 0x3f760a);
            t.focusItems.addElement(t.items.lastElement());

            row.setContent(t);

            friendList.addRow(row);
            row.setContent(t);
        }

        // An empty page gets a placeholder row and no pager; otherwise the pager is set up from
        // the friend self rank and total.
        if (n == 0) {
            friendList.addRow(UiUtil.emptyRow(friendList.top, (byte) (screenWidth / 40)));
        } else {
            UiUtil.setupPager(
                    friendList,
                    screenWidth,
                    friendSelfRank, friendTotal);
        }
    }

    private void buildTopRanks() {

        topList = new RankList();
        topList.setItemWidth(screenWidth);
        topList.wrapAround = true;
        topList.active = false;
        topList.listener = this;

        topList.setBounds(
                0, contentTop,
                width, height - (contentTop - top));

        int n = topRanks.size();
        for (int i = 0; i < n; i++) {
            ScoreRecord s = (ScoreRecord) topRanks.elementAt(i);

            Row row = new Row();
            row.selectable = true;
            row.top = topList.top;

            row.setStyle(Styles.rankRow);

            TextBox t = new TextBox();

            t.iconSize = (byte) (screenWidth / 12);
            t.spacing = 2;
            t.padding = 2;
            t.font = Theme.font;
            t.showBorder = false;
            row.setContent(t);

            // A blank name is replaced in the cached record by a fixed prefix plus the row index,
            // e.g. index 3 gives the prefix followed by 3.
            if (s.name == null || s.name.length() == 0) {
                s.name = "游客" + i;
            }

            t.addText(s.name, 0);
            t.addLine("排名:" + s.rank, 0);
            t.addText("最高分:" + s.bestScore, 0);
            t.addText("发起挑战", 0x3f760a);
            t.focusItems.addElement(t.items.lastElement());

            row.setContent(t);

            topList.addRow(row);
            row.setContent(t);
        }

        if (n == 0) {
            topList.addRow(UiUtil.emptyRow(topList.top, (byte) (screenWidth / 40)));
        } else {
            UiUtil.setupPager(
                    topList,
                    screenWidth,
                    topSelfRank, topTotal);
        }

    }

    // entry points for the loader threads
    static void rebuildFriendRanks(RankScreen screen) {
        screen.buildFriendRanks();
    }

    static void reloadTopRanks() {
        loadTopRanksIfNeeded();
    }

    static void rebuildTopRanks(RankScreen screen) {
        screen.buildTopRanks();
    }
}
