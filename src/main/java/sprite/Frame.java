/*
 * A single animation frame, shown for its duration in milliseconds. It is drawn by copying each of
 * its parts from the owning sprite sheet's image to the given position plus that part's offset.
 */
package sprite;

import gfx.GfxUtil;

import javax.microedition.lcdui.Graphics;

public final class Frame {

  int duration;
  FramePart parts[];



  protected final void draw(final Graphics g, final int posX, final int posY) {

    for (int i = 0; i < parts.length; i++) {
      final FramePart p = parts[i];
      // For example, the entry 0x0010002000080008 gives a source rectangle at 16,32 that is 8 by
      // 8.
      final int xsrc, ysrc, width, height;

      // each entry packs x, y, width and height as signed 16-bit values, highest first
      xsrc = (short) ((p.sheet.frameData[p.frameIndex] & 0xffff000000000000L) >> 48);
      ysrc = (short) ((p.sheet.frameData[p.frameIndex] & 0x0000ffff00000000L) >> 32);
      width = (short) ((p.sheet.frameData[p.frameIndex] & 0x00000000ffff0000L) >> 16);
      height = (short) (p.sheet.frameData[p.frameIndex] & 0x000000000000ffffL);
      GfxUtil.drawRegion(g, p.sheet.image, posX + p.offsetX, posY + p.offsetY, xsrc, ysrc, width, height, p.transform);
    }
  }

}
