package sprite;

import javax.microedition.lcdui.Graphics;

/**
 * Steps through frames, each shown for its own duration, for a set number of loops; play must be
 * called every tick to advance.
 */
public final class AnimPlayer {

  protected Frame[] frames;
  public boolean playing = false;
  public int frameIndex;
  private int loopCount = 0;
  private long lastTickTime;

  // ----- Protected Methods -----

  // Starts playback for the given number of loops, or steps to the next frame once the current one has lasted long enough.
  protected final synchronized void play(int numLoops) {

    if (!playing) {
      // A loop count of zero never starts playback; a negative one keeps looping, since it never
      // counts down to zero.
      if (numLoops == 0) return;
      loopCount = numLoops;
      playing = true;
      frameIndex = 0;
      lastTickTime = System.currentTimeMillis();
    } else if (System.currentTimeMillis() - lastTickTime >= frames[frameIndex].duration) {
      lastTickTime = System.currentTimeMillis();
      // Post-increment compares the old index, so passing the last frame ends one loop.
      if (frameIndex++ >= frames.length - 1) {
        loopCount--;
        if (loopCount == 0) {
          // Leaves the last frame showing once all loops are done.
          frameIndex--;
          playing = false;
          return;
        }
        frameIndex = 0;
      }
    }
  }

  protected final void draw(final Graphics g, final int x, final int y) {
    frames[frameIndex].draw(g, x, y);
  }

}
