/*
 * Checks lower-level rules by calling objects directly rather than through key presses: TileMap
 * lookups on map 99, SpriteSheet loop counting, and PlayerCharacter and Actor updates called by
 * hand on a paused game.
 */
package cn.valnevel.app;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import sprite.AnimPlayer;
import sprite.SpriteSheet;

/** The rules the game's jobs rest on: the map's lookups, animation loops, the hero's landing and walls. */
public class GameRulesTest {

	@After
	public void park() throws Exception {
		Phone.park();
	}

	@Test
	public void tileLookupsSplitIndexFromTransformAndAnswer99OffTheMap() throws Exception {
		final TileMap map = new TileMap(new GameCanvas(Phone.midlet()));
		map.loadMap(99);
		// One stored entry at (3, 3) comes apart into index 5 and type 2.
		assertEquals(5, map.getTileIndex(3, 3));
		assertEquals(2, map.getTileType(3, 3));
		assertEquals(22, map.getTileIndex(0, 16));
		assertEquals(1, map.getTileType(0, 16));
		assertEquals(0, map.getTileIndex(16, 16));
		// Past the right edge, or at a negative coordinate, both lookups answer 99.
		assertEquals(99, map.getTileIndex(32, 0));
		assertEquals(99, map.getTileType(-1, 0));

		// a tile set swaps the index and keeps the transform
		assertEquals(3, map.getTileIndex(16, 0));
		map.applyTileSetOne();
		assertEquals(9, map.getTileIndex(16, 0));
		assertEquals(2, map.getTileType(3, 3));
	}

	@Test
	public void anAnimationPlaysItsLoopsThenHoldsItsLastFrame() {
		final SpriteSheet sheet = new SpriteSheet("/test");
		final AnimPlayer anim = sheet.getAnimation(0);
		// A loop count of 0 stops the animation on the first call.
		sheet.playAnimation(0, 0);
		assertTrue(sheet.isStopped(0));

		for (int i = 0; i < 6; i++) sheet.playAnimation(0, 2);
		assertFalse(sheet.isStopped(0));
		// With two loops, the seventh call stops the animation on frame 2, its last.
		sheet.playAnimation(0, 2);
		assertTrue(sheet.isStopped(0));
		assertEquals(2, anim.frameIndex);

		// stopping it by hand plays the one-shot again from its first frame
		anim.playing = false;
		sheet.playAnimation(0, 1);
		assertEquals(0, anim.frameIndex);

		// A count of -1 never runs out, while animation 1, never played, still reads as stopped.
		for (int i = 0; i < 20; i++) sheet.playAnimation(0, -1);
		assertFalse(sheet.isStopped(0));
		assertTrue(sheet.isStopped(1));
	}

	@Test
	public void theHeroLandsOnTheFloorAndStopsAtAWall() throws Exception {
		final GameCanvas game = Phone.playing(3); // low walls at columns 23 and 29
		Phone.pause(game);
		final PlayerCharacter hero = game.hero;
		game.keyFlags = 0;

		hero.posX = 300;
		hero.posY = 290;
		hero.state = 5;
		hero.update();
		// In the air, this update moves the hero 8 down and keeps state 5.
		assertEquals(298, hero.posY);
		assertEquals(5, hero.state);
		hero.update();
		// The next update puts it on the floor at y 304, back in state 0.
		assertEquals(304, hero.posY);
		assertEquals(0, hero.state);

		hero.posX = 360;
		game.keyFlags = 0x10000000; // right held
		hero.update(); // takes keys again after landing
		// The first update after landing does not move the hero, even with right held.
		assertEquals(360, hero.posX);
		hero.update();
		// The second update moves it to 361, against the wall at column 23, and the third cannot
		// go past it.
		assertEquals(368 - 7, hero.posX);
		hero.update();
		assertEquals(368 - 7, hero.posX);
	}

	@Test
	public void aKnockedBackEnemyDestroysTheMonkeyItFliesInto() throws Exception {
		final GameCanvas game = Phone.playing(3);
		Phone.pause(game);
		game.actors.removeAllElements();
		final Actor normal = new Actor(game, 26, 200, 288, 0);
		final Actor monkey = new Actor(game, 22, 200, 288, 0);
		game.actors.addElement(normal);
		game.actors.addElement(monkey);
		normal.knockback(3);
		// Only the monkey's own update runs, yet it ends up out of the actors after meeting the
		// knocked-back actor.
		monkey.update();
		assertEquals(3, normal.state);
		assertFalse(game.actors.contains(monkey));
	}

}
