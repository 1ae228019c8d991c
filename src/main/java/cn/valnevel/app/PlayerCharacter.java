/*
 * Runs the player character of a tile-based platform game. The canvas calls the input methods,
 * which set motion fields, and update runs once per tick to turn those fields into movement,
 * animation, camera scrolling and collision. Behaviour rests on two integers: mode (ground 0, mode
 * 1, climbing 3, hanging 4) and state (idle, walk, jump, crouch, forced hop, fall, mode switch,
 * grab, drop, death, intro). moveDown, tryJump, moveLeft and moveRight return early unless ready
 * is true, and the idle branches of update set ready again. Positions are world pixels, with posX
 * at the horizontal centre and posY at the feet, and tiles are read through game.stageView.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import sprite.SpriteSheet;

//主角
public final class PlayerCharacter {
    /**
     * Owning canvas. Its stageView supplies tile lookups, stage pixel size and the scroll offsets
     * this class writes, and its lists hold the middle, trap and bullet sprites and the actors the
     * character interacts with.
     */
    private GameCanvas game;
    private SpriteSheet animSet; //动画集
    protected int posX; //位置
    protected int posY;
    protected int width; //宽高
    protected int height;
    /**
     * Number of the animation in animSet that update plays and paint draws; update picks it from
     * mode, state, facing, holding and guarding.
     */
    private int frame;        // 当前动画编号
    /**
     * Cleared when an action starts and set again by the idle branch of each mode, so input that
     * needs it waits until the current action has finished.
     */
    public boolean ready = true;     // 可以接受输入？
    /**
     * Values used here: 0 idle, 1 walk, 2 jump, 3 crouch, 4 forced hop, 5 fall, 6 switch to mode
     * 1, 7 grab, 8 drop, 9 death, 100 intro.
     */
    protected int state;  // 主角当前状态
    /**
     * The landing code sets at most one of onActor and onSprite at a time, and update uses them to
     * carry the character along with the platform it stands on.
     */
    private boolean onActor = false; // 站在 Actor 平台上？
    private boolean onSprite = false; // 站在精灵平台上？
    private int speedX = 0; // X轴速度
    private int speedY = 0; // Y轴速度
    /**
     * Ticks spent in the current arc. update compares it with 2, 3 or 4 to turn rising into
     * falling, and resets it on landing or when an arc ends.
     */
    private int stepCount = 0; // 帧数累积
    /**
     * Becomes true once an arc passes its turning point. The landing, hanging and trap checks
     * accept a jump or forced hop only while it is true.
     */
    private boolean descending = false; // 已进入下降阶段？
    public int lives; //生命数
    /**
     * 0 up and 1 down while climbing, 2 left and 3 right otherwise; it picks the animation frames
     * and the direction of walking and knock-back.
     */
    public int facing; //面向
    public int mode; //模式
    /**
     * Set when the grab in state 7 succeeds and cleared at the end of the drop in state 8; it
     * blocks guarding, climbing up and moveDown.
     */
    private boolean holding = false; // 正持有物体？
    public boolean guarding = false; // 防守？
    /**
     * Frame of the looping walk, fall or guard animation, copied after each of those plays; it
     * starts at 99 before any has played.
     */
    public int frameIndex = 99; // 当前动画的帧号
    /**
     * 0, or 2 or 3 when tiles 11-14 under the feet pushed the character left or right this tick; a
     * non-zero value makes the wall check run even without other movement.
     */
    private int pushDir = 0; // 推方向

    //构造
    public PlayerCharacter(GameCanvas parent) {
        game = parent;
        // Loads the character's animations from the role.bin resource. The collision box is 15
        // wide and 24 tall, and the character starts with 3 lives.
        animSet = new SpriteSheet("/role.bin");
        width  = 15;
        height = 24;
        lives = 3;
    }

    //重置
    public final void reset(int level) {
        // Level 0 places the character on the ground near the left edge. Other levels keep the
        // position left from before and only start the intro, state 100, which update plays before
        // it accepts anything else.
        if (level == 0) {
            posX  = 48;                          // 居中偏左
            posY = game.stageView.pixelHeight - 16; // 底部地面上方
            state = 0;          // 待命状态
        } else {
            // 先播放出场动画
            state = 100;
        }
        // The camera is put so that the character is 64 px from the view's left edge and is then
        // clamped to the stage. Example: posX 48 gives -16, which is clamped to 0.
        game.stageView.offsetX = posX - 64;  // 镜头跟随角色
        if (game.stageView.offsetX < 0) {
            game.stageView.offsetX = 0;      // 不能滚过左边界
        }
        if (game.stageView.offsetX > game.stageView.pixelWidth - 240) {
            game.stageView.offsetX = game.stageView.pixelWidth - 240; // 不能滚过右边界
        }
        // Clears every motion, carry and action flag so that nothing from the previous life or
        // level carries into the new one.
        frame       = 0;
        facing      = 2;
        mode      = 0;   // 地面模式
        ready   = true;  // 可以输入
        onActor = false;
        onSprite = false;
        descending  = false;
        holding  = false;
        guarding   = false;
        pushDir = 0;
        speedX = 0;
        speedY = 0;
        stepCount = 0;
    }

    // 执行渲染
    public final void paint(Graphics g) {
        // 在屏幕坐标绘制角色
        int screenX = posX - game.stageView.offsetX;
        // World-to-screen conversion by subtracting the camera offsets that update maintains.
        int screenY = posY - game.stageView.offsetY;
        animSet.drawAnimation(frame, g, screenX, screenY);
    }

    // 向下的动作：下攀，或进入/解除状态3
    public final void moveDown() {
        // Ignored during an action, while holding or while guarding.
        if ( !ready || holding || guarding) {
            return;
        }
        // 脚下 tile > 30 -> 切换到上下移动模式并向下
        int footTile = game.stageView.getTileIndex(posX, posY);
        if (footTile > 30) {
            mode  = 3; // 上下移动模式
            state = 1; // 移动
            facing   = 1; // 向下
            // 居中到格子内
            posX = (posX / 16 << 4) + 8;
            // Sets bit 0x40000000 of game.keyFlags; tryJump sets 0x80000000 when it starts
            // climbing up instead.
            game.keyFlags |= 0x40000000; // 设置按键标志
            return;
        }
        // In ground mode, moveDown toggles crouching: the first call enters state 3 and the next
        // one tries to leave it.
        if (mode == 0) {
            if (state == 3) {
                // Checks the tile just above the crouched head (height is 16 while crouching). If
                // it is 1 to 3, standing up is blocked and the crouch stays.
                int ceilTile = game.stageView.getTileIndex(posX, posY - height - 1);
                if (ceilTile > 0 && ceilTile < 4) {
                    ready = true; // 头顶有墙，保持状态3
                    return;
                }
                // Leaving the crouch starts the state 6 hop of 4 px per tick, which ends in mode
                // 1. flowStep moving from 5 to 10 lets a later mode-1 jump in tryJump move it on
                // to 99.
                state  = 6; // 切换到模式1的动画
                speedY = -4;
                if (game.flowStep == 5) {
                    game.flowStep = 10;
                }
            } else {
                state = 3;
            }
        }
    }

    //更新中层精灵
    public final void chooseDialogGroup() {
        // Forwards chooseDialogGroup to each middle-layer sprite in list order and keeps no state
        // of its own.
        Sprite sprite;
        int u;
        for (u = 0; u < game.middleSprites.size(); ++u) {
            sprite = (Sprite) game.middleSprites.elementAt(u);
            sprite.chooseDialogGroup();
        }
    }

    //开始防守
    public final boolean beginGuard() {
        // Guarding starts only in ground mode with empty hands. The result tells the caller
        // whether it started, and while guarding the movement methods and moveDown ignore input.
        if (holding || guarding || mode != 0) {
            return false;
        }
        guarding = true;
        return true;
    }

    //释放动作
    public final void releaseAction() {
        Sprite sprite;
        Actor actor;
        int u;
        // Throw: the first kind 11 or 12 middle sprite in state 1 and the first actor in state 4
        // (the state a grab in update gives an actor) are each knocked back toward facing. After
        // that the drop animation of state 8 plays, and holding is cleared only when it ends.
        if (holding) {
            for (u = 0; u < game.middleSprites.size(); ++u) {
                sprite = (Sprite) game.middleSprites.elementAt(u);
                if (sprite.kind == 11 || sprite.kind == 12) {
                    if (sprite.state == 1) {
                        sprite.knockBack(facing);
                        break; //一个就好
                    }
                }
            }
            for (u = 0; u < game.actors.size(); ++u) {
                actor = (Actor) game.actors.elementAt(u);
                if (actor.state == 4) {
                    actor.knockback(facing);
                    break;
                }
            }
            ready = false;
            state    = 8;
            // The current animation is stopped so that the one-shot animations that follow start
            // from their first frame and can report that they have stopped.
            animSet.getAnimation(frame).playing = false;
            return;
        }

        // Ending a guard removes each middle sprite whose state is not 0. The ground-mode death
        // branch of update does the same when the character dies while guarding.
        if (guarding) {
            guarding = false;
            //移除所有状态非0的中层精灵
            for (u = 0; u < game.middleSprites.size(); ++u) {
                sprite = (Sprite) game.middleSprites.elementAt(u);
                if (sprite.state != 0) {
                    sprite.remove();
                }
            }
            return;
        }
        // With nothing held or guarded, a ready, standing ground-mode character starts a grab,
        // state 7. update tries to pick something up when its animation ends.
        if (ready && mode == 0 && state != 3) {
            ready = false;
            state  = 7;
        }
    }

    //尝试跳跃
    public final void tryJump() {
        // Crouching, guarding or a running action blocks both jumping and climbing.
        if ( !ready || guarding || state == 3) {
            return;
        }
        // 头顶 tile 18-21 -> 切换到上下移动模式并向上
        int aboveTile = game.stageView.getTileIndex(posX, posY - height);
        if (aboveTile > 17 && aboveTile < 22 && !holding) {
            mode  = 3; // 上下移动模式
            state = 1; // 移动
            facing   = 0; // 向上
            // 居中到格子内
            posX = (posX / 16 << 4) + 8;
            game.keyFlags |= 0x80000000;
            return;
        }
        ready = false;
        descending = false;
        // A ground jump rises 10 px per tick for two ticks. A mode-1 jump rises 16 px per tick for
        // three ticks, as the state 2 branches of update show.
        switch (mode) {
            case 0:
              speedX = 0;
              speedY   = -10;
              state     = 2; // 跳跃动画
              break;
            case 1:
              speedX = 0;
              speedY   = -16;
              state     = 2;
              // Paired with moveDown: a mode-1 jump while flowStep is 10 moves it to 99 and counts
              // one event.
              if (game.flowStep == 10) {
                  game.flowStep = 99;
                  game.eventCount++;
              }
              break;
        }
        // These are the jump animations for both modes and both directions. They are stopped
        // so each jump plays its one-shot animation from the start and isStopped can end it.
        animSet.getAnimation(2).playing  = false;
        animSet.getAnimation(5).playing   = false;
        animSet.getAnimation(12).playing = false;
        animSet.getAnimation(15).playing = false;
    }

    //强制跳跃
    public final void forceJump() {
        // Unconditional. It forces ground mode and state 4, which update runs as four ticks rising
        // 16 px and four ticks falling 16 px; ready stays false until idle returns.
        ready    = false;
        descending = false;
        mode  = 0;
        speedX   = 0;
        speedY     = -16;
        stepCount   = 0;
        state       = 4;
    }

    //向左移动
    public final void moveLeft() {
        if ( !ready || guarding || state == 3) {
            return;
        }
        ready    = false;
        descending = false;
        facing      = 2;
        // In ground mode, a sideways hop: for two ticks the character moves 8 px left and 8 px up,
        // then it falls 8 px per tick, still moving left, until it lands or the animation stops.
        // Mode 1 uses the higher 16 px rise.
        switch (mode) {
            case 0:
              speedX = -8;
              speedY   = -8;
              state     = 2;
              break;
            case 1:
              speedX = -8;
              speedY   = -16;
              state     = 2;
              break;
            case 3:
            case 4:
              // 上下移动模式 + 左/右 -> 向侧方跳回地面模式
              mode  = 0;
              speedX = -8;
              speedY   = -16;
              state     = 2; // 跳跃动画
              break;
        }
        // The same four jump animations are stopped as in tryJump, so whichever one update picks
        // starts from its first frame.
        animSet.getAnimation(2).playing  = false;
        animSet.getAnimation(5).playing   = false;
        animSet.getAnimation(12).playing = false;
        animSet.getAnimation(15).playing = false;
    }

    //向右移动
    public final void moveRight() {
        if ( !ready || guarding || state == 3) {
            return;
        }
        ready    = false;
        descending = false;
        facing      = 3;
        // Mirror of moveLeft with facing 3 and a positive horizontal speed.
        switch (mode) {
            case 0:
              speedX  = 8;
              speedY   = -8;
              state     = 2; // 跳跃动画
              break;
            case 1:
              speedX = 8;
              speedY   = -16;
              state     = 2; // 跳跃动画
              break;
            case 3:
            case 4:
              // 上下移动模式 + 左/右 -> 向侧方跳回地面模式
              mode  = 0;
              speedX = 8;
              speedY   = -16;
              state     = 2; // 跳跃动画
              break;
        }
        animSet.getAnimation(2).playing  = false;
        animSet.getAnimation(5).playing   = false;
        animSet.getAnimation(12).playing = false;
        animSet.getAnimation(15).playing = false;
    }

    //更新  
    public final void update() {
        // Steps per tick, in order: intro, key-driven facing, body height, platform carry, the
        // mode and state branch, horizontal clamp and camera, ceiling and hang checks, support or
        // landing, wall push-back, then bullet and actor hits. Each later step corrects the
        // position that earlier steps produced in the same tick.
        int i1;
        // 出场动画
        if (state == 100) {
            // The intro plays animation 26 once and returns before anything else, so input,
            // gravity and collisions wait until it stops and state becomes 0.
            frame = 26;
            animSet.playAnimation(frame, 1);
            if (animSet.isStopped(frame)) {
                state = 0;
            }
            return;
        }
        // 状态 1 -> 0
        if (state == 1) {
            // Walking lasts only one tick unless a key keeps it going: state 1 falls back to 0
            // here, and the key checks below set it again while a key is held.
            state = 0;
        }
        // 方向键更新面向方向
        // 模式0-2: 左=2，右=3
        // 模式3,4: 上=0，下=1
        if (ready && state != 9 && state != 3) {
            // If both keys of a pair are held, the second check wins, so the character walks right
            // (facing 3) or down (facing 1).
            switch (mode) {
                case 0:
                case 1:
                case 2:
                  if (game.isKeyHeld(-3)) {
                      facing = 2;
                      state = 1; // 行走动画
                  }
                  if (game.isKeyHeld(-4)) {
                      facing = 3;
                      state = 1; // 行走动画
                  }
                  break;
                case 3:
                case 4:
                  if (game.isKeyHeld(-1)) {
                      facing = 0;
                      state = 1; // 行走动画
                  }
                  if (game.isKeyHeld(-2)) {
                      facing = 1;
                      state = 1; // 行走动画
                  }
                  break;
            }
        }

        if (state == 3) {
            // Crouching shortens the body to 16, which moves the head point used by the ceiling,
            // hang and wall checks and by the bullet box.
            height = 16; // 状态3时碰撞高度变矮
        } else {
            height = 24;
        }

        // 随所站的平台一起移动
        if (onSprite) {
            Sprite platform;
            int i0;
            for (i0 = 0; i0 < game.middleSprites.size(); ++i0) {
                platform = (Sprite) game.middleSprites.elementAt(i0);
                if (platform.chained && platform.kind == 12) {
                    posX += platform.drift;
                }
            }
        } else if (onActor) {
            Actor actor;
            for (i1 = 0; i1 < game.actors.size(); ++i1) {
                actor = (Actor) game.actors.elementAt(i1);
                if (actor.kind == 1 || actor.kind == 5) {
                    if (actor.active) {
                        if (actor.direction == 2) {
                            posX += actor.velocityX - actor.speed;
                        } else {
                            posX += actor.velocityX + actor.speed;
                        }
                    }
                }
            }
        }
        switch (mode) {
            case 0:    // ── 地面模式 ──
              switch (state) {
                  case 0:
                    // 静止/待机
                    ready = true;
                    switch (facing) {
                        case 2:
                          if (holding) {
                              frame = 18;
                          } else {
                              frame = 0;
                          }
                          // Guarding overrides the plain and holding frames. Only the guard loop
                          // is advanced here; frames 0, 3, 18 and 20 are only selected.
                          if (guarding) {
                              frame = 27;
                              animSet.playAnimation(frame, -1);
                              // frameIndex records the frame shown by the current looping
                              // animation.
                              frameIndex = animSet.getAnimation(frame).frameIndex;
                          }
                          break;
                        case 3:
                          if (holding) {
                              frame = 20;
                          } else {
                              frame = 3;
                          }
                          if (guarding) {
                              frame = 28;
                              animSet.playAnimation(frame, -1);
                              frameIndex = animSet.getAnimation(frame).frameIndex;
                          }
                          break;
                    }
                    break;
                  case 1:
                    // 行走
                    switch (facing) {
                        case 2:
                          if (holding) {
                              frame = 19;
                          } else {
                              frame = 1;
                          }
                          // Walking moves 4 px per tick toward facing; the wall and support checks
                          // later in the tick correct the result.
                          posX -= 4;
                          if (guarding) {
                              frame = 27;
                          }
                          break;
                        case 3:
                          if (holding) {
                              frame = 21;
                          } else {
                              frame = 4;
                          }
                          posX += 4;
                          if (guarding) {
                              frame = 28;
                          }
                          break;
                    }
                    animSet.playAnimation(frame, -1);
                    frameIndex = animSet.getAnimation(frame).frameIndex;
                    break;
                  case 2:
                    // 跳跃
                    switch (facing) {
                        case 2:
                          frame = 2;
                          break;
                        case 3:
                          frame = 5;
                          break;
                    }
                    // The jump animation plays once, and its end also ends the jump, back to idle,
                    // even in mid-air. Landing can end the jump earlier once it is descending.
                    animSet.playAnimation(frame, 1);
                    if (animSet.isStopped(frame)) {
                        stepCount  = 0;
                        state    = 0;
                        break;
                    }
                    // speedX/speedY 由 tryJump/moveLeft/moveRight 设置
                    // 上升期(stepCount<2)：Y向上
                    // 下降期(stepCount>=2)：Y向下，复用同一speedY值
                    if (stepCount < 2) {
                        posY += speedY;
                    } else {
                        posY -= speedY;
                    }
                    posX += speedX;
                    ++stepCount;
                    if (stepCount < 2) {
                        descending = false; // 上升期
                    } else {
                        descending = true;  // 下降期
                    }
                    break;
                  case 3:
                    // 状态3(矮身)
                    switch (facing) {
                        case 2:
                          frame = 6;
                          break;
                        case 3:
                          frame = 7;
                          break;
                    }
                    // The crouch loop leaves the position unchanged, and the crouch lasts until
                    // moveDown ends it.
                    animSet.playAnimation(frame, -1);
                    break;
                  case 4:
                    // 被弹起(forceJump)
                    switch (facing) {
                        case 2:
                          if (holding) {
                              frame = 18;
                          } else {
                              frame = 0;
                          }
                          if (guarding) {
                              frame = 27;
                          }
                          break;
                        case 3:
                          if (holding) {
                              frame = 20;
                          } else {
                              frame = 3;
                          }
                          if (guarding) {
                              frame = 28;
                          }
                          break;
                    }
                    // The forced hop shows looping standing frames. With speedY -16, stepCount 0
                    // to 3 rise 16 px per tick and 4 to 7 fall 16 px, for a net change of 0, and
                    // at 8 the hop ends unless landing has ended it earlier.
                    animSet.playAnimation(frame, -1);
                    if (stepCount > 7) {
                        stepCount  = 0;
                        state    = 0;
                        break;
                    }
                    if (stepCount < 4) {
                        posY += speedY;
                    } else {
                        posY -= speedY;
                    }
                    posX += speedX;
                    ++stepCount;
                    if (stepCount < 4) {
                        descending = false; // 上升期
                    } else {
                        descending = true;  // 下降期
                    }
                    break;
                  case 5:
                    // 下落
                    switch (facing) {
                        case 2:
                          if (holding) {
                              frame = 18;
                          } else {
                              frame = 0;
                          }
                          if (guarding) {
                              frame = 27;
                          }
                          break;
                        case 3:
                          if (holding) {
                              frame = 20;
                          } else {
                              frame = 3;
                          }
                          if (guarding) {
                              frame = 28;
                          }
                          break;
                    }
                    // Falling drops 8 px per tick until the landing code below sets state 0.
                    posY += 8;
                    animSet.playAnimation(frame, -1);
                    frameIndex = animSet.getAnimation(frame).frameIndex;
                    break;
                  case 6:
                    // 切换到模式1
                    switch (facing) {
                        case 2:
                          frame = 8;
                          break;
                        case 3:
                          frame = 9;
                          break;
                    }
                    // With speedY -4 from moveDown, the character rises 4 px for two ticks and
                    // then drops 4 px per tick. The landing checks ignore state 6, so only the end
                    // of the animation finishes it and switches to mode 1.
                    animSet.playAnimation(frame, 1);
                    if (animSet.isStopped(frame)) {
                        stepCount  = 0;
                        mode = 1;
                        state   = 0;
                        break;
                    }
                    if (stepCount < 2) {
                        posY += speedY;
                    } else {
                        posY -= speedY;
                    }
                    ++stepCount;
                    if (stepCount < 2) {
                        descending = false; // 上升期
                    } else {
                        descending = true;  // 下降期
                    }
                    break;
                  case 7:
                    // 攻击
                    switch (facing) {
                        case 2:
                          frame = 22;
                          break;
                        case 3:
                          frame = 23;
                          break;
                    }
                    // 动画结束后尝试抓取中层精灵，其次是 Actor
                    animSet.playAnimation(frame, 1);
                    if (animSet.isStopped(frame)) {
                        boolean grabbed = false;
                        Sprite sprite;
                        for (i1 = 0; i1 < game.middleSprites.size(); ++i1) {
                            sprite = (Sprite) game.middleSprites.elementAt(i1);
                            if (sprite.activate()) {
                                grabbed = true;
                                break;
                            }
                        }
                        if (grabbed) {
                            holding = true;
                            state    = 0;
                            break;
                        }
                        Actor actor;
                        for (i1 = 0; i1 < game.actors.size(); ++i1) {
                            actor = (Actor) game.actors.elementAt(i1);
                            if (actor.active) {
                                grabbed = true;
                                actor.state   = 4;
                                actor.active     = false;
                                break;
                            }
                        }
                        if (grabbed) {
                            holding = true;
                            state    = 0;
                            break;
                        }
                        holding = false;
                        state    = 0;
                    }
                    break;
                  case 8:
                    // 放下所持物体
                    switch (facing) {
                        case 2:
                          frame = 24;
                          break;
                        case 3:
                          frame = 25;
                          break;
                    }
                    // holding stays set while the drop plays, so the holding frames stay in use
                    // until the animation stops.
                    animSet.playAnimation(frame, 1);
                    if (animSet.isStopped(frame)) {
                        holding = false;
                        stepCount   = 0;
                        state    = 0;
                    }
                    break;
                  case 9:
                    // 阵亡
                    if (guarding) {
                        guarding = false;
                        Sprite sprite;
                        for (i1 = 0; i1 < game.middleSprites.size(); ++i1) {
                            sprite = (Sprite) game.middleSprites.elementAt(i1);
                            if (sprite.state != 0) {
                                sprite.remove();
                            }
                        }
                    }
                    ready = false;
                    frame        = 29;
                    animSet.playAnimation(frame, 1);
                    if (animSet.isStopped(frame)) {
                        game.loseLife();
                    }
                    return;
              }
              break;
            case 1:   // ── 模式1 ──
              switch (state) {
                  case 0:
                    // 静止
                    ready = true;
                    switch (facing) {
                        case 2:
                          frame = 10;
                          break;
                        case 3:
                          frame = 13;
                          break;
                    }
                    break;
                  case 1:
                    // 行走
                    switch (facing) {
                        case 2:
                          frame = 11;
                          posX -= 4;
                          break;
                        case 3:
                          frame = 14;
                          posX += 4;
                          break;
                    }
                    animSet.playAnimation(frame, -1);
                    break;
                  case 2:
                    // 跳跃
                    switch (facing) {
                        case 2:
                          frame = 12;
                          break;
                        case 3:
                          frame = 15;
                          break;
                    }
                    animSet.playAnimation(frame, 1);
                    if (animSet.isStopped(frame)) {
                        stepCount  = 0;
                        mode    = 0;
                        state    = 0;
                        break;
                    }
                    // The mode-1 jump rises for three ticks: with speedY -16 from tryJump it
                    // climbs 48 px and then falls 16 px per tick. When the animation stops, the
                    // character returns to ground mode.
                    if (stepCount < 3) {
                        posY += speedY;
                    } else {
                        posY -= speedY;
                    }
                    posX += speedX;
                    ++stepCount;
                    if (stepCount < 3) {
                        descending = false; // 上升期
                    } else {
                        descending = true;  // 下降期
                    }
                    break;
                  case 5:
                    // 下落
                    switch (facing) {
                        case 2:
                          frame = 10;
                          break;
                        case 3:
                          frame = 13;
                          break;
                    }
                    posY += 8;
                    animSet.playAnimation(frame, -1);
                    break;
                  case 9:
                    // 阵亡
                    ready = false;
                    frame        = 29;
                    animSet.playAnimation(frame, 1);
                    if (animSet.isStopped(frame)) {
                        game.loseLife();
                    }
                    return;
              }
              break;
            // Climbing and hanging share this branch: idle shows frame 16, and moving goes 4 px
            // per tick up or down by facing while a key holds state 1.
            case 3:
            case 4:   // ── 上下移动模式 ──
              switch (state) {
                  case 0:
                    // 静止
                    ready = true;
                    frame        = 16;
                    break;
                  case 1:
                    // 上下移动
                    frame = 17;
                    switch (facing) {
                        case 0:
                          posY -= 4;
                          break;
                        case 1:
                          posY += 4;
                          break;
                    }
                    animSet.playAnimation(frame, -1);
                    break;
                  case 5:
                    // 下落
                    frame = 16;
                    posY += 8;
                    animSet.playAnimation(frame, -1);
                    break;
                  case 9:
                    // 阵亡
                    ready = false;
                    frame        = 29;
                    animSet.playAnimation(frame, 1);
                    if (animSet.isStopped(frame)) {
                        game.loseLife();
                    }
                    return;
              }
              break;
        }
        // 整体更新

        // 横轴向边界约束
        if (posX < 8) {
            posX = 8;
        }
        // 镜头左滚
        if (posX - game.stageView.offsetX < 80) {
            game.stageView.offsetX -= 4;
            if (game.stageView.offsetX < 0) {
                game.stageView.offsetX = 0;
            }
        }
        if (posX > game.stageView.pixelWidth - 8) {
            posX = game.stageView.pixelWidth - 8;
        }
        // 镜头右滚
        if (posX - game.stageView.offsetX > 160) {
            game.stageView.offsetX += 4;
            if (game.stageView.offsetX > game.stageView.pixelWidth - 240) {
                game.stageView.offsetX = game.stageView.pixelWidth - 240;
            }
        }
        // 镜头上滚
        if (posY - game.stageView.offsetY < 64) {
            game.stageView.offsetY -= 4;
            if (game.stageView.offsetY < 0) {
                game.stageView.offsetY = 0;
            }
        }
        // 镜头下滚
        if (posY - game.stageView.offsetY > 256) {
            game.stageView.offsetY += 4;
            if (game.stageView.offsetY > game.stageView.pixelHeight - 320) {
                game.stageView.offsetY = game.stageView.pixelHeight - 320;
            }
        }

        // 纵向边界约束
        // 天花板
        i1 = game.stageView.getTileIndex(posX, posY - height);
        if (i1 > 0 && i1 < 4) {
            posY = ((posY - height) / 16 << 4) + height + 16;
        }
        // 跳跃中头顶碰到 tile 17 或 kind 5 的 Actor -> 进入模式4
        if ((state == 2 || state == 4) && ( !guarding && !holding)) {
            switch (i1 = game.stageView.getTileIndex(posX, posY - height)) {
                case 17:
                  onActor = false;
                  onSprite = false;
                  if (state == 2 || state == 4) {
                      if (descending) {
                          stepCount = 0;
                          mode  = 4;
                          posX = (posX / 16 << 4) + 8;
                          state    = 0;
                          facing      = 0;
                          animSet.getAnimation(frame).playing = false;
                      }
                  }
                  break;
                default:
                  // Otherwise, each kind-5 actor has its active flag cleared, and the first one
                  // near the head point is set active again; the carry step at the top of update
                  // follows that flag.
                  boolean hanging = false;
                  int actorY = 0;
                  int actorX = 0;
                  Actor actor;
                  for (int i0 = 0; i0 < game.actors.size(); ++i0) {
                      actor = (Actor) game.actors.elementAt(i0);
                      if (actor.kind == 5) {
                          actor.active = false;
                          if (actor.isNear(posX, posY - height)) {
                              hanging = true;
                              actorY  = actor.y;
                              actorX  = actor.x;
                              actor.active = true;
                              break;
                          }
                      }
                  }
                  if (hanging) {
                      if (state == 2 || state == 4) {
                          if (descending) {
                              stepCount   = 0;
                              // Zeroing the speeds keeps a later sideways move or wall check from
                              // acting on the leftover jump speed.
                              speedX  = 0;
                              speedY    = 0;
                              mode  = 4;
                              posX = actorX;
                              // Places the feet one tile plus the body height below the actor's y,
                              // so the head rests just under it. It also marks onActor so the
                              // ride-along code at the top of update moves the character with it.
                              posY = actorY + 16 + height;
                              state    = 0;
                              facing      = 0;
                              animSet.getAnimation(frame).playing = false;
                              onActor = true;
                              onSprite = false;
                          }
                      }
                  }
                  break;
            }
        }

        // 模式4：向下时检查是否仍有支撑
        if (mode == 4) {
            switch (facing) {
                case 1:
                  if (onActor) {
                      boolean found = false;
                      Actor actor;
                      for (i1 = 0; i1 < game.actors.size(); ++i1) {
                          actor = (Actor) game.actors.elementAt(i1);
                          if (actor.kind == 5) {
                              actor.active = false;
                              if (actor.isNear(posX, posY - height)) {
                                  found = true;
                                  actor.active = true;
                                  break;
                              }
                          }
                      }
                      if (found == false) {
                          mode  = 0;
                          facing   = 2;
                          state     = 5;
                          animSet.getAnimation(frame).playing = false;
                          onActor = false;
                          onSprite = false;
                      }
                      break;
                  } else {
                      if ((i1 = game.stageView.getTileIndex(posX, posY - height + 16)) == 0) {
                          mode  = 0;
                          facing   = 2;
                          state     = 5;
                      }
                  }
                  break;
            }
        } else {
            // pushDir is recomputed each tick from the feet tile, and only outside mode 4.
            pushDir = 0;
            // 脚下碰撞检测
            landing:
            {
                switch (i1 = game.stageView.getTileIndex(posX, posY)) {
                    // 实心地面
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 22:
                      break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                      // On tiles 11-14, an idle character whose feet are between tile rows starts
                      // falling (for example posY 70 leaves 6). Otherwise it is pushed 2 px right
                      // when getTileType returns 0 and 2 px left otherwise, then handled as
                      // standing on solid ground.
                      if ((posY % 16 != 0) && state == 0) {
                          onActor = false;
                          onSprite = false;
                          state = 5;
                          break landing;
                      }
                      // 按 getTileType 向左或向右推移，然后按实心地面处理
                      if (game.stageView.getTileType(posX, posY) == 0) {
                          posX += 2;
                          pushDir = 3;
                      } else {
                          posX -= 2;
                          pushDir = 2;
                      }
                      break;
                    // Tiles 31-34: while climbing, an empty tile one pixel above the feet ends the
                    // climb standing in ground mode. Otherwise a descending or falling character
                    // lands here with its feet snapped to the tile row.
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                      onActor = false;
                      onSprite = false;
                      if (mode == 3) {
                          if (game.stageView.getTileIndex(posX, posY - 1) == 0) {
                              mode  = 0;
                              state    = 0;
                              facing      = 2;
                          } else if ((state == 2 && descending) || (state == 4 && descending) || state == 5) {
                              if (isHeadroomClear()) {
                                  animSet.getAnimation(frame).playing = false;
                                  stepCount  = 0;
                                  mode  = 0;
                                  posY = posY / 16 << 4; // 对齐到格子
                                  state    = 0;
                              }
                          }
                      } else {
                          if ((state == 2 && descending) || (state == 4 && descending) || state == 5) {
                              if (isHeadroomClear()) {
                                  animSet.getAnimation(frame).playing = false;
                                  stepCount  = 0;
                                  mode  = 0;
                                  posY = posY / 16 << 4; // 对齐到格子
                                  state    = 0;
                              }
                          }
                      }
                      break landing;
                    case 15:
                      // 陷阱；state 9 时下面的落地处理也不会触发
                      state = 9;
                      break landing;
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                      // While climbing, tiles 23-30 snap the feet to the tile row and the climb
                      // continues; in other modes these tiles fall through to default.
                      if (mode == 3) {
                          onActor = false;
                          onSprite = false;
                          posY = posY / 16 << 4;
                          break landing;
                      }
                      // 其他模式按 default 处理
                    default:
                      // No ground tile: sprite platforms are searched first and actor platforms
                      // second, each only when isHeadroomClear passes. If neither is found, the
                      // character starts falling. Example of the snap: a platform at y 200 puts
                      // the feet at posY 184.
                      boolean spriteFound = false;
                      int platformY = 0;
                      if (isHeadroomClear()) {
                          Sprite platform;
                          for (i1 = 0; i1 < game.middleSprites.size(); ++i1) {
                              platform = (Sprite) game.middleSprites.elementAt(i1);
                              if (platform.kind == 12 || platform.kind == 15) {
                                  // Clears the chained flag on each candidate platform sprite.
                                  // Only the first one under the feet keeps it, and the ride-along
                                  // code at the top of update only follows chained kind-12 sprites.
                                  platform.chained = false;
                                  if (!spriteFound && platform.containsPoint(posX, posY)) {
                                      spriteFound = true;
                                      // The feet are placed 16 pixels above the platform's y.
                                      platformY  = platform.y;
                                      platform.chained = true;
                                  }
                              }
                          }
                      }
                      if (spriteFound) {
                          // Only a descending arc or a fall lands and snaps to the platform;
                          // walking onto it only sets the carry flag. Other states leave the carry
                          // flags unchanged.
                          if ((state == 2 && descending) || (state == 4 && descending) || state == 5) {
                              animSet.getAnimation(frame).playing = false;
                              stepCount  = 0;
                              mode  = 0;
                              posY = platformY - 16;
                              state    = 0;
                              onActor = false;
                              onSprite = true;
                          } else if (state == 1) {
                              onActor = false;
                              onSprite = true;
                          }
                          break landing;
                      }
                      boolean actorFound = false;
                      Actor actor;
                      if (isHeadroomClear()) {
                          for (i1 = 0; i1 < game.actors.size(); ++i1) {
                              actor = (Actor) game.actors.elementAt(i1);
                              if (actor.kind == 1) { // kind 1 的 Actor 平台
                                  // Actors of kind 1 used as platforms are each turned off, and
                                  // only the first one under the feet is switched back on. The
                                  // ride-along loop only follows active ones.
                                  actor.active = false;
                                  if (!actorFound && actor.isNear(posX, posY)) {
                                      actorFound = true;
                                      platformY  = actor.y;
                                      actor.active = true;
                                  }
                              }
                          }
                      }
                      if (actorFound) {
                          if ((state == 2 && descending) || (state == 4 && descending) || state == 5) {
                              animSet.getAnimation(frame).playing = false;
                              stepCount  = 0;
                              mode  = 0;
                              posY = platformY - 16;
                              state    = 0;
                              onActor = true;
                              onSprite = false;
                          } else if (state == 1) {
                              onActor = true;
                              onSprite = false;
                          }
                          break landing;
                      }
                      // Jumps, forced hops, the mode switch and the drop are left alone so that
                      // their own arcs continue. Clearing ready makes input wait until the fall
                      // lands.
                      if (state != 2 && state != 6 && state != 4 && state != 8 && mode != 3) {
                          onActor = false;
                          onSprite = false;
                          state = 5;
                          ready   = false;
                      }
                      break landing;
                }
                // 站在实心地面上
                onActor = false;
                onSprite = false;
                i1 = game.stageView.getTileIndex(posX, posY - 1);
                if (mode == 3 && i1 > 17 && i1 < 22) {
                    mode  = 0;
                    state    = 0;
                    facing      = 2;
                } else if ((state == 2 && descending) || (state == 4 && descending) || state == 5) {
                    if (isHeadroomClear()) {
                        animSet.getAnimation(frame).playing = false;
                        stepCount  = 0;
                        mode  = 0;
                        posY = posY / 16 << 4;
                        state    = 0;
                    }
                }
            }
            // 下落中通知相关精灵
            if ((state == 2 && descending) || (state == 4 && descending) || state == 5) {
                Sprite trap;
                for (i1 = 0; i1 < game.trapSprites.size(); ++i1) {
                    trap = (Sprite) game.trapSprites.elementAt(i1);
                    trap.interact();
                }
            }
        }

        // 横轴墙碰撞 - 水平运动后修正
        // 左右两侧各检查头部与脚部两点
        if (speedX != 0 || state == 1 || pushDir != 0) {
            int headTile = game.stageView.getTileIndex(posX - width / 2, posY - height);
            boolean headFree = false;
            int bodyTile;
            if (state == 2 && descending) {
                bodyTile = game.stageView.getTileIndex(posX - width / 2, posY - 1);
            } else {
                bodyTile = game.stageView.getTileIndex(posX - width / 2, posY - 16);
            }
            // Head points are blocked by tiles 1-3 and 15, and body points by the solid-ground set
            // 1-7 and 22.
            switch (headTile) {
                case 1:
                case 2:
                case 3:
                case 15:
                  headFree = false;
                  break;
                default:
                  headFree = true;
                  break;
            }
            boolean bodyFree;
            switch (bodyTile) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 22:
                  bodyFree = false;
                  break;
                default:
                  bodyFree = true;  break;
            }
            if ( !(headFree && bodyFree)) {
                // Moves the left edge to the start of the next tile column. Example: width 15
                // (half 7), posX 40, left edge 33 in column 2, so 32 + 7 + 16 = 55.
                posX  = ((posX - width / 2) / 16 << 4) + width / 2 + 16; // 无法继续通过
                speedX = 0; // 停止
            }
            headTile = game.stageView.getTileIndex(posX + width / 2, posY - height);
            headFree = false;
            if (state == 2 && descending) {
                bodyTile = game.stageView.getTileIndex(posX + width / 2, posY - 1);
            } else {
                bodyTile = game.stageView.getTileIndex(posX + width / 2, posY - 16);
            }
            switch (headTile) {
                case 1:
                case 2:
                case 3:
                case 15:
                  headFree = false;
                  break;
                default:
                  headFree = true;
                  break;
            }
            switch (bodyTile) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 22:
                  bodyFree = false;
                  break;
                default:
                  bodyFree = true;
                  break;
            }
            if ( !(headFree && bodyFree)) {
                // Puts the right edge on the boundary of the blocked column. Example: posX 50,
                // right edge 57 in column 3, so 48 - 7 = 41.
                posX  = ((posX + width / 2) / 16 << 4) - width / 2;
                speedX = 0;
            }
        }

        // 与子弹及 Actor 的碰撞判定
        {
            // Box test with the bullet centred on x,y and the body from posX - 7 to posX + 7 and
            // from posY - height to posY. Every overlapping bullet is removed; a type-0 bullet in
            // mode 1 does no harm, and any other hit sets state 9 and ends the scan.
            Bullet bullet;
            for (i1 = 0; i1 < game.bullets.size(); ++i1) {
                bullet = (Bullet) game.bullets.elementAt(i1);
                if (bullet.x + bullet.width / 2 > posX - width / 2 && bullet.x - bullet.width / 2 < posX + width / 2 && bullet.y + bullet.height / 2 > posY - height && bullet.y - bullet.height / 2 < posY) {
                    bullet.remove();
                    // 模式1下碰到 type 0 不会阵亡
                    if (bullet.type != 0 || mode != 1) {
                        state = 9;
                        break;
                    }
                }
            }
            Actor actor;
            // Actors in states 3 to 5, including a held one in state 4, are skipped. An overlap
            // with any other actor sets state 9 and returns at once.
            for (i1 = 0; i1 < game.actors.size(); ++i1) {
                actor = (Actor) game.actors.elementAt(i1);
                if (actor.state > 2 && actor.state < 6) {
                    continue;
                }
                if (actor.overlaps(posX, posY, 8, height)) {
                    state = 9;
                    return;
                }
            }
        }
    }

    //判断上方是否无遮挡
    private boolean isHeadroomClear() {
        // Tests the tile 32 px above the feet (8 px above a standing head) against the same set as
        // the head points. A false result stops landing snaps and the platform searches under a
        // low ceiling.
        int tile;
        tile = game.stageView.getTileIndex(posX, posY - 32);
        switch (tile) {
            case 1:
            case 2:
            case 3:
            case 15:
                return false;
        }
        return true;
    }
}
