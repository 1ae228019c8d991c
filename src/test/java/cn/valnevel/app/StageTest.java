/*
 * Loads every shipped map and plays chosen stages to check what each stage must hold, the item
 * door, losing lives, the star count needed for the last chapter, and both endings. The play tests
 * reach their stage through Phone.playing and then steer it by setting fields and sending keys.
 */
package cn.valnevel.app;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** The stages the game ships: their maps, losing lives, and the boss. */
public class StageTest {

	@After
	public void park() throws Exception {
		Phone.park();
	}

	/**
	 * Counts Sprites or Actors of one kind; any other element in the Vector would throw
	 * ClassCastException.
	 */
	private static int count(Vector things, int kind) {
		int n = 0;
		for (int i = 0; i < things.size(); i++) {
			final Object o = things.elementAt(i);
			if ((o instanceof Sprite ? ((Sprite) o).kind : ((Actor) o).kind) == kind) n++;
		}
		return n;
	}

	@Test
	public void everyStageHasItsSpawnStarsAndAFinishAndTheMapsHoldEveryKind() throws Exception {
		final GameCanvas game = new GameCanvas(Phone.midlet());
		// Flags for each kind seen on any map, sized for sprite kinds up to 34 and actor kinds up
		// to 6.
		final boolean[] sprites = new boolean[35];
		final boolean[] actors = new boolean[7];
		for (int stage = -1; stage <= 24; stage++) {
			// The lists are emptied first, so each count covers this map alone.
			game.trapSprites.removeAllElements();
			game.middleSprites.removeAllElements();
			game.topSprites.removeAllElements();
			game.actors.removeAllElements();
			new TileMap(game).loadMap(stage + 2); // stage -1: the stage-select scene, map 1
			final Vector all = new Vector();
			for (int i = 0; i < game.trapSprites.size(); i++) all.addElement(game.trapSprites.elementAt(i));
			for (int i = 0; i < game.middleSprites.size(); i++) all.addElement(game.middleSprites.elementAt(i));
			for (int i = 0; i < game.topSprites.size(); i++) all.addElement(game.topSprites.elementAt(i));
			for (int i = 0; i < all.size(); i++) sprites[((Sprite) all.elementAt(i)).kind] = true;
			for (int i = 0; i < game.actors.size(); i++) actors[((Actor) game.actors.elementAt(i)).kind] = true;
			// The stage-select scene only adds to the kinds seen; the stage rules below skip it.
			if (stage < 0) continue;
			assertEquals("spawn of stage " + stage, 1, count(all, 1));
			assertTrue("stars of stage " + stage, count(all, 13) >= 2);
			if (stage == 24) {
				assertEquals(1, count(game.actors, 6));
			} else {
				// A finish is one kind 14, or one kind 2 together with one kind 11; the door test
				// shows that kind 11 is the item carried to the door.
				assertTrue("finish of stage " + stage, count(all, 14) == 1 || count(all, 2) == 1 && count(all, 11) == 1);
			}
		}
		for (int kind = 1; kind <= 34; kind++) {
			// Sprite kinds 19 to 30 are not required on any map.
			if (kind <= 18 || kind >= 31) assertTrue("sprite kind " + kind, sprites[kind]);
		}
		for (int kind = 1; kind <= 6; kind++) assertTrue("actor kind " + kind, actors[kind]);
	}

	@Test
	public void aDoorFinishesTheStageOnlyWithItsItemCarriedIn() throws Exception {
		final GameCanvas game = Phone.playing(2); // the item at x 168, the door at x 424
		Sprite item = null;
		for (int i = 0; i < game.middleSprites.size(); i++) {
			if (((Sprite) game.middleSprites.elementAt(i)).kind == 11) item = (Sprite) game.middleSprites.elementAt(i);
		}
		final Sprite carried = item;
		game.hero.posX = 424;
		// Without the item the door does nothing: after 300 ms at it, the stage is still 2.
		Thread.sleep(300);
		assertEquals(2, game.stage);

		game.hero.posX = 168;
		game.keyPressed(Phone.FIRE);
		// FIRE at x 168 picks the item up; state 1 marks it as carried.
		Phone.waitFor(new Phone.Check() { public boolean done() { return carried.state == 1; } }, 5000);
		game.hero.posX = 424;
		Phone.waitFor(new Phone.Check() { public boolean done() { return game.stage == 3; } }, 5000);
	}

	@Test
	public void aLostLifeReloadsTheStageAndTheLastEndsTheGame() throws Exception {
		final GameCanvas game = Phone.playing(1);
		game.hero.lives = 2;
		// With two lives, dying costs one and reloads the same stage.
		game.hero.state = 9;
		Phone.waitFor(new Phone.Check() { public boolean done() { return game.hero.lives == 1; } }, 5000);
		Phone.awaitState(game, 30);
		assertEquals(1, game.stage);

		Phone.waitFor(new Phone.Check() { public boolean done() { return game.hero.state == 0; } }, 5000);
		game.hero.state = 9;
		// Once the last life is lost the game goes to state 40, and two FIREs lead back to the
		// menu at 60.
		Phone.awaitState(game, 40);
		game.keyPressed(Phone.FIRE);
		Phone.awaitState(game, -7);
		game.keyPressed(Phone.FIRE);
		Phone.awaitState(game, 60);
	}

	/** Finishes stage 23 with the given stars and plays through the pass screen and the conversation. */
	private static GameCanvas lastChapterEndsWith(int stars) throws Exception {
		final GameCanvas game = Phone.playing(23);
		// totalStars is a byte field, and reflection fills it only from a Byte, not an Integer.
		Phone.set(game, "totalStars", Byte.valueOf((byte) stars));
		game.completeStage();
		Phone.awaitState(game, 45);
		game.keyPressed(Phone.FIRE);
		Phone.awaitState(game, 20);
		assertEquals(24, game.stage);
		while ((Boolean) Phone.get(game, "dialogShowing")) game.keyPressed(Phone.FIRE);
		return game;
	}

	@Test
	public void withoutAllStarsTheStoryEndsBeforeTheBossAndIsNotSaved() throws Exception {
		// 35 stars falls short, as the 36 below shows, so the conversation leads to the first
		// ending, not the boss.
		final GameCanvas game = lastChapterEndsWith(35);
		Phone.awaitState(game, 55);
		game.keyPressed(Phone.FIRE);
		Phone.awaitState(game, 49);
		// storyText holds endingText[0] split at '|', so [1] is its second segment.
		assertEquals("魂赶跑了森林里的怪物，", ((String[]) Phone.get(game, "storyText"))[1]);
		// No record store exists, so this ending saved nothing.
		assertEquals(null, RecordStore.listRecordStores());
	}

	@Test
	public void withAllStarsTheBossFightStarts() throws Exception {
		final GameCanvas game = lastChapterEndsWith(36);
		// With 36 stars the fight loads at stage 24, with its one boss.
		Phone.awaitState(game, 30);
		assertEquals(24, game.stage);
		assertEquals(1, count(game.actors, 6));
	}

	/** The hero picks up the dropped block where it lands and throws it right from throwX. */
	private static void throwAtBoss(GameCanvas game, final Sprite block, int x, int throwX) throws Exception {
		final PlayerCharacter hero = game.hero;
		// The block must have dropped at the expected x before it is updated down to y 304.
		assertEquals(x, Phone.get(block, "x"));
		while (block.y < 304) block.update();
		hero.posX = x;
		hero.releaseAction();
		// Each poll updates both the hero and the block, until the block reaches state 1, held.
		Phone.waitFor(new Phone.Check() { public boolean done() { hero.update(); block.update(); return block.state == 1; } }, 5000);
		hero.posX = throwX;
		hero.facing = 3;
		block.update();
		hero.releaseAction();
		// Up to three updates carry the thrown block along until it leaves middleSprites.
		for (int i = 0; i < 3 && game.middleSprites.contains(block); i++) block.update();
		Phone.waitFor(new Phone.Check() { public boolean done() { hero.update(); return hero.ready; } }, 5000);
	}

	@Test
	public void theBossRunsItsPhasesAndBeatingItGivesTheSecondEnding() throws Exception {
		final GameCanvas game = Phone.playing(24);
		// Paused, so the hundred updates below are the boss's only ones and it reaches a known
		// phase.
		Phone.pause(game);
		final Actor boss = (Actor) game.actors.elementAt(0);

		for (int i = 0; i < 100; i++) boss.update();
		assertEquals(2, boss.state); // phase 1: a volley, and the idle block moves to the right
		assertEquals(8, game.bullets.size());
		throwAtBoss(game, (Sprite) game.middleSprites.elementAt(0), 184, 184);
		// After one hit the boss has 4 life left.
		assertEquals(4, boss.life);
		Phone.waitFor(new Phone.Check() { public boolean done() { boss.update(); return boss.state == 0; } }, 5000);
		for (int i = 0; i < 100; i++) boss.update();
		// Set to 1 so that the next hit is the last.
		boss.life = 1;
		throwAtBoss(game, (Sprite) game.middleSprites.elementAt(0), 40, 180); // phase 2 drops it on the left
		assertEquals(3, boss.state);
		// Beating the boss moves the game to stage 25, one past the last map.
		Phone.waitFor(new Phone.Check() { public boolean done() { boss.update(); return game.stage == 25; } }, 5000);

		Phone.awaitState(game, 20);
		while ((Boolean) Phone.get(game, "dialogShowing")) game.keyPressed(Phone.FIRE);
		Phone.awaitState(game, 55);
		game.keyPressed(Phone.FIRE);
		Phone.awaitState(game, 49);
		final String[] story = (String[]) Phone.get(game, "storyText");
		// The second segment of endingText[1], the ending after the boss.
		assertEquals("魂打倒了魔王，", story[1]);
	}

}
