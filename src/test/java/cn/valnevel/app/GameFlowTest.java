/*
 * Plays the game through GameCanvas key presses on the Phone device and checks where it goes by
 * reading the canvas's private state field. After each test, park sets the used canvas to a state
 * its loop ignores, so it cannot act during the next test.
 */
package cn.valnevel.app;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** The game's jobs, played through the canvas as GameMIDlet shows it. */
public class GameFlowTest {

	@After
	public void park() throws Exception {
		Phone.park();
	}

	@Test
	public void theSoundPromptTurnsSoundOnOrOff() throws Exception {
		// Each answer gets a fresh canvas, so both start at the sound prompt.
		final GameCanvas yes = new GameCanvas(Phone.midlet());
		yes.keyPressed(Phone.LEFT_SOFT);
		assertTrue(GameCanvas.soundOn);
		// Yes and no lead to the same next state; only the sound flag differs.
		assertEquals(-2, Phone.get(yes, "state"));

		final GameCanvas no = new GameCanvas(Phone.midlet());
		no.keyPressed(Phone.RIGHT_SOFT);
		assertFalse(GameCanvas.soundOn);
		assertEquals(-2, Phone.get(no, "state"));
	}

	@Test
	public void exitAsksFirstAndNoReturnsToTheMenu() throws Exception {
		final GameCanvas game = Phone.atMenu();
		game.keyPressed(Phone.UP); // from new game up to the last entry, exit
		game.keyPressed(Phone.FIRE);
		assertEquals(-4, Phone.get(game, "state"));
		game.keyPressed(Phone.RIGHT_SOFT);
		// No returns to state 60, the menu state that Phone.atMenu waits for.
		assertEquals(60, Phone.get(game, "state"));

		game.keyPressed(Phone.FIRE); // exit is still chosen
		game.keyPressed(Phone.LEFT_SOFT);
		assertEquals(-5, Phone.get(game, "state"));
	}

	@Test
	public void newGameReachesStageSelectWithTheHeroAtItsStart() throws Exception {
		final GameCanvas game = Phone.atMenu();
		game.keyPressed(Phone.FIRE);
		Phone.awaitState(game, 20);
		assertEquals(0, game.stage);
		// The hero starts at x 48, on the floor line y 304.
		assertEquals(48, game.hero.posX);
		assertEquals(304, game.hero.posY);
		assertEquals(4, game.middleSprites.size());
	}

	@Test
	public void aConversationPagesThroughItsDialogueThenCounts() throws Exception {
		final GameCanvas game = Phone.atMenu();
		game.keyPressed(Phone.FIRE);
		Phone.awaitState(game, 20);
		// At x 160, FIRE opens dialogueTableB's first conversation.
		game.hero.posX = 160; // the second hostess
		game.keyPressed(Phone.FIRE);
		assertTrue((Boolean) Phone.get(game, "dialogShowing"));
		final String[][] lines = (String[][]) ((Object[]) Phone.get(game, "dialogTexts"))[1];
		assertEquals(DialogueText.dialogueTableB[0].length, lines.length);
		int pages = 0;
		// Each line is split into pages, so the number of presses comes from the pages, not the
		// lines.
		for (int i = 0; i < lines.length; i++) pages += lines[i].length;
		// The FIRE that opened the dialog already showed page one, so pages minus one presses
		// reach the last page.
		for (int i = 1; i < pages; i++) game.keyPressed(Phone.FIRE);
		assertTrue((Boolean) Phone.get(game, "dialogShowing"));
		game.keyPressed(Phone.FIRE);
		assertFalse((Boolean) Phone.get(game, "dialogShowing"));
		// Hearing the whole conversation sets cleared[1] and raises no confirmation.
		assertTrue(game.cleared[1]);
		assertFalse((Boolean) Phone.get(game, "confirmShowing"));
	}

	@Test
	public void finishingAStageSavesItAndContinueReadsTheSaveBack() throws Exception {
		final GameCanvas game = Phone.playing(0);
		game.stageView.state = 2; // both stars picked up
		game.hero.posX = 424; // at the flag
		game.keyPressed(Phone.FIRE);
		Phone.waitFor(new Phone.Check() { public boolean done() { return game.stage == 1; } }, 5000);
		Phone.awaitState(game, 30);

		final RecordStore store = RecordStore.openRecordStore("soul", false);
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// Record 1 holds the next stage as an int, then stage 0's stars as a byte: both were kept.
		assertEquals(1, in.readInt());
		assertEquals(2, in.readByte());

		// Changing the stage in memory first proves that the later value comes from the save.
		game.stage = 5;
		game.keyPressed(Phone.LEFT_SOFT); // the in-game menu
		Phone.awaitState(game, 60);
		game.keyPressed(Phone.DOWN); // from resume to new game, which finds the save
		game.keyPressed(Phone.FIRE);
		game.keyPressed(Phone.FIRE); // continue
		Phone.awaitState(game, 30);
		assertEquals(1, game.stage);
		assertEquals(2, ((byte[]) Phone.get(game, "stageStars"))[0]);
	}

}
