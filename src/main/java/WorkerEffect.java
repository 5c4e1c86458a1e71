import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorkerEffect {
  private Board levelBoard;
  private int kind;
  private byte col;
  private byte row;
  private static Image sprite = null;
  private Image frame;
  private int frameWidth, frameHeight;
  private long[] timestamps = {0, 0, 0};
  private byte frameDelay; // In milliseconds.
  private byte frameCount;
  private byte board;
  
  public WorkerEffect(Board lb, byte k, byte x, byte y) {
    this.kind = k;
    this.col = x;
    this.row = y;
    this.levelBoard = lb;
    this.board = 0;
    if (sprite == null) {
      try {
        sprite = Image.createImage("/worker_fx.png");
      } catch (IOException err) {
        err.printStackTrace();
      }
    }
    this.configure(k);
    this.timestamps[1] = System.currentTimeMillis();
  }
  private void configure(byte k) {
    switch (k) {
      case 0: // Three frames side by side in one strip.
        {
          this.frameDelay = 100;
          this.frameWidth = WorkerEffect.sprite.getWidth() / 3;
          this.frameHeight = WorkerEffect.sprite.getHeight();
          this.frameCount = 3;
          this.frame = WorkerEffect.sprite;
        }
        break;
    }
  }
  public final boolean advance() {
    this.timestamps[0] = this.timestamps[1];
    this.timestamps[1] = System.currentTimeMillis();
    this.timestamps[2] += this.timestamps[1] - this.timestamps[0];
    
    if (this.timestamps[2] >= this.frameDelay) {
      this.board++;
      this.timestamps[2] = 0;
      
      this.applyFrame();
      if (this.board == this.frameCount) {
        return true;
      }
    }
    
    return false;
  }
  private void applyFrame() {
    switch (this.kind) {
      case 0:
        if (this.board == 1) {
          this.levelBoard.updateCell(this.col, (byte) (this.row + 1));
        }
        break;
    }
  }
  public final void render(Graphics g) {
    g.setClip(0 + this.col * 12 - 2 + 6 - this.frameWidth / 2, 0 + this.row * 12 + 0 - this.frameHeight, this.frameWidth, this.frameHeight);
    g.drawImage(this.frame, 0 + this.col * 12 + 6 - 2 - this.board * this.frameWidth, 0 + this.row * 12 + 0, Graphics.BOTTOM | Graphics.HCENTER);
  }
}
