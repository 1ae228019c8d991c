/*
 * Loads a tile map and the sprites placed on it from the resource /map/<id>.map, pre-renders the
 * whole map into one off-screen image, and paints that image shifted by a scroll offset. loadMap
 * reads a header, a grid of cells and a list of sprite records, sorts each sprite by its id into
 * one of four lists on the shared GameCanvas, then fills the buffer with a gradient and draws
 * every tile over it. Cell lookups take pixel positions, divide them by 16 and return 99 outside
 * the map. The three applyTileSet methods rewrite tile indices in place and re-render the buffer.
 * These methods and paint need a loaded map, and unload drops the buffer so the next load can make
 * one of the new size.
 */
package cn.valnevel.app;

import java.io.DataInputStream;

import gfx.GfxUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 public final class TileMap {

    private GameCanvas world;
    private Image  tileSheet;            //tile sheet image
    private Image  buffer;               //pre-rendered map image
    private Graphics bufferGraphics;     //graphics of the pre-rendered map image

    public  int offsetX;                                              //map X draw offset
    public  int offsetY;                                              //map Y draw offset
    public  int pixelWidth;                                           //map width in pixels
    public  int pixelHeight;                                          //map height in pixels

    private int   rowCount;                                           //map rows
    private int   columnCount;                                        //map columns
    private int   tileSize;                                           //tile size in pixels

    /**
     * Indexed [row][column]; a cell whose whole value is 0 draws nothing.
     */
    private int[][] cells;                                            //tile data: low byte is the tile index, bits 16-19 the transform

    public byte  state = 0;

    /**
     *
     * @param world GameCanvas
     */
    public TileMap(GameCanvas world) {
        this.world = world;
    }

    /**
     * Loads a map and its sprites
     * @param mapId int
     */
    protected final void loadMap(int mapId) {
        try {
            // Stream order is an optional header, columns and rows as shorts, two bytes,
            // rows*columns ints in row-major order, a sprite count byte, then six-byte sprite
            // records.
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/map/" + mapId + ".map"));
            short length = dis.readShort();
            // A negative length means the header carries two strings: the first is read and
            // discarded, the second names the tile sheet image; otherwise tileSheet keeps whatever
            // it held before.
            if (length < 0) {
                GfxUtil.readString(dis);
                String backgroundImg = GfxUtil.readString(dis);
                tileSheet = GfxUtil.loadImage("/map/"+ backgroundImg);
            }
            columnCount = dis.readShort();
            rowCount    = dis.readShort();
            tileSize    = dis.readByte();
            // Two bytes are read and the second one is kept as the tile size used for the source
            // region of each tile.
            tileSize    = dis.readByte();

            cells      = new int[rowCount][columnCount];
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                     this.cells[i][j] = dis.readInt();
                }
            }
            // The count byte is read signed, so it is shifted back to 0..255, e.g. a stored 200
            // reads as -56 and becomes 200.
            int spriteCount = dis.readByte();if(spriteCount<0){spriteCount += 256;}
            for (int i = 0; i < spriteCount; i++){
                // All six bytes of a record are read before the bounds check, so a skipped sprite
                // still leaves the stream aligned on the next record.
                byte  spriteId   = dis.readByte();
                byte  extra      = dis.readByte();
                short xValue     = dis.readShort();
                short yValue     = dis.readShort();
                //sprites outside the map are skipped
                if(xValue > (columnCount<<4)||yValue>(rowCount<<4)){continue;}
                // Ids not listed in any case are read and dropped without creating anything.
                switch(spriteId){
                    case  1:
                    case  2:
                    case  8:
                    case  10:
                    case  14:
                    case  15:
                    case  16:
                    case  17:
                    case  18:
                    case  19:
                    case  20:
                    case  29:{
                           world.trapSprites.addElement(new Sprite(world, spriteId, xValue, yValue));break;
                    }
                    case  4:
                    case  13:
                    case  22:
                    case  24:
                    case  25:
                    case  26:{
                           // Only actors receive the extra byte; the other sprite kinds ignore it.
                           world.actors.addElement(new Actor(world, spriteId, xValue, yValue, extra));break;
                    }
                    case  5:
                    case  6:
                    case  9:
                    case  27:{
                           world.topSprites.addElement(new Sprite(world, spriteId, xValue, yValue));break;
                    }
                    case 7:
                    case 11:
                    case 21:
                    case 23:
                    case 28:
                    case 60:
                    case 61:
                    case 62:
                    case 63:{
                           world.middleSprites.addElement(new Sprite(world, spriteId, xValue, yValue));break;
                    }
                }
            }
            dis.close();
        }catch(Exception e){e.printStackTrace();}

        // Pixel size uses a fixed 16 pixels per cell from the shifts, not tileSize, e.g. 20
        // columns by 30 rows gives 320 by 480.
        pixelWidth   = columnCount << 4;
        pixelHeight  = rowCount    << 4;
        // Start centred horizontally and at the bottom: a 320 by 480 map gives offsetX 40 and
        // offsetY 160.
        offsetX      = (pixelWidth -240)/2;
        offsetY      = pixelHeight - 320;
        //create the pre-rendered map image once
        if (buffer == null) {
            // A buffer left from an earlier map is reused at its old size, so loading a map of
            // another size needs unload() first.
            buffer = Image.createImage(this.pixelWidth, this.pixelHeight);
            bufferGraphics = buffer.getGraphics();
        }

        //background
        GameCanvas.drawGradientBar(bufferGraphics, 0x89ff, 0xd9ffff, 0, 0, pixelWidth, pixelHeight, false);
        // The counts are passed as inclusive last indices; renderTiles stops at the real bounds.
        renderTiles(0, 0, columnCount, rowCount);

        if (offsetX < 0) {offsetX = 0;}
        if (offsetY < 0) {offsetY = 0;}
        // The upper clamp runs last, so for a map narrower than 240 pixels it decides: 160 wide
        // gives -40, then 0, then -80.
        if (offsetX > pixelWidth -240) {offsetX = pixelWidth -240;}
        if (offsetY > pixelHeight - 320) {offsetY = pixelHeight - 320;}
    }

    /**
     * Releases the map resources
     */
     public final void unload() {
        // After this, lookups, painting and the tile set methods need loadMap again, which also
        // recreates the buffer.
        tileSheet = null;
        cells = null;
        buffer = null;
        bufferGraphics = null;
    }

    /**
     * Gets the tile index at the given pixel position
     * @param x int
     *@param y int
     * @return int
     */
    public final int getTileIndex(int x, int y) {
        // For example x 37, y 20 reads cells[1][2]; negative or too large positions skip the array
        // and return 99.
        if (x >= 0 && x < pixelWidth && y >= 0 && y < pixelHeight) {
            return (cells[(y >> 4)][(x >> 4)]) & 0xff;
        } 
        return 99;
    }

    /**
     * Gets the tile transform at the given pixel position
     * @param x int
      *@param y int
     * @return int
     */
    public final int getTileType(int x, int y) {
        if (x >= 0 && x < pixelWidth && y >= 0 && y < pixelHeight) {
            // Masks bits 16-19 and shifts them down, so a cell 0x30005 gives 3.
            return (cells[(y >> 4)][(x >> 4)] & 0xf0000)>>16;
        }
        return 99;
    }

    /**
     * Draws the tiles into the pre-rendered map image
     * @param firstColumn int
     * @param firstRow int
     * @param lastColumn int
     * @param lastRow int
     */
     private void renderTiles(int firstColumn, int firstRow, int lastColumn, int lastRow) {
          // Buffer size counted in 16-pixel cells; for a buffer made for this map this equals the
          // map dimensions.
          int bufferColumns = (buffer.getWidth() >> 4);
          int bufferRows = (buffer.getHeight() >> 4);
          int id;
          int i;
          int j;
          int x, y, transform;
          // Bounds are inclusive: a row past the map ends the whole render, a column past the map
          // moves on to the next row.
          for (i = firstRow; i <= lastRow; i++) {
            if (i >= rowCount) {
              return;
            }
            for (j = firstColumn; j <= lastColumn; j++) {
            if (j >= columnCount) {
              break;
            }
            id = cells[i][j];
            // A stored index of 1 selects the first tile of the sheet, so a cell with transform
            // bits but low byte 0 becomes -1 and is skipped.
            if (id != 0) {
              transform = (id&0xf0000)>>16;
              id = id&0xff;
              id--;
              if (id >= 0) {
                // The destination wraps by buffer size; the source is at x = index*16, y = 0, so
                // the sheet is read as a single row of tiles.
                x = (j % bufferColumns) << 4;
                y = (i % bufferRows) << 4;
                // The transform from bits 16-19 of the cell is passed through to the draw call.
                GfxUtil.drawRegion(bufferGraphics, tileSheet, x, y, id << 4, 0, tileSize, tileSize, transform);
              }
            }
            }
          }
    }

    /**
     * Paints the map
     * @param graphics Graphics
     */
    public final void paint(Graphics graphics) {
        // The offset is the buffer pixel placed at the graphics origin, so larger offsets scroll
        // further right and down.
        graphics.drawImage(buffer, -offsetX, -offsetY, 0);
    }

    //replaces tile indices with their variants and redraws the map
    public final void applyTileSetOne(){
         // Each cell is read once per pass, so a value just rewritten is never matched again in
         // the same pass.
         int tile = 0;
         for (int  i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                 tile = this.cells[i][j]&0xff;
                 switch(tile) {
                     case 0x3:
                        // Clearing only the low byte keeps the transform bits, e.g. 0x20003
                        // becomes 0x20009.
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x9;
                        break;
                     case 0x7:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0xa;
                        break;
                     case 0x8:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x2;
                        break;
                     // 0x8 + 12 is index 20, which becomes 0x19 (25).
                     case 0x8 + 12:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x19;
                        break;
                     case 0x8 + 13:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x1a;
                        break;
                     case 0x8 + 16:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x13;
                        break;
                     case 0x8 + 20:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x20;
                        break;
                     case 0x8 + 25:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x1d;
                        break;
                     case 0x8 + 26:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x1e;
                        break;
                 }
            }
         }
         //background
         GameCanvas.drawGradientBar(bufferGraphics, 0x89ff, 0xd9ffff, 0, 0, pixelWidth, pixelHeight, false);
         // The gradient is repainted first so no pixels of the previous tile images stay under the
         // new ones.
         renderTiles(0, 0, columnCount, rowCount);
     }

     //replaces tile indices with their variants and redraws the map
     public final void applyTileSetTwo(){
         // Several swaps undo those of applyTileSetOne, e.g. 0x9 back to 0x3 and 0x2 back to 0x8.
         int tile = 0;
         for (int  i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                 tile = cells[i][j]&0xff;
                 switch(tile) {
                     case 0x2:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x8;
                        break;
                     case 0x7:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0xa;
                        break;
                     case 0x9:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x3;
                        break;
                     // 0x8 + 11 is index 19, which becomes 0x18 (24); transform bits are kept as
                     // in every case here.
                     case 0x8 + 11:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x18;
                        break;
                     case 0x8 + 12:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x19;
                        break;
                     case 0x8 + 18:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x15;
                        break;
                     case 0x8 + 22:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x22;
                        break;
                     case 0x8 + 24:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x1C;
                        break;
                     case 0x8 + 25:
                        cells[i][j] = (this.cells[i][j]&~0xff)|0x1D;
                        break;
                 }
            }
         }
         GameCanvas.drawGradientBar(bufferGraphics, 0x89ff, 0xd9ffff, 0, 0, pixelWidth, pixelHeight, false);
         // The full redraw is needed because only cells are changed, and the buffer still shows
         // the old indices until this call.
         renderTiles(0, 0, columnCount, rowCount);
     }

     //replaces tile indices with their variants and redraws the map
     public final void applyTileSetThree(){
         // Here 0xA maps back to 0x7, reversing the 0x7 to 0xa swap made by the other two tile
         // sets.
         int tile = 0;
         for (int  i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                 tile = cells[i][j]&0xff;
                 switch(tile) {
                     case 0x2:
                        cells[i][j] = (cells[i][j]&~0xff)|0x8;
                        break;
                     case 0x3:
                        cells[i][j] = (cells[i][j]&~0xff)|0x9;
                        break;
                      case 0xA:
                        cells[i][j] = (cells[i][j]&~0xff)|0x7;
                        break;
                      case 0x8 + 11:
                        cells[i][j] = (cells[i][j]&~0xff)|0x18;
                        break;
                      case 0x8 + 13:
                        cells[i][j] = (cells[i][j]&~0xff)|0x1a;
                        break;
                       case 0x8 + 17:
                        cells[i][j] = (cells[i][j]&~0xff)|0x14;
                        break;
                        case 0x8 + 21:
                        cells[i][j] = (cells[i][j]&~0xff)|0x21;
                        break;
                     case 0x8 + 24:
                        cells[i][j] = (cells[i][j]&~0xff)|0x1C;
                        break;
                     case 0x8 + 26:
                        cells[i][j] = (cells[i][j]&~0xff)|0x1E;
                        break;
                 }
            }
         }
         //background
         GameCanvas.drawGradientBar(bufferGraphics, 0x89ff, 0xd9ffff, 0, 0, pixelWidth, pixelHeight, false);
         // Gradient then tiles, in the same order loadMap uses, so tiles always sit on top of the
         // background.
         renderTiles(0, 0, columnCount, rowCount);
     }
}
