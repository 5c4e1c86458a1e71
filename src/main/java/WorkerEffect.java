/*
 * Plays a short animation at a board cell from a shared sprite strip, which is loaded on first
 * use. Callers are expected to call advance() each frame until it returns true, and render() to
 * draw. advance() adds up real elapsed time and moves one frame every frameDelay milliseconds. For
 * kind 0, reaching frame 1 updates the board cell one row below.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorkerEffect {
  private Board board;
  private int kind;
  private byte col;
  private byte row;
  private static Image sprite = null;
  private Image strip;
  private int frameWidth, frameHeight;
  /**
   * Holds the previous time, the latest time, and the time gathered since the last frame step.
   */
  private long[] timestamps = {0, 0, 0};
  private byte frameDelay; // In milliseconds.
  private byte frameCount;
  private byte frameIndex;
  
  public WorkerEffect(Board board, byte kind, byte col, byte row) {
    this.kind = kind;
    this.col = col;
    this.row = row;
    this.board = board;
    this.frameIndex = 0;
    if (sprite == null) {
      try {
        sprite = Image.createImage("/worker_fx.png");
      } catch (IOException err) {
        err.printStackTrace();
      }
    }
    this.configure(kind);
    this.timestamps[1] = System.currentTimeMillis();
  }
  private void configure(byte k) {
    switch (k) {
      case 0: // Three frames side by side in one strip.
        {
          this.frameDelay = 100;
          // The strip is three frames wide, so each frame is a third of the image width.
          this.frameWidth = WorkerEffect.sprite.getWidth() / 3;
          this.frameHeight = WorkerEffect.sprite.getHeight();
          this.frameCount = 3;
          this.strip = WorkerEffect.sprite;
        }
        break;
    }
  }
  public final boolean advance() {
    this.timestamps[0] = this.timestamps[1];
    this.timestamps[1] = System.currentTimeMillis();
    this.timestamps[2] += this.timestamps[1] - this.timestamps[0];
    
    if (this.timestamps[2] >= this.frameDelay) {
      this.frameIndex++;
      this.timestamps[2] = 0;
      
      this.applyFrame();
      // True on the step that makes frameIndex equal frameCount. For kind 0 that is three steps of
      // at least 100 ms each.
      if (this.frameIndex == this.frameCount) {
        return true;
      }
    }
    
    return false;
  }
  private void applyFrame() {
    switch (this.kind) {
      case 0:
        if (this.frameIndex == 1) {
          this.board.updateCell(this.col, (byte) (this.row + 1));
        }
        break;
    }
  }
  public final void render(Graphics g) {
    // Clips a one-frame window centred on the cell (x = col * 12 + 4) and ending at row * 12. The
    // strip is shifted left by frameWidth on each step, so a different frame falls inside the
    // window.
    g.setClip(this.col * 12 - 2 + 6 - this.frameWidth / 2, this.row * 12 - this.frameHeight, this.frameWidth, this.frameHeight);
    g.drawImage(this.strip, this.col * 12 + 6 - 2 - this.frameIndex * this.frameWidth, this.row * 12, Graphics.BOTTOM | Graphics.HCENTER);
  }
}
