/*
 * Models one stage actor (an enemy, trap or boss) held in the world's actors vector. The
 * constructor maps a sprite id to a kind, loads that kind's data and snaps the spawn point to the
 * 16-pixel tile grid. Each frame, update first runs per-kind movement, tile and wall checks and
 * actor-to-actor collision. It then runs a per-kind, per-state animation step that also moves the
 * actor, fires bullets or removes it. paint draws the current frame when on screen, and the
 * actors, bullets and middle-sprite vectors and the stage view are shared with the world.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import sprite.SpriteSheet;

public final class Actor {
	
	/**
	 * Owner of the shared vectors, stage view, hero and per-kind sprite sheets that this actor
	 * reads and changes.
	 */
	private GameCanvas world;

	/**
	 * 1 normal enemy, 2 trap, 3 turret, 4 bird, 5 monkey, 6 boss, as chosen by the constructor.
	 */
	public int kind;
	
	public int life;

	/**
	 * Taken from the world's sheet for the kind, so every actor of one kind holds the same sheet
	 * object; the turret gets none, which is why paint and init skip kind 3.
	 */
	private SpriteSheet sprite;

	private int frame;

	/**
	 * Horizontal centre: the box spans x - width/2 to x + width/2.
	 */
	protected int x;

	/**
	 * Bottom edge: the box spans y - height to y.
	 */
	protected int y;

	private int width;

	private int height;

	/**
	 * Codes as update uses them: 0 waiting, 1 walking, 2 firing, 3 destroyed, 4 following the
	 * hero, 5 knocked back, 6 falling, 7 hit; for direction, 2 is left and 3 is right.
	 */
	public int state;

	// 速度
	public int speed;

	// 方向
	public int direction;

	// 计数器
	private int counter = 0;

	// 相位
	private int phase = 0;

	// 被打飞时的速度
	private int velocityY = 0;

	// 重力
	private int gravity = 8;

	public boolean active = false;
	
	/**
	 * Set to +2 or -2 while standing on a slope tile and to 0 otherwise by the ground check.
	 */
	public int velocityX = 0;
	

	// 构造函数
	public Actor(GameCanvas world, int spriteId, int x, int y, int extra) {
		this.world = world;
		// The sprite id maps to kind 1..6. Any other id leaves kind 0, sprite null and
		// width/height 0, and paint would then fail on the null sprite.
		switch (spriteId) {
		case 26:
			// 普通怪
			kind = 1;
			state = 1;
			direction = 3;
			width = 16;
			height = 16;
			world.loadEnemyData(kind);
			sprite = world.enemyNormal;
			speed = 2;
			break;
		case 24:
			// 机关
			kind = 2;
			state = 0;
			// extra picks the trap's facing: 0 faces right, anything else faces left.
			if (extra == 0) {
				direction = 3;
			} else {
				direction = 2;
			}
			speed = 0;
			life = 99;
			world.loadEnemyData(kind);
			width = 16;
			height = 32;
			sprite = world.enemyFlower;
			break;
		case 4:
			// 机关炮塔
			kind = 3;
			state = 0;
			direction = 1;
			speed = 0;
			// The turret has no box and no sheet; it only fires bullets from its point.
			width = 0;
			height = 0;
			life = 99;
			break;
		case 25:
			// 鸟
			kind = 4;
			life = 99;
			world.loadEnemyData(kind);
			state = 1;
			direction = 3;
			width = 16;
			height = 16;
			sprite = world.enemyBird;
			speed = 4;
			break;
		case 22:
			//monkey
			kind = 5;
			life = 1;
			world.loadEnemyData(kind);
			state = 1;
			direction = 3;
			width = 16;
			height = 16;
			sprite = world.enemyMonkey;
			speed = 2;
			break;
		case 13:
			//BOSS
			kind = 6;
			life = 5;
			state = 0;
			direction = 1;
			speed = 0;
			width = 48;
			height = 30;
			world.loadEnemyData(kind);
			sprite = world.enemyBoss;
			
		}

		// 坐标
		int x2;
		// Rounds x to the nearest tile boundary and adds 8 to centre it: x = 37 gives 32 + 8 = 40,
		// x = 45 gives 48 + 8 = 56.
		if (x % 16 < 8) {
			x2 = x / 16 << 4;
		} else {
			x2 = (x / 16 << 4) + 16;
		}
		this.x = x2 + 8;
		// Puts the bottom edge on the tile boundary after y: y = 20 gives 36 / 16 = 2, so 32.
		this.y = (y + 16) / 16 << 4;
	}

	// 初始化函数
	public final void init() {
		if (kind == 3) {
			return;
		}
		world.loadEnemyData(kind);
	}

	// 被打飞
	public final void knockback(int direction) {
		// In state 5, update adds velocityY to x and gravity to y, so this value is the sideways
		// knock-back step: -8 for left, 8 for right.
		state = 5;
		this.direction = direction;
		switch (direction) {
		case 2:
			velocityY = -8;
			break;
		case 3:
			velocityY = 8;
			break;
		default:
		}
	}

	/**
	 * 每帧更新
	 */
	public final void update() {
		// The label lets the bird branch leave this block early, skipping the actor check but
		// still running the animation step below.
		movement: if (state == 3 || state == 4) {
			// 状态3、4时不做移动修正和碰撞检测
		} else {
			// 行动
			switch (kind) {
			case 1:
				// normal mode
			case 5:
				// monkey
				// 地表分割面
				int slope;
				// Solid tiles snap y to the top of the tile and land the actor (state 1). Tiles
				// 11..14 are slopes that also push x by 2 toward the side given by getTileType. Any
				// other tile starts falling (state 6) unless the actor is being knocked back.
				switch (world.stageView.getTileIndex(x, y)) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 15:
				case 22:
				case 31:
				case 32:
				case 33:
				case 34:
					// Clearing velocityY here ends a knock-back once solid ground is met.
					velocityX = 0;
					// Floors y to the top of its tile, e.g. 37 becomes 32.
					y = y / 16 << 4;
					state = 1;
					velocityY = 0;
					break;
				case 11:
				case 12:
				case 13:
				case 14:
					slope = world.stageView.getTileType(x, y);
					if (slope == 0) {
						velocityX = 2;
						x += 2;
					} else {
						velocityX = -2;
						x -= 2;
					}
					y = y / 16 << 4;
					state = 1;
					velocityY = 0;
					break;
				default:
					velocityX = 0;
					// A knocked-back actor keeps state 5 while airborne.
					if(state != 5)
					{
						state = 6;
					}
				}

				// 壁面分割线
				if (velocityY >= 0
						&& (state != 1 || direction != 2)) {
					// The right side is tested only for a rightward knock-back or a walker facing
					// right, so a falling actor with no knock-back checks neither side.
					if (velocityY > 0 || (state == 1 && direction == 3)) {
						// RIGHT WALL
						if (state != 1 || x + width / 2 < world.stageView.pixelWidth) {
							// 上部墙壁的状态
							int above = world.stageView.getTileIndex(x + width
									/ 2, y
									- height);
							// 下部墙壁的状态
							int below = world.stageView.getTileIndex(x + width
									/ 2, y - 1);
							// 上半部分的状态
							int f1;
							// Wall tiles are 1..7, 11..15 and 31..34; tile 22 counts as ground but
							// not as wall.
							switch (above) {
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
								f1 = 0;
								break;
							default:
								f1 = 1;
							}
							// 下半部分的状态
							int f2;
							switch (below) {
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
								f2 = 0;
								break;
							default:
								f2 = 1;
							}
							// 处理
							if (f1 == 0 || f2 == 0) {
								// A walker turns left; an airborne actor is pushed back so its
								// right edge sits on the wall tile's left boundary. For example,
								// width 16 and x 70 give edge 78, then 64, so x = 56.
								if (state == 1) {
									direction = 2;
								} else {
									// 位置修正
									x = ((x + width / 2) / 16 << 4)
											- width / 2;
								}
							}

							// 右边界
							if (x > world.stageView.pixelWidth - 9) {
								x = world.stageView.pixelWidth - 9;
							}
							if (x < world.stageView.pixelWidth - 8
									&& state == 1) {
								// Looks 8 pixels ahead at foot level, the row the ground check
								// reads; tile 0, 8..10 or 16..30 there turns the walker back.
								int tile = world.stageView.getTileIndex(x + 8, y);
								if (tile == 0 || (tile > 7 && tile < 11)
										|| (tile > 15 && tile < 31)) {
									direction = 2;
								}
							}
						} else {
							// A walker whose right edge has reached the stage width turns left.
							direction = 2;
						}
					}
				} else if (state != 1 || x - width / 2 > 0) {
					// 上部墙壁的状态
					int above = world.stageView.getTileIndex(x
							- width / 2, y
							- height);
					// 下部墙壁的状态
					int below = world.stageView.getTileIndex(x
							- width / 2, y - 1);
					// 上半部分的状态
					int f1;
					// Mirrors the right-side check using the tiles at the left edge x - width/2.
					switch (above) {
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
						f1 = 0;
						break;
					default:
						f1 = 1;
					}
					// 下半部分的状态
					int f2;
					switch (below) {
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
						f2 = 0;
						break;
					default:
						f2 = 1;
					}
					// 处理
					if (f1 == 0 || f2 == 0) {
						// A walker turns right; an airborne actor's left edge is moved to the next
						// tile boundary. For example, width 16 and x 70 give edge 62, then 48, so
						// x = 72 and the edge is 64.
						if (state == 1) {
							// RIGHT
							direction = 3;
						} else {
							// 位置修正
							if (x <= 8) {
								x = 8;
							} else {
								x = ((x - width / 2) / 16 << 4)
										+ width / 2 + 16;
							}
						}
					}
					// 左边界
					if (x < 8) {
						x = 8;
					}
					if (x > 8 && state == 1) {
						// Checks 9 pixels behind the centre using the same tile indices as the
						// right-side ledge test.
						int tile = world.stageView.getTileIndex(x - 9, y);
						if (tile == 0 || (tile > 7 && tile < 11)
								|| (tile > 15 && tile < 31)) {
							// RIGHT
							direction = 3;
						}
					}
				} else {
					direction = 3;
				}

				break;
			case 2:
				// 机关
			case 3:
				// 机关炮塔
				if (state == 0) {
					// counter starts at 0 and reaches 29 after 29 frames, so the 30th waiting
					// frame switches to state 2; the animation step later returns the actor to 0.
					if (counter != 29) {
						counter++;
					} else {
						// 状态改变
						state = 2;
						counter = 0;
					}
				}
				break;
			case 4:
				// 鸟
				// 发射子弹
				if (counter != 29) {
					counter++;
				} else {
					world.bullets.addElement(new Bullet(world, 2, x, y,
							1));
					counter = 0;
				}
				// 方向改变，转向的这一帧不做碰撞检测
				if (direction == 2) {
					// LEFT
					if (x - width / 2 <= 0) {
						// RIGHT
						direction = 3;
						break movement;
					}
				} else if (direction == 3) {
					// RIGHT
					if (x + width / 2 >= world.stageView.pixelWidth) {
						// LEFT
						direction = 2;
						break movement;
					}
				}
				break;
			case 6:
				// BOSS
				if (state == 0) {
					// After 100 waiting frames the boss attacks. phase advances 1, 2, 3, 0 and
					// wraps, so from 0 the first attack uses mode three and a sprite at x 168.
					if (counter != 99) {
						counter++;
					} else {
						// 状态改变
						state = 2;
						counter = 0;
						phase++;
						if (phase > 3) {
							phase = 0;
						}
						switch (phase) {
						case 0:
							world.applyModeOne();
							spawnSprite(24);
							break;
						case 1:
						case 3:
							world.applyModeThree();
							spawnSprite(168);
							break;
						case 2:
							world.applyModeTwo();
							spawnSprite(24);
							break;
						default:
						}
						// Each attack also drops eight kind-0 bullets at fixed points: six at y
						// 128 and two at y 224.
						world.bullets.addElement(new Bullet(world, 0, 24,
								128, 1));
						world.bullets.addElement(new Bullet(world, 0, 56,
								128, 1));
						world.bullets.addElement(new Bullet(world, 0, 88,
								128, 1));
						world.bullets.addElement(new Bullet(world, 0,
								152, 128, 1));
						world.bullets.addElement(new Bullet(world, 0,
								184, 128, 1));
						world.bullets.addElement(new Bullet(world, 0,
								216, 128, 1));
						world.bullets.addElement(new Bullet(world, 0,
								104, 224, 1));
						world.bullets.addElement(new Bullet(world, 0,
								136, 224, 1));
					}
				}
			}

			// 敌人之间的碰撞检测
			if (state == 1) {
				// remove() deletes from world.actors. A removal during
				// this loop would shift indices.
				for (int i = 0; i < world.actors.size(); i++) {
					Actor current = (Actor) world.actors.elementAt(i);
					if (current != this) {
						if (current.overlaps(x, y, width, height)) {
							// Touching a knocked-back actor destroys both; otherwise both turn,
							// and reverseDirection leaves any actor not in state 1 unchanged.
							if (current.state == 5||state==5) {
								this.state = 3;
								current.state = 3;
							} else {
								current.reverseDirection();
								this.reverseDirection();
							}
						}
					}
				}
			}
		}

		// 始终执行动画
		switch (kind) {
		// Runs after the wall checks, so a walker's turn takes effect before it moves by speed
		// this frame.
		case 1:
			// 普通怪
			switch (state) {
			case 1:
				if (direction == 2) {
					frame = 0;
					x -= speed;
				} else if (direction == 3) {
					frame = 4;
					x += speed;
				}
				sprite.playAnimation(frame, -1);
				break;
			case 3:
				// 摧毁
				frame = 3;
				sprite.playAnimation(frame, 1);
				if (sprite.isStopped(frame)) {
					remove();
				}
				break;
			case 4:
				// 跟随主角
				direction = world.hero.facing;
				// Carried 24 pixels above the hero's position, facing as the hero faces.
				x = world.hero.posX;
				y = world.hero.posY - 24;
				velocityY = 0;
				if (direction == 2) {
					frame = 1;
				} else if (direction == 3) {
					frame = 5;
				}
				sprite.playAnimation(frame, -1);
				break;
			case 5:
				// 被打飞
				frame = 2;
				if (direction == 2) {
					// Recomputed from direction every frame, so the actor moves 8 pixels sideways
					// and gravity pixels down per frame until the ground check lands it.
					velocityY = -8;
				} else if (direction == 3) {
					velocityY = 8;
				}
				x = x + velocityY;
				y += gravity;
				sprite.playAnimation(frame, -1);
				break;
			case 6:
				// 落下
				if (direction == 2) {
					frame = 0;
				} else if (direction == 3) {
					frame = 4;
				}
				y += gravity;
				sprite.playAnimation(frame, -1);
			}
			break;
		case 2:
			// 机关
			switch (state) {
			case 0:
				if (direction == 2) {
					frame = 0;
				} else if (direction == 3) {
					frame = 1;
				}
				sprite.playAnimation(frame, -1);
				break;
			case 2:
				// 发弹
				if (direction == 2) {
					frame = 2;
				} else if (direction == 3) {
					frame = 3;
				}
				sprite.playAnimation(frame, 1);
				if (sprite.isStopped(frame)) {
					// The bullet appears 20 pixels above the base once isStopped reports the
					// firing animation done, and then the trap waits again.
					world.bullets.addElement(new Bullet(world, 1, x,
							y - 20, direction));
					state = 0;
				}
			}
			break;
		case 3:
			// 机关炮塔
			switch (state) {
			case 2:
				// 发射炮弹
				world.bullets.addElement(new Bullet(world, 0, x, y,
						direction));
				// 状态改变
				state = 0;
			}
			break;
		case 4:
			// 鸟
			switch (state) {
			case 1:
				if (direction == 2) {
					frame = 0;
					x -= speed;
				} else if (direction == 3) {
					frame = 1;
					x += speed;
				}
				sprite.playAnimation(frame, -1);
				break;
			case 3:
				// 摧毁
				remove();
			}

			break;
		case 5:
			//猴子
			switch (state) {
			case 1:
				if (direction == 2) {
					frame = 0;
					x -= speed;
				} else if (direction == 3) {
					frame = 1;
					x += speed;
				}
				sprite.playAnimation(frame, -1);
				break;
			case 3:
				// 摧毁
				remove();
				break;
			case 6://落下
				if (direction == 2) {
					frame = 0;
				} else if (direction == 3) {
					frame = 1;
				}
				y += gravity;
				sprite.playAnimation(frame, -1);
				break;
			}
			break;
		case 6:
			// BOSS
			switch (state) {
			case 0:
				// 待机
				frame = 0;
				sprite.playAnimation(frame, -1);
				break;
			case 2:
				frame = 1;
				sprite.playAnimation(frame, 1);
				if (sprite.isStopped(frame)) {
					state = 0;
				}
				break;
			case 3:
				// 死亡
				frame = 3;
				sprite.playAnimation(frame, 1);
				if (sprite.isStopped(frame)) {
					// The stage counter advances before completeStage is called, and the boss
					// removes itself last.
					world.stage++;
					world.completeStage();
					remove();
				}
				break;
			case 7:
				// 击中
				frame = 2;
				sprite.playAnimation(frame, 1);
				if (sprite.isStopped(frame)) {
					state = 0;
				}
				break;
			}
		}
	}

	// 绘制函数
	public final void paint(Graphics g) {
		if (kind == 3) {
			// 无实体
			return;
		}
		// Converts to screen space and culls against a 240 by 320 area using the actor's box.
		int screenX = x - world.stageView.offsetX;
		int screenY = y - world.stageView.offsetY;
		// 在绘制区域内则显示
		if (screenY >= 0 && screenY - height <= 320) {
			if (screenX - width / 2 <= 240 && screenX + width / 2 >= 0) {
				sprite.drawAnimation(frame, g, screenX, screenY);
			}
		}
	}

	// 碰撞检测函数
	public final boolean overlaps(int tx, int ty, int tw, int th) {
		// The bounds are strict, so boxes that only touch do not overlap. For example, x 40 with
		// width 16 spans 32..48, and a box at tx 56 with width 16 starts at 48, which fails 48 <
		// 48.
		if ((tx + tw / 2 > x - width / 2)
				&& (tx - tw / 2 < x + width / 2)
				&& (ty > y - height) && ((ty - th) < y)) {
			return true;
		}
		return false;
	}

	// 进入检测函数
	public final boolean isNear(int px, int py) {
		// Point test with 2 pixels of horizontal slack and inclusive edges.
		if ((px + 2 >= x - width / 2) && (px - 2 <= x + width / 2)
				&& (py >= y - height) && (py <= y)) {
			return true;
		}
		return false;
	}

	// 头部撞击检测函数
	public final boolean isHeadHit(int px, int py) {
		if (kind != 5) {
			return false;
		}
		// Only monkeys report head hits, for points within the box's width and 16 to 27 pixels
		// below y.
		if ((px >= x - width / 2) && (px <= x + width / 2)
				&& (py >= y + 16) && (py <= y + 27)) {
			return true;
		}
		return false;
	}
	
	//反转方向
	public final void reverseDirection()
	{
		if(state != 1)
		{
			return;
		}
		if(this.direction == 2)
		{
			this.direction = 3;
		}
		else
		{
			this.direction = 2;
		}
	}

	// 破坏函数
	private void remove() {
		world.actors.removeElement(this);
	}

	// 精灵出现函数
	private void spawnSprite(int x) {
		// Replaces the first kind-12 sprite in state 0 with a kind-23 sprite at (x, 176) and
		// stops; if the list is not empty and nothing matches, nothing is added.
		for (int i = 0; i < world.middleSprites.size(); i++) {
			Sprite current = (Sprite) world.middleSprites
					.elementAt(i);
			if (current.kind == 12 && current.state == 0) {
				current.remove();
				world.middleSprites.addElement(new Sprite(world, 23, x,
						176));
				break;
			}
		}
		// An empty list gets the kind-23 sprite directly.
		if (world.middleSprites.size() == 0) {
			world.middleSprites.addElement(new Sprite(world, 23, x, 176));
		}
	}
}
