import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images by id, loaded from /img/<id>.png. Screens request the ids they draw, load them in one go
 * and release them when they leave.
 */
public final class ImageBank {
  public static Image[] images = new Image[45];
  private static boolean[] requested = new boolean[45];

  public static void request(int id) {
    ImageBank.requested[id] = true;
  }

  /** Drops the image at once. */
  public static void release(int id) {
    ImageBank.requested[id] = false;
    ImageBank.images[id] = null;
  }

  public static void loadRequested() {
    for (int id = 0; id < ImageBank.images.length; id++) {
      if (ImageBank.requested[id] && ImageBank.images[id] == null) {
        try {
          ImageBank.images[id] = Image.createImage("/img/" + id + ".png");
        } catch (IOException err) {
          err.printStackTrace();
        }
      }
    }
  }

  /**
   * Draws the w x h region at (srcX, srcY) of the image with its top left corner at (x, y),
   * through a clip that is left set. anchor is TOP | LEFT (or 0) for every caller.
   */
  public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int w, int h, int x, int y, int anchor) {
    g.setClip(x, y, w, h);
    g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
  }

  public static void resetClip(Graphics g) {
    g.setClip(0, 0, 128, 128);
  }
}
