/*
 * Static helpers for drawing and loading: greedy text wrapping by measured font width, image
 * loading with a default extension, clipped region drawing, and reading length-prefixed character
 * strings from a stream.
 */
package gfx;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil {

  /**
   * Always returns at least one line. An empty string gives a single empty line, and "a|b" gives
   * "a" and "b". If a single character is wider than width, an empty line is emitted before it.
   */
  public static String[] wrapText(final Font font, final String str, final int width) {
    String lines[] = null;
    final Vector linesV = new Vector();
    final StringBuffer line = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      // A line breaks before the character that would make it wider than width; '|' forces a
      // break and is dropped.
      if (font.stringWidth(line.toString() + str.charAt(i)) > width || str.charAt(i) == '|') {
        linesV.addElement(line.toString());
        line.delete(0, line.toString().length());
        if (str.charAt(i) != '|') {
          line.append(str.charAt(i));
        }
      } else {
        line.append(str.charAt(i));
      }
    }

    linesV.addElement(line.toString());
    lines = new String[linesV.size()];
    linesV.copyInto(lines);
    return lines;
  }

  public static Image loadImage(String file) {
    Image i = null;
    try {
      // A name that already contains .png anywhere is used as it stands, and a failed load returns
      // null instead of throwing.
      if (file.indexOf(".png") == -1) {
        file = file + ".png";
      }
      i = Image.createImage(file);
    } catch (final Exception e) {
        
    }
    return i;
  }


  public static void drawRegion(final Graphics g, final Image image, final int x_dest, final int y_dest, final int xsrc, final int ysrc, final int width, final int height, int transform)

  {
    if (transform > 7) transform = 0;
    final int originalX = g.getClipX();
    final int originalY = g.getClipY();
    final int originalWidth = g.getClipWidth();
    final int originalHeight = g.getClipHeight();
    // Transforms 4 to 7 include a quarter-turn rotation, so the destination box has its width and
    // height swapped; values above 7 fall back to no transform.
    if (transform < 4) g.setClip(x_dest, y_dest, width, height);
    else g.setClip(x_dest, y_dest, height, width);
    g.drawRegion(image, xsrc, ysrc, width, height, transform, x_dest, y_dest, 0);
    g.setClip(originalX, originalY, originalWidth, originalHeight);
  }

  public static String readString(final DataInputStream in) throws IOException {
    // The format is an unsigned 16-bit count followed by that many 2-byte chars.
    final int length = in.readUnsignedShort();
    final StringBuffer buffer = new StringBuffer(length);
    for (int i = 0; i < length; i++) {
      buffer.append(in.readChar());
    }

    return buffer.toString();
  }

}
