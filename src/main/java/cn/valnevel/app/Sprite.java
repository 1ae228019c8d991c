/*
 * Places a stage object from a type code, snaps it to the 16-pixel tile grid, and sets its
 * position so that x is the horizontal centre and y is the bottom edge. paint draws it relative to
 * the stage view offset. update advances its behaviour by kind. interact, activate and
 * chooseDialogGroup react when the hero's feet fall inside its hit box. Its state is shared with
 * the GameCanvas hero, actor list and sprite lists: carried sprites copy the hero's position, and
 * remove takes the sprite out of the list its kind belongs to.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
 {
	public Sprite(GameCanvas game, int type, int posX, int posY) {
		this.dazeTimer = 0;
		
		this.timer = 0;
		this.pushSpeed = 0;
		this.fallSpeed = 8;
		this.chained = false;
		this.drift = 0;
		this.game = game;
		// snap the position to the nearest 16-pixel tile edge
		int tileY;
		// Rounds to the nearest multiple of 16. For example, posY 37 has remainder 5 and becomes
		// 32, while posY 45 has remainder 13 and becomes 48.
		if (posY % 16 < 8) {
			tileY = posY / 16 << 4;
		} else {
			tileY = (posY / 16 << 4) + 16;
		}
		int tileX;
		if (posX % 16 < 8) {
			tileX = posX / 16 << 4;
		} else {
			tileX = (posX / 16 << 4) + 16;
		}
		// Each case sets kind and frames so that x is the horizontal centre and y is the bottom
		// edge of the image, matching the anchor used in paint. Types not listed leave kind 0
		// and frames unset.
		switch (type) {
		case 1:
			this.kind = 1;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages1;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight();
			// This type also moves the hero to 8 pixels right of the sprite's centre and 64 pixels
			// below the snapped tile.
			game.hero.posX = this.x + 8;
			game.hero.posY = tileY + 64;
			break;

		case 2:
			this.kind = 2;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages2;
			this.boxWidth = 16;
			this.boxHeight = 25;
			this.x = tileX + this.frames[0].getWidth() / 2;
			// x is snapped to the grid, but y is built from the unsnapped posY.
			this.y = posY + this.frames[this.state].getHeight();
			break;

		case 5:
			this.kind = 3;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages3;
			// This case sets no box, so boxWidth and boxHeight stay 0 and containsPoint matches
			// only the exact point (x, y).
			this.x = posX + this.frames[0].getWidth() / 2;
			this.y = posY + this.frames[this.state].getHeight();
			break;

		case 6:
			this.kind = 4;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages4;
			this.x = posX + this.frames[0].getWidth() / 2;
			this.y = posY + this.frames[this.state].getHeight();
			break;

		case 7:
			this.kind = 14;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages14;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight();
			break;

		case 8:
			this.kind = 17;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages17;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight();
			break;

		case 9:
			this.kind = 5;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages5;
			this.x = posX + this.frames[0].getWidth() / 2;
			this.y = posY + this.frames[this.state].getHeight();
			break;

		case 10:
			this.kind = 13;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages13;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight();
			break;

		case 11:
			this.kind = 6;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages6;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight();
			break;

		case 14:
			this.kind = 7;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages7;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			// Types 15, 17 and 19 create kinds 8, 9 and 10 in state 1 and 7 pixels higher. Types
			// 16, 18 and 20 create the same kinds in state 0. Only state 0 reacts in interact.
			this.y = tileY + this.frames[this.state].getHeight() + 6;
			break;

		case 15:
			this.kind = 8;
			this.state = 1;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages8;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight() - 7;
			break;

		case 16:
			this.kind = 8;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages8;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight();
			break;

		case 17:
			this.kind = 9;
			this.state = 1;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages9;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight() - 7;
			break;

		case 18:
			this.kind = 9;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages9;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight();
			break;

		case 19:
			this.kind = 10;
			this.state = 1;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages10;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight() - 7;
			break;

		case 20:
			this.kind = 10;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages10;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight();
			break;

		case 21:
			this.kind = 11;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages11;
			this.boxWidth = 16;
			this.boxHeight = 14;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight() + 2;
			break;

		case 23:
			this.kind = 12;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages12;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight();
			break;

		case 27:
			this.kind = 16;
			this.state = 0;
			this.boxWidth = 16;
			this.boxHeight = 8;
			// Kind 16 has no image. Its 16x8 box spans the top half of its tile, from tileY to
			// tileY+8, and kind 15 tests against it.
			this.x = tileX + 8;
			this.y = tileY + 8;
			break;

		case 28:
			this.kind = 15;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages15;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight();
			break;

		case 29:
			this.kind = 18;
			this.state = 0;
			// Kind 18 reuses the kind-17 images.
			game.loadCellImages(17);
			this.frames = game.cellImages17;
			this.boxWidth = 16;
			this.boxHeight = 16;
			this.x = tileX + this.frames[0].getWidth() / 2;
			this.y = tileY + this.frames[this.state].getHeight();
			break;

		case 60:
			this.kind = 31;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages31;
			this.x = posX + this.frames[0].getWidth() / 2;
			this.y = posY + this.frames[this.state].getHeight();
			this.boxWidth = 48;
			this.boxHeight = 32;
			break;

		case 61:
			this.kind = 32;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages32;
			this.x = posX + this.frames[0].getWidth() / 2;
			this.y = posY + this.frames[this.state].getHeight();
			this.boxWidth = 48;
			this.boxHeight = 32;
			break;

		case 62:
			this.kind = 33;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages33;
			this.x = posX + this.frames[0].getWidth() / 2;
			this.y = posY + this.frames[this.state].getHeight();
			this.boxWidth = 48;
			this.boxHeight = 32;
			break;

		case 63:
			this.kind = 34;
			this.state = 0;
			game.loadCellImages(this.kind);
			this.frames = game.cellImages34;
			this.x = posX + this.frames[0].getWidth() / 2;
			this.y = posY + this.frames[this.state].getHeight();
			this.boxWidth = 48;
			this.boxHeight = 32;
			break;

		}
		// reset returns a kind-11 sprite to these coordinates.
		this.startX = this.x;
		this.startY = this.y;
	}

	public final void paint(Graphics g) {
		if (this.kind == 16) {
			return;
		}
		// The sprite is skipped when it lies wholly outside a 240x320 screen area. For example, a
		// 32-wide image with screenX -17 has its right edge at -1, so nothing is drawn.
		int screenX = this.x - this.game.stageView.offsetX;
		int screenY = this.y - this.game.stageView.offsetY;
		if (screenY < 0 || screenY - this.frames[0].getHeight() > 320
				|| screenX - this.frames[0].getWidth() / 2 > 240
				|| screenX + this.frames[0].getWidth() / 2 < 0) {
			return;
		}
		switch (this.kind) {
		case 12:
		case 14:
		case 15:
			// The anchor matches how the constructor sets x and y.
			g.drawImage(this.frames[0], screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
			break;

		case 6:
			if (this.state == 1) {
				// While held sideways, facing 2 draws the frame as is. Any other facing draws its
				// top-left 16x16 region with transform 2, which is the mirror transform in the
				// MIDP game API.
				if (this.game.hero.facing == 2) {
					g.drawImage(this.frames[1], screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					g.drawRegion(this.frames[1], 0, 0, 16, 16, 2, screenX,
							screenY, Graphics.BOTTOM | Graphics.HCENTER);
				}
			} else {
				g.drawImage(this.frames[0], screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
			}
			break;

		default:
			if (this.state == 1) {
				g.drawImage(this.frames[this.state], screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				g.drawImage(this.frames[0], screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
			}
			break;
		}
		// The countdown goes dazeTimer/10+1. The 130 set by knockBack shows 14, and values 1 to 9
		// show 1.
		if (this.kind == 11 && this.dazeTimer > 0) {
			g.setColor(0xff0000);
			g.drawString(String.valueOf(this.dazeTimer / 10 + 1), screenX,
					screenY - 16, Graphics.BOTTOM | Graphics.HCENTER);
		}
		
		// marks the next entrance that has not been cleared yet
		if (this.kind > 30 && this.game.stage == 0) {
			if (!this.game.cleared[0]) {
				if (this.kind!= 31)
					return;
				this.game.arrowPattern.drawAnimation(0, g, screenX, screenY
						- this.frames[0].getHeight());
			} else if (!this.game.cleared[1]) {
				if (this.kind != 32)
					return;
				this.game.arrowPattern.drawAnimation(0, g, screenX, screenY
						- this.frames[0].getHeight());
			} else if (!this.game.cleared[2]) {
				if (this.kind!= 33)
					return;
				this.game.arrowPattern.drawAnimation(0, g, screenX, screenY
						- this.frames[0].getHeight());
			} else if (!this.game.cleared[3]) {
				if (this.kind != 34)
					return;
				this.game.arrowPattern.drawAnimation(0, g, screenX, screenY
						- this.frames[0].getHeight());
			} else {
				if (this.kind != 31)
					return;
				this.game.arrowPattern.drawAnimation(0, g, screenX, screenY
						- this.frames[0].getHeight());
			}
			this.game.arrowPattern.playAnimation(0, -1);
		}
	}

	public final void update() {
		switch (this.kind) {
		// Removed on the sixth update: timer climbs from 0 to 5 over five calls, and the next call
		// removes the sprite.
		case 1:
			if (this.timer < 5) {
				this.timer++;
				break;
			}
			remove();
			break;

		case 2:
			// The stage ends only while a kind-11 sprite in middleSprites is in state 1, the state
			// activate sets. The probe point is 8 pixels above the hero's feet. The break leaves
			// only the search loop.
			if (this.game.hero.state < 2
					&& containsPoint(this.game.hero.posX, this.game.hero.posY - 8)) {
				for (int i = 0; i < this.game.middleSprites.size(); i++) {
					Sprite sprite = (Sprite) this.game.middleSprites
							.elementAt(i);
					if (sprite.kind != 11 || sprite.state != 1) {
						continue;
					}
					this.state = 1;
					this.game.completeStage();
					break;
				}

			}
			break;

		case 17:
			// Touching the hero sets a flag on GameCanvas and removes the sprite from trapSprites.
			// Kinds 17, 18 and 13 follow this same pattern.
			if (overlaps(this.game.hero.posX, this.game.hero.posY,
					this.game.hero.width, this.game.hero.height)) {
				this.game.helpShowing = true;
				remove();
			}
			break;

		case 18:
			if (overlaps(this.game.hero.posX, this.game.hero.posY,
					this.game.hero.width, this.game.hero.height)) {
				this.game.helpShowingB = true;
				remove();
			}
			break;

		case 13:
			if (overlaps(this.game.hero.posX, this.game.hero.posY,
					this.game.hero.width, this.game.hero.height)) {
				this.game.stageView.state++;
				remove();
			}
			break;

		case 14:
			// Once picked up, the sprite rides 24 pixels above the hero's feet. completeStage is
			// called on the sixth carried update, when timer is first 5, and again on every update
			// after that, because timer keeps growing.
			if (this.state == 1) {
				this.x = this.game.hero.posX;
				this.y = this.game.hero.posY - 24;
				if (this.timer >= 5) {
					this.game.completeStage();
				}
				this.timer++;
			}
			break;

		case 6:
			if (this.state != 0) {
				// While carried, this sprite stops kind 1 actors that touch it by setting their
				// state to 3.
				for (int i = 0; i < this.game.actors.size(); i++) {
					Actor actor = (Actor) this.game.actors.elementAt(i);
					if (actor.kind != 1 || actor.state == 3
							|| !actor.overlaps(this.x, this.y, this.boxWidth,
									this.boxHeight)) {
						continue;
					}
					actor.state = 3;
				}

				// Hero frameIndex 0 puts the sprite overhead in state 2. Any other frame holds it
				// to the side in state 1. Because this runs before the position switch below, the
				// new state chooses the position on this same call.
				if (this.game.hero.frameIndex == 0) {
					this.state = 2;
				} else {
					this.state = 1;
				}
				// After pickup sets timer to 60, the sprite counts down once per update and is
				// removed on the first update that finds 0. Removal also ends the hero's guard.
				if (this.timer <= 0) {
					this.game.hero.guarding = false;
					remove();
					break;
				}
				this.timer--;
			}
			switch (this.state) {
			case 0:
				// Because of short-circuit evaluation, beginGuard is only called when the probe
				// point is inside the box. The sprite is taken only when beginGuard returns true.
				if (containsPoint(this.game.hero.posX, this.game.hero.posY - 8)
						&& this.game.hero.beginGuard()) {
					this.timer = 60;
					this.state = 2;
					this.x = this.game.hero.posX;
					this.y = this.game.hero.posY - 24;
				}
				break;

			case 2:
				this.x = this.game.hero.posX;
				this.y = this.game.hero.posY - 24;
				break;

			case 1:
				// Held 16 pixels to the side the hero faces: left for facing 2, right otherwise.
				if (this.game.hero.facing == 2) {
					this.x = this.game.hero.posX - 16;
					this.y = this.game.hero.posY;
				} else {
					this.x = this.game.hero.posX + 16;
					this.y = this.game.hero.posY;
				}
				break;
			}
			break;

		case 7:
			// interact sets timer to 3, which keeps state 1 for three updates (3→2, 2→1, 1→0). The
			// fourth update returns to state 0.
			if (this.timer > 0) {
				this.timer--;
				this.state = 1;
			} else {
				this.state = 0;
			}
			break;

		case 15:
			// The first kind-16 marker in topSprites that overlaps this sprite (tested with a box
			// 8 high) flips the direction. State 0 then moves up 4 pixels per update, and state 1
			// moves down.
			for (int i = 0; i < this.game.topSprites.size(); i++) {
				Sprite sprite = (Sprite) this.game.topSprites.elementAt(i);
				if (sprite.kind != 16
						|| !sprite.overlaps(this.x, this.y, this.boxWidth, 8)) {
					continue;
				}
				if (this.state == 0) {
					this.state = 1;
				} else {
					this.state = 0;
				}
				break;
			}

			if (this.state == 0) {
				this.y -= 4;
			} else {
				this.y += 4;
			}
			// When chained, the hero is placed 16 pixels above the platform's bottom edge. The
			// first carried kind-11 or kind-12 sprite is lifted to 24 pixels above the hero. The
			// condition skips sprites that are neither kind or are not in state 1.
			if (this.chained) {
				this.game.hero.posY = this.y - 16;
				for (int i = 0; i < this.game.middleSprites.size(); i++) {
					Sprite sprite = (Sprite) this.game.middleSprites
							.elementAt(i);
					if (sprite.kind != 11 && sprite.kind != 12
							|| sprite.state != 1) {
						continue;
					}
					sprite.y = this.game.hero.posY - 24;
					break;
				}

			}
			break;

		case 11:
			if (this.state == 1) {
				this.x = this.game.hero.posX;
				this.y = this.game.hero.posY - 24;
			} else if (this.dazeTimer > 0) {
				this.dazeTimer--;
				stepOnTiles();
				if (this.pushSpeed < 0) {
					clampLeft();
				} else {
					clampRight();
				}
			} else {
				reset();
			}
			break;

		case 12:
			if (this.state == 1) {
				this.x = this.game.hero.posX;
				this.y = this.game.hero.posY - 24;
				break;
			}
			for (int i = 0; i < this.game.actors.size(); i++) {
				Actor actor = (Actor) this.game.actors.elementAt(i);
				// Actors normally bounce off this sprite. An actor in state 5, or a hit while
				// this sprite is in state 2, costs the actor one life and removes the sprite.
				if (actor.kind != 1 && actor.kind != 6 || actor.state == 3
						|| !actor.overlaps(this.x, this.y, this.boxWidth,
								this.boxHeight)) {
					continue;
				}
				if (this.state == 2 || actor.state == 5) {
					actor.life--;
					if (actor.life <= 0) {
						actor.state = 3;
					} else {
						actor.state = 7;
					}
					remove();
					return;
				}
				actor.reverseDirection();
			}

			// A pushSpeed of 0 takes the right-hand check.
			stepOnTiles();
			if (this.pushSpeed < 0) {
				clampLeft();
			} else {
				clampRight();
			}
			break;
		}
	}

	public final void interact() {
		// The hero's feet point is the probe, and the box edges count as inside.
		if (containsPoint(this.game.hero.posX, this.game.hero.posY)) {
			switch (this.kind) {
			case 7:
				if (this.game.hero.state == 2) {
					this.timer = 3;
					this.game.hero.forceJump();
				}
				break;

			case 8:
				if (this.state == 0) {
					this.game.applyModeOne();
				}
				break;

			case 9:
				if (this.state == 0) {
					this.game.applyModeThree();
				}
				break;

			case 10:
				if (this.state == 0) {
					this.game.applyModeTwo();
				}
				break;
			}
		}
	}

	/**
	 * Picks up a kind-11, kind-12 or kind-14 sprite under the hero's feet by putting it in state 1
	 * and stopping its push. Kind 11 also loses its daze. The method returns true only when
	 * something was taken.
	 */
	public final boolean activate() {
		if (containsPoint(this.game.hero.posX, this.game.hero.posY)) {
			switch (this.kind) {
			case 12:
				this.state = 1;
				this.pushSpeed = 0;
				return true;

			case 11:
				this.state = 1;
				this.dazeTimer = 0;
				this.pushSpeed = 0;
				return true;

			case 14:
				this.state = 1;
				this.pushSpeed = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * For kinds 31 to 34, with their 48x32 boxes, the dialog group is set to 1 to 4 while the
	 * hero's feet are inside. Kind 33 gives 3.
	 */
	public final void chooseDialogGroup() {
		if (this.kind < 31) {
			return;
		} else if (containsPoint(this.game.hero.posX, this.game.hero.posY)) {
			this.game.dialogGroup = this.kind - 30;
		}
	}

	/**
	 * Tests whether an actor box, centred on px with its bottom at py, overlaps this sprite's box.
	 * All comparisons are strict, so edges that only touch do not count. For example, a box
	 * spanning 32 to 48 and an actor spanning 20 to 32 give 32 > 32, which is false.
	 */
	private boolean overlaps(int px, int py, int actorW, int actorH) {
		if (px + actorW / 2 > this.x - this.boxWidth / 2
				&& px - actorW / 2 < this.x + this.boxWidth / 2
				&& py > this.y - this.boxHeight && py - actorH < this.y) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tests whether a point lies in the box from x-boxWidth/2 to x+boxWidth/2 and from y-boxHeight
	 * to y, edges included. For example, x 40 with width 16 accepts px from 32 to 48.
	 */
	public final boolean containsPoint(int px, int py) {
		if (px < this.x - this.boxWidth / 2
				|| px > this.x + this.boxWidth / 2
				|| py < this.y - this.boxHeight || py > this.y) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Kinds 1, 13, 17 and 18 are taken out of trapSprites, and kinds 12 and 6 out of
	 * middleSprites. For every other kind, calling this does nothing.
	 */
	protected final void remove() {
		if (this.kind== 1  || this.kind == 13 || this.kind == 17 || this.kind== 18) {
			this.game.trapSprites.removeElement(this);
		} else if (this.kind== 12 || this.kind == 6) {
			this.game.middleSprites.removeElement(this);
		}
	}

	private void reset() {
		if (this.kind != 11) {
			return;
		} else {
			this.x = this.startX;
			this.y = this.startY;
			this.dazeTimer = 0;
			this.pushSpeed = 0;
			this.state = 0;
			return;
		}
	}

	/**
	 * Dazes the sprite for 130 updates. Direction 2 pushes it 8 pixels left per update and
	 * direction 3 pushes it 8 pixels right. Any other direction keeps the current pushSpeed.
	 */
	public final void knockBack(int direction) {
		this.state = 2;
		this.dazeTimer = 130;
		switch (direction) {
		case 2:
			this.pushSpeed = -8;
			break;

		case 3:
			this.pushSpeed = 8;
			break;
		}
	}

	/**
	 * Reads the tile under the bottom centre. Listed tiles stop the sprite and snap y down to the
	 * top of that tile, so y 53 becomes 48. Tiles 11 to 14 also shift x by 2 per call: right when
	 * getTileType returns 0, left otherwise. Tile 15 sends kind 11 back to its start. Any other
	 * tile moves the sprite by pushSpeed and drops it by fallSpeed.
	 */
	private void stepOnTiles() {
		switch (this.game.stageView.getTileIndex(this.x, this.y)) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 22:
		case 31:
		case 32:
		case 33:
		case 34:
			this.drift = 0;
			this.y = this.y / 16 << 4;
			this.pushSpeed = 0;
			this.state = 0;
			break;

		case 11:
		case 12:
		case 13:
		case 14:
			if (this.game.stageView.getTileType(this.x, this.y) == 0) {
				this.drift = 2;
				this.x += 2;
			} else {
				this.drift = -2;
				this.x -= 2;
			}
			this.y = (this.y / 16) << 4;
			this.state = 0;
			this.pushSpeed = 0;
			break;

		case 15:
			this.drift = 0;
			if (this.kind == 11) {
				reset();
			} else {
				this.y = this.y / 16 << 4;
				this.pushSpeed = 0;
				this.state = 0;
			}
			break;

		default:
			this.drift = 0;
			this.x += this.pushSpeed;
			this.y += this.fallSpeed;
			break;
		}
	}

	/**
	 * Probes the left edge at the box top and one pixel above the bottom. Tile indices 1 to 7, 11
	 * to 15 and 31 to 34 block, but 22 does not.
	 */
	private void clampLeft() {
		int topTile = this.game.stageView.getTileIndex(this.x - this.boxWidth / 2,
				this.y - this.boxHeight);
		int bottomTile = this.game.stageView.getTileIndex(this.x - this.boxWidth / 2,
				this.y - 1);
		boolean topFree = true;
		boolean bottomFree = true;
		switch (topTile) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 31:
		case 32:
		case 33:
		case 34:
			topFree = false;
			break;
		}
		switch (bottomTile) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 31:
		case 32:
		case 33:
		case 34:
			bottomFree = false;
			break;
		}
		if (topFree == false || bottomFree == false) {
			if (x <= 8)
				x = 8;
			else{
				x = (this.x - this.boxWidth / 2) / 16 << 4;
				// When the left is blocked and x is above 8, x ends at x+boxWidth/2+16. For a
				// 16-wide box, x 100 becomes 116.
				x = this.x + this.boxWidth / 2 + 16;

			}
		}
		// x is never left below 8.
		if (x < 8)
			x = 8;
	}

	private void clampRight() {
		int topTile = this.game.stageView.getTileIndex(this.x + this.boxWidth / 2,
				this.y - this.boxHeight);
		int bottomTile = this.game.stageView.getTileIndex(this.x + this.boxWidth / 2,
				this.y - 1);
		boolean topFree = true;
		boolean bottomFree = true;
		switch (topTile) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 31:
		case 32:
		case 33:
		case 34:
			topFree = false;
			break;
		}
		switch (bottomTile) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 31:
		case 32:
		case 33:
		case 34:
			bottomFree = false;
			break;
		}
		if(topFree == false || bottomFree == false){
			x = (this.x + this.boxWidth / 2) / 16 << 4;
			// When the right is blocked, x ends at x-boxWidth/2. For a 16-wide box, x 100 becomes
			// 92. x is then capped at pixelWidth-8.
			x = this.x - this.boxWidth / 2;
		}
		if (x > this.game.stageView.pixelWidth - 8) {
			x = this.game.stageView.pixelWidth - 8;
			return;
		}
	}

	/**
	 * Reloads the image set for this sprite's kind.
	 */
	public final void init() {
		this.game.loadCellImages(this.kind);
	}

	private GameCanvas game;
	public int kind;
	/**
	 * Frame 0 is the normal image. Frame 1 is drawn in state 1, and for kind 6 in state 1.
	 */
	private Image frames[];
	private int startX;
	private int startY;
	/**
	 * Counts down while a kind-11 sprite is knocked back. paint shows it as a countdown, and
	 * reaching 0 resets the sprite.
	 */
	private int dazeTimer;
	private int x;
	protected int y;
	/**
	 * The hit box is centred on x and extends upward from y.
	 */
	private int boxWidth;
	private int boxHeight;
	/**
	 * 0 means idle. For kinds 11, 12 and 14, 1 means carried. knockBack sets 2. For kinds 8, 9 and
	 * 10, only 0 reacts.
	 */
	protected int state;
	private int timer;
	/**
	 * Horizontal step per update while falling through stepOnTiles. Its sign chooses clampLeft or
	 * clampRight.
	 */
	private int pushSpeed;
	/**
	 * Constant downward step of 8 pixels per update while falling.
	 */
	private int fallSpeed;
	public boolean chained;
	/**
	 * Set by stepOnTiles to -2, 0 or 2 pixels, according to the tile under the sprite.
	 */
	public int drift;
}
