/*
 * Drives the hub with real key presses through Hub, which opens it as player p1 against a
 * SocialServer loading the shared data file, and checks what each screen loads and where its keys
 * lead. The assertions read the screens' static lists, which the paging test shows are replaced on
 * each load, so each list is checked right after the press that loaded it.
 */
package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;

import social.SocialServer;

/** The social screens' jobs, through the hub as a game opens it, against the stand-in server. */
public class SocialScreensTest {

    private static ScoreRecord at(java.util.Vector records, int i) {
        return (ScoreRecord) records.elementAt(i);
    }

    @Test
    public void theLeaderboardListsThePageWithThePlayersScoreInItsHeaderAndTurnsPages() throws Exception {
        final Game game = Hub.open(Game.RANKING);
        assertTrue(Hub.screen(game) instanceof RankScreen);
        // p1's own record sits in the header: best score 5200, sixth of all players.
        assertEquals(5200, RankScreen.myScore.bestScore);
        assertEquals(6, RankScreen.myScore.rank);
        assertEquals(10, RankScreen.topRanks.size());
        assertEquals("p2", at(RankScreen.topRanks, 0).playerId);
        // The page lists only the others, so it skips p1's rank 6 and its tenth row holds rank 11.
        assertEquals(11, at(RankScreen.topRanks, 9).rank);

        final RankScreen screen = (RankScreen) Hub.screen(game);
        // Focus starts on the first of ten rows, so the tenth DOWN moves it off the last row onto
        // the page navigator.
        for (int i = 0; i < 10; i++) Hub.press(game, Hub.DOWN);
        assertTrue(screen.topList.focusedItem() instanceof PageNavItem);
        Hub.press(game, Hub.FIRE); // next page
        // Page two holds the last two others, ranks 12 and 13.
        assertEquals(2, RankScreen.topRanks.size());
        assertEquals(12, at(RankScreen.topRanks, 0).rank);

        for (int i = 0; i < 2; i++) Hub.press(game, Hub.DOWN);
        Hub.press(game, Hub.LEFT, Hub.FIRE); // previous page
        assertEquals(10, RankScreen.topRanks.size());
        assertEquals(1, at(RankScreen.topRanks, 0).rank);
    }

    @Test
    public void theFriendsTabListsFriendsWithoutThePlayer() throws Exception {
        final Game game = Hub.open(Game.RANKING);
        Hub.press(game, Hub.UP, Hub.RIGHT); // from the first row to the tabs, then the friends tab
        final RankScreen screen = (RankScreen) Hub.screen(game);
        // The friends tab also leaves p1 out and lists three friends.
        assertEquals(3, RankScreen.friendRanks.size());
        assertEquals("p2", at(RankScreen.friendRanks, 0).playerId);
        assertEquals("p4", at(RankScreen.friendRanks, 1).playerId);
        assertEquals("p9", at(RankScreen.friendRanks, 2).playerId);
        // Switching tabs swaps which list is in the screen's panels; the two are never shown
        // together.
        assertTrue(screen.panels.contains(screen.friendList));
        assertFalse(screen.panels.contains(screen.topList));
    }

    @Test
    public void aRowsChallengeLeavesTheHubWithThatPlayerSet() throws Exception {
        final Game game = Hub.open(Game.RANKING);
        // Focus starts on the first row (p2), so one DOWN selects p3, and a null navigator shows
        // that the challenge left the hub.
        Hub.press(game, Hub.DOWN, Hub.FIRE);
        assertEquals("p3", RankTarget.playerId);
        assertNull(Game.navigator);
    }

    @Test
    public void theProfileListsUnlockedBeforeLockedAndItsFriendsTabLoads() throws Exception {
        final Game game = Hub.open(10);
        final MainMenu menu = (MainMenu) Hub.screen(game);
        assertEquals(4, menu.myList.items.size());
        // Rows are styled by lock state: the first two use the unlocked style and the last two the
        // locked one.
        int[] styles = {Styles.unlockedRow, Styles.unlockedRow, Styles.lockedRow, Styles.lockedRow};
        for (int i = 0; i < 4; i++) assertEquals(styles[i], ((Row) menu.myList.items.elementAt(i)).backgroundColour);

        Hub.press(game, Hub.RIGHT);
        // Moving right loads the friends tab, with three scores and p2 first.
        assertEquals(3, MainMenu.friendScores.size());
        assertEquals("p2", at(MainMenu.friendScores, 0).playerId);
        assertEquals(3, menu.friendList.items.size());
        assertTrue(menu.panels.contains(menu.friendList));
    }

    @Test
    public void choosingAFriendOpensTheirProfile() throws Exception {
        final Game game = Hub.open(10);
        Hub.press(game, Hub.RIGHT, Hub.DOWN, Hub.FIRE); // the friends tab, its second row
        assertEquals("p4", ProfileTarget.playerId);
        final MainMenu menu = (MainMenu) Hub.screen(game);
        // The menu now shows p4's profile, which holds one unlocked achievement and no locked
        // ones.
        assertEquals(1, menu.myList.items.size());
        assertEquals(1, MainMenu.unlocked.size());
        assertEquals(0, MainMenu.locked.size());
    }

    @Test
    public void aDialogGivesOneForConfirmAndTwoForCancel() throws Exception {
        final Game game = Hub.open(10);
        Game.showError(Game.LOAD_ERROR);
        // The dialog is taken before the press, because closing it empties Game.dialogs[1].
        final Dialog confirm = Game.dialogs[1];
        Hub.press(game, Hub.FIRE);
        assertEquals(1, confirm.result);
        assertNull(Game.dialogs[1]);

        Game.showError(Game.LOAD_ERROR);
        final Dialog cancel = Game.dialogs[1];
        // RIGHT moves focus to the second button, and FIRE on it gives 2.
        Hub.press(game, Hub.RIGHT, Hub.FIRE);
        assertEquals(2, cancel.result);
        assertNull(Game.dialogs[1]);

        Game.showError(Game.LOAD_ERROR);
        final Dialog closed = Game.dialogs[1];
        // The right soft key closes the dialog without choosing, which leaves 0.
        Hub.press(game, Hub.RIGHT_SOFT);
        assertEquals(0, closed.result);
        assertNull(Game.dialogs[1]);
    }

    @Test
    public void aFailedLoadShowsTheErrorDialog() throws Exception {
        // A server that was started and then stopped leaves a port that nothing answers on.
        final SocialServer stopped = new SocialServer("stubs/social/social.txt", 0);
        stopped.stop();
        final Game game = Hub.open(Game.RANKING, "http://127.0.0.1:" + stopped.port());
        assertNotNull(Game.dialogs[1]);
        assertEquals(0, RankScreen.topRanks.size());
        // The ranking screen still opens, with an empty list under the error dialog.
        assertTrue(Hub.screen(game) instanceof RankScreen);
    }

    @Test
    public void theSoftKeysLeaveTheHubOrGoBack() throws Exception {
        Game game = Hub.open(10);
        Hub.press(game, Hub.LEFT_SOFT);
        assertNull(Game.navigator);

        game = Hub.open(10);
        Hub.press(game, Hub.RIGHT_SOFT); // back to the state before the hub opened: leave
        assertNull(Game.navigator);
    }
}
