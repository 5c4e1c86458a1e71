import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws 12 x 12 frames of the tileset strip on the cell grid.
 */
public final class HintDrawer {
  private static Image tileset;

  public static void setTileset(Image image) {
    HintDrawer.tileset = image;
  }

  /** Frame `type` at (col * 12 + xOff, row * 12 + yOff); type 0 is an empty cell. */
  public static void drawTile(Graphics g, int type, int col, int row, int xOff, int yOff) {
    if (type > 0) {
      ImageBank.drawRegion(g, HintDrawer.tileset, type * 12, 0, 12, 12, col * 12 + xOff, row * 12 + yOff, 0);
    }
  }

  /** The frame for a board tile code: 1 for solid (100), 2 for 115, nothing for the rest. */
  public static void draw(Graphics g, int tileCode, int col, int row, int xOff, int yOff) {
    switch (tileCode) {
      case 100:
        HintDrawer.drawTile(g, 1, col, row, xOff, yOff);
        break;
      case 115:
        HintDrawer.drawTile(g, 2, col, row, xOff, yOff);
        break;
    }
  }
}
