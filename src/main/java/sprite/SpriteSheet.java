/*
 * Loads a packed sprite resource that holds an image, a table of source rectangles, and animations
 * built from those rectangles. It then plays or draws the animations by index. Callers advance an
 * animation by calling playAnimation once per tick and then drawAnimation.
 */
package sprite;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

  /**
   * Shared by all sheets and keyed by resource path, so loading the same path again reuses the
   * decoded image.
   */
  private final static Hashtable imageCache = new Hashtable();
  private AnimPlayer animations[];
  Image image;
  long frameData[];
  private String path;


  public SpriteSheet(final String pathName) {
    path = pathName;
    // A path that lacks .bin anywhere gets the extension appended.
    if (path.indexOf(".bin") == -1) {
      path = path + ".bin";
    }

    DataInputStream in = null;
    try {
      in = new DataInputStream(getClass().getResourceAsStream(path));
      // The layout is: an int image byte count and the image bytes; a byte rectangle count and one
      // long per rectangle; then a byte animation count. Each animation has a byte frame count.
      // Each frame has a short duration, an ignored long, a byte part count, and per part a byte
      // index, two short offsets and a byte transform.
      final byte data[] = new byte[in.readInt()];

      in.readFully(data);
      // The image bytes are always read so that the stream stays aligned, even when the cached
      // image is used.
      if (imageCache.containsKey(path)) {
        image = (Image) imageCache.get(path);
      } else {
        image = Image.createImage(data, 0, data.length);
        imageCache.put(path, image);
      }
      final int numFrames = in.readByte();

      frameData = new long[numFrames];
      for (int i = 0; i < numFrames; i++) {
        frameData[i] = in.readLong();
      }

      final int numAnimations = in.readByte();

      animations = new AnimPlayer[numAnimations];

      for (int i = 0; i < numAnimations; i++) {
        animations[i] = new AnimPlayer();

        final int numFramesInAnim = in.readByte();

        animations[i].frames = new Frame[numFramesInAnim];
        for (int j = 0; j < numFramesInAnim; j++) {
          animations[i].frames[j] = new Frame();
          animations[i].frames[j].duration = in.readShort();
          in.readLong(); // no usado
          final int numFrameParts = in.readByte();
          animations[i].frames[j].parts = new FramePart[numFrameParts];
          for (int k = 0; k < numFrameParts; k++) {
            animations[i].frames[j].parts[k] = new FramePart();
            animations[i].frames[j].parts[k].frameIndex = in.readByte();
            animations[i].frames[j].parts[k].offsetX = in.readShort();
            animations[i].frames[j].parts[k].offsetY = in.readShort();
            animations[i].frames[j].parts[k].transform = in.readByte();
            animations[i].frames[j].parts[k].sheet = this;
          } // next part
        } // next frame
      } // next anim
    } catch (final IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (in != null) in.close();
      } catch (final Exception e) {
      }
    }
  }

  public final void playAnimation(final int anim, final int repeats) {
    // Indexes outside the animation table are ignored here, give null from getAnimation, and count
    // as stopped in isStopped.
    if ((anim < 0) || (anim > animations.length - 1)) return;
    animations[anim].play(repeats);
  }

  public final void drawAnimation(final int anim, final Graphics g, final int x, final int y) {

    if ((anim < 0) || (anim > animations.length - 1)) return;

    animations[anim].draw(g, x, y);
  }

  public final AnimPlayer getAnimation(final int anim) {
    if ((anim < 0) || (anim > animations.length - 1)) return null;
    return animations[anim];
  }

  public final boolean isStopped(final int anim) {
    if ((anim < 0) || (anim > animations.length - 1)) return true;
    final AnimPlayer a = animations[anim];
    return (!a.playing);
  }



}
