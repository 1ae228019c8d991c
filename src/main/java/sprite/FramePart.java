/*
 * One placed sheet cell: its rectangle index, draw offset, transform and owning sheet.
 */
package sprite;

public final class FramePart {

  int frameIndex;
  int offsetX;
  int offsetY;
  int transform;
  SpriteSheet sheet;

}
