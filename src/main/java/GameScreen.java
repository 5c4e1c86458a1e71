/*
 * Plays a closing cutscene on a 128-pixel square screen, then pages through the credits. The
 * constructor renders a fixed tile scene into an offscreen buffer. update() then runs a state
 * machine on wall-clock time: hold, curtain opening, hero walk-in, pause, player bounce, second
 * walk, iris closing around the hero, fade, and credits. It changes the fields that paint() reads,
 * and paint() draws what the current state needs, with the two curtain bands drawn last. When the
 * credits end or are skipped with key 5, update() starts returning false.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
  /**
   * Scene map read row by row as y * 11 + x for an 11 by 11 grid of tiles, so only indices 0 to
   * 120 are used.
   */
  public static final byte[] cellTypes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 2, 5, 0, 1, 2, 3, 5, 7, 8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 17, 19, 32,
    0, 0, 0, 0, 0, 0, 0, 7, 33, 19, 34, 23, 24, 25, 23, 24, 25, 25, 27, 18, 29, 38};

  private GameCanvas canvas;
  private int state;
  private boolean done = false;
  /**
   * Height of each band drawn from the top and the bottom. At 71 the bands overlap (0 to 71 and 57
   * to 128), so the whole screen stays covered until the value falls below 64.
   */
  private int curtain = 71;
  private int radius = 0;
  private int[][] points;
  private boolean irisHeld = false;
  private boolean irisHeldOnce = false;
  private Image buffer = null;
  private Graphics bufferGraphics = null;
  private long lastTick = 0L;
  private long elapsed = 0L;
  /**
   * Rows are indexed by animType and hold 1-based frame numbers into the hero strip. Row 5 instead
   * holds x,y pixel offsets in pairs for the player bounce, read at bounceIndex and bounceIndex +
   * 1.
   */
  private static final int[][] ANIM_FRAMES = {
    {1},
    {2, 3, 4, 5},
    {17, 18, 19, 18, 17},
    {6, 8, 6, 8, 6, 8, 6, 7, 14, 15, 16, 15, 14, 15, 16, 15, 14, 15, 16, 6, 5, 4, 3, 2, 1, 5, 4, 3, 2, 1, 17, 18, 3, 18, 17, 17, 18, 3, 18, 17, 6},
    {1, 2, 3},
    {0, 0, 4, 0, 8, 0, 12, 0, 0, 4, 0, 8, 0, 12}
  };
  private int frameIndex = 1;
  private int animType = 0;
  /**
   * Grid column of the hero. It starts at -1, so the hero begins just off the left edge, and each
   * completed walk cycle adds one.
   */
  private int heroCol = -1;
  private int heroOffset = 0;
  private boolean animActive = false;
  /**
   * Columns still to walk in the current walk animation.
   */
  private int pending = 0;
  private int stage;
  private int variant = 0;
  private int bounceIndex = 0;
  /**
   * Used as the player's grid column: x = bounceCount * 12 - 2.
   */
  private int bounceCount = 2;
  private boolean bouncing = false;
  private int scroll = 64;
  private int totalHeight = 0;
  /**
   * Milliseconds that "THE END" stays up before the credits start. It is drained in scrollCredits.
   */
  private long endHold = 5000L;
  
  private static final byte STATE_IN = 0;
  private static final byte STATE_CLOSED = 1;
  private static final byte STATE_CURTAIN = 2;
  private static final byte STATE_IRIS = 3;
  private static final byte STATE_SCENE = 4;
  private static final byte STATE_END_FADE = 5;
  private static final byte STATE_CREDITS = 6;
  
  private static final byte STAGE_WALK_IN = 0;
  private static final byte STAGE_BOUNCE = 2;
  private static final byte STAGE_WALK_ON = 3;

  public GameScreen(GameCanvas gc) {
    SoftKeyBar.setLabels("", "");
    this.canvas = gc;
    this.canvas.setBusy(true);
    this.reset();
    gc.setBusy(false);
    gc.setSkipped(false);
  }
  private void reset() {
    this.state = GameScreen.STATE_IN;
    this.stage = GameScreen.STAGE_WALK_IN;
    this.lastTick = 0L;
    this.elapsed = 0L;
    this.frameIndex = 1;
    this.animType = 0;
    this.heroCol = -1;
    this.heroOffset = 0;
    this.animActive = false;
    this.curtain = 71;
    this.variant = 0;
    this.bounceCount = 2;    
    this.bounceIndex = 0;
    this.bouncing = false;
    // Filled again on every iris frame, because the radius changes between frames.
    this.points = new int[360][2];
    // Starts larger than the 128-pixel screen, so the iris opens wide enough that no mask shows at
    // first.
    this.radius = 160;
    this.computeHeight();
    this.loadAssets();
    ImageBank.request(29);
    ImageBank.request(33);
    ImageBank.loadRequested();
    this.canvas.requestRepaint();
    this.done = false;
    this.canvas.setFrameDelay(20L);
  }
  public static void unloadAssets() {
    ImageBank.release(29);
    ImageBank.release(33);
  }
  /**
   * Pixel height of the credits plus margins. For example, 20 lines with a line height of 8 give
   * (20 + 5) * 8 + 192 = 392.
   */
  private void computeHeight() {
    this.totalHeight = Script.credits[this.canvas.getLanguage()].length + 5;
    this.totalHeight *= BitmapFont.getLineHeight();
    this.totalHeight += 192;
  }
  public final void paint(Graphics g) {
    switch (this.state) {
      case STATE_IN:
        break;
      case STATE_CLOSED:
        break;
      case STATE_CURTAIN:
        g.drawImage(this.buffer, 0, 0, 0);
        this.drawPlayer(g);
        this.drawHero(g);
        ImageBank.resetClip(g);
        break;
      case STATE_IRIS:
        g.drawImage(this.buffer, 0, 0, 0);
        this.drawPlayer(g);
        this.drawHero(g);
        this.drawRadial(g);
        break;
      case STATE_SCENE:
        g.drawImage(this.buffer, 0, 0, 0);
        this.drawPlayer(g);
        this.drawHero(g);
        ImageBank.resetClip(g);
        break;
      case STATE_CREDITS:
        g.drawImage(this.buffer, 0, 0, 0);
        this.drawEnd(g);
        break;
      case STATE_END_FADE:
        break;
      case 7:
        g.drawImage(this.buffer, 0, 0, 0);
        this.drawPlayer(g);
        this.drawHero(g);
        break;
    }
    // The bands are painted after every state. With curtain 0 the top band has zero height and the
    // bottom band starts at y = 128, so neither shows.
    g.setColor(20, 28, 74);
    g.fillRect(0, 0, 128, this.curtain);
    g.fillRect(0, 128 - this.curtain, 128, 128);
  }
  /**
   * Tiles are drawn only once into the 128 by 128 buffer. The source images are released
   * afterwards, because every later frame copies the buffer instead.
   */
  private void loadAssets() {
    ImageBank.request(16);
    ImageBank.request(44);
    ImageBank.loadRequested();
    this.buffer = Image.createImage(128, 128);
    this.bufferGraphics = this.buffer.getGraphics();
    GameCanvas.clear(this.bufferGraphics);
    HintDrawer.setTileset(ImageBank.images[16]);
    for (byte y = 0; y < 11; y++) {
      for (byte x = 0; x < 11; x++) {
        HintDrawer.drawTile(this.bufferGraphics, GameScreen.cellTypes[y * 11 + x], x, y, -2, 3);
      }
    }
    ImageBank.resetClip(this.bufferGraphics);
    // The y value 72 - (height - 12) puts the image's bottom edge at row 84. The hero and the
    // player use the same formula, so all three stand on one line.
    this.bufferGraphics.drawImage(
    ImageBank.images[44],
    128 - ImageBank.images[44].getWidth(),
    72 - (ImageBank.images[44].getHeight() - 12),
    0);
    ImageBank.release(13);
    ImageBank.release(16);
    ImageBank.release(44);
  }
  /**
   * The bounce pairs first slide the player right by 0, 4, 8 and 12. At bounceIndex 8 the column
   * goes up by one and x drops back to 0, and then y grows by 4, 8 and 12. Variant 0 draws image
   * 33 whole. Any other variant cuts a cell from image 41, using image 33's size as the cell size.
   */
  private void drawPlayer(Graphics g) {
    if (this.variant == 0) {
      ImageBank.drawRegion(g, 
      ImageBank.images[33],
      0,
      0,
      ImageBank.images[33].getWidth(),
      ImageBank.images[33].getHeight(),
      this.bounceCount * 12 - 2 + ANIM_FRAMES[5][this.bounceIndex],
      72 - (ImageBank.images[33].getHeight() - 12) + ANIM_FRAMES[5][this.bounceIndex + 1],
      Graphics.TOP | Graphics.LEFT);
    } else {
      ImageBank.drawRegion(g,
      ImageBank.images[41],
      (this.variant - 1) * ImageBank.images[33].getWidth(),
      0,
      ImageBank.images[33].getWidth(),
      ImageBank.images[33].getHeight(),
      this.bounceCount * 12 - 2 + ANIM_FRAMES[5][this.bounceIndex],
      72 - (ImageBank.images[33].getHeight() - 12) + ANIM_FRAMES[5][this.bounceIndex + 1],
      Graphics.TOP | Graphics.LEFT);
    }
  }
  /**
   * Masks everything outside a circle of this.radius centred on the hero (x = heroCol * 12 + 4, y
   * = 75). The cos and sin tables are fixed point, so >> 16 scales the products back to pixels. It
   * draws solid bands above, below, left and right of the circle's bounding square, then one thin
   * rectangle per degree in each quadrant to fill the corners.
   */
  private void drawRadial(Graphics g) {
    int heroX = this.heroCol * 12 + 6 - 2;
    ImageBank.resetClip(g);
    g.setColor(20, 28, 74);
    
    for (int l = 0; l < 360; l++) {
      this.points[l][0] = (this.radius * TrigTable.cos[l]) >> 16;
      this.points[l][1] = (this.radius * TrigTable.sin[l]) >> 16;
    }
    
    g.setColor(20, 28, 74);
    g.fillRect(0, 0, 128, 75 - this.radius);
    g.fillRect(0, 75 + this.radius, 128, 128);
    
    g.fillRect(0, 75 - this.radius, heroX - this.radius, this.radius * 2);
    g.fillRect(heroX + this.radius, 75 - this.radius, 128, this.radius * 2);
    
		// Stops at 358 so that points[l + 1] stays within the 360 entries.
		for (int l = 270; l < 359; l++)
		{
			g.fillRect(heroX + this.points[l][0],
                 75 + this.points[l][1],
                 heroX + this.radius,
                 this.points[l + 1][1] - this.points[l][1]);
		}
		
		for (int l = 0; l < 90; l++)
		{
			g.fillRect(heroX + this.points[l][0],
                 75 + this.points[l][1],
                 heroX + this.radius,
                 this.points[l + 1][1] + this.points[l][1] - 1);
		}
		
		for (int l = 90; l < 180; l++)
		{
			g.fillRect(heroX + this.points[l][0] - this.radius,
                 75 + this.points[l][1],
                 this.radius,
                 this.points[l + 1][1] + this.points[l][1] - 1);
		}
		
		for (int l = 180; l < 270; l++)
		{
			g.fillRect(heroX + this.points[l][0] - this.radius,
                 75 + this.points[l][1],
                 this.radius,
                 this.points[l][1] - this.points[l + 1][1] + 1);
		}
  }
  /**
   * Frame numbers are 1-based, so the source x is (frame - 1) * 12. For example, animType 1 at
   * frameIndex 3 gives frame 4, which is cut at x = 36 with a 12 by 19 cell.
   */
  private void drawHero(Graphics g) {
    ImageBank.drawRegion(g,
    ImageBank.images[29],
    (ANIM_FRAMES[this.animType][this.frameIndex - 1] - 1) * 12,
    0,
    12,
    19,
    this.heroCol * 12 - 2 + this.heroOffset,
    72 - (ImageBank.images[29].getHeight() - 12),
    Graphics.TOP | Graphics.LEFT);
    ImageBank.resetClip(g);
  }
  private void drawEnd(Graphics g) {
    if (this.endHold > 0L) {
      BitmapFont.drawText(g, "THE END", 64, 64);
    } else {
      // Shows up to five lines starting at scroll, spaced one pixel more than the font's line
      // height and starting at y = 40.
      for (int i = this.scroll; i < Script.credits[this.canvas.getLanguage()].length && i < this.scroll + 5; i++) {
        BitmapFont.drawText(g, 
        Script.credits[this.canvas.getLanguage()][i],
        64,
        40 + (i - this.scroll) * (BitmapFont.getLineHeight() + 1));
      }
    }
  }
  /**
   * Returns true while the scene runs. Time since the previous call is added to elapsed. A
   * lastTick of 0 marks the first call, which adds nothing.
   */
  public final boolean update() {
    if (this.canvas.isPaused()) return true;
    if (this.lastTick != 0L) this.elapsed += System.currentTimeMillis() - this.lastTick;
    this.lastTick = System.currentTimeMillis();
    
    switch (this.state) {
      case STATE_IN:
        if (this.elapsed >= 2000L) {
          this.elapsed = 0L;
          // The curtain then shrinks by one pixel per update.
          this.state = STATE_CURTAIN;
        }
        break;
      case STATE_CLOSED:
        if (this.elapsed >= 1000L) {
          this.elapsed = 0L;
          this.state = STATE_END_FADE;
        }
        break;
      case STATE_CURTAIN:
        if (this.curtain < 0) {
          this.state = STATE_SCENE;
        } else this.curtain -= 1;
        break;
      case STATE_IRIS:
        // The radius drops by 5 per update, for example 15 to 10. At 10 it is clamped to 12 and
        // held while hero animation 3 plays. When that ends, irisHeldOnce stops a second hold, and
        // the radius goes 12, 7, 2, -3 before the state becomes closed.
        if (this.radius <= 12 && !this.irisHeld && !this.irisHeldOnce) {
          this.radius = 12;
          this.irisHeld = true;
          this.frameIndex = 1;
          this.animActive = true;
          this.animType = 3;
        }
        if (this.radius <= 0 && !this.irisHeld) {
          this.state = STATE_CLOSED;
        } else {
          if (!this.irisHeld) this.radius -= 5;
        }
        // Falls through to the stage handling.
      case STATE_SCENE:
        // The stage logic advances one step every 125 ms. The iris state reaches it too, so the
        // hold animation steps here.
        if (this.elapsed > 125L) {
          this.elapsed = 0L;
          switch (this.stage) {
            // The hero walks two columns, from -1 to 1, and then waits in state 7.
            case STAGE_WALK_IN:
              if (!this.animActive) {
                this.pending = 2;
                this.animType = 1;
                this.animActive = true;
              }
              if (!this.animStep()) {
                this.animActive = false;
                this.elapsed = 0L;
                this.state = 7;
              }
              break;
            case STAGE_BOUNCE:
            {
              if (!this.animActive) {
                this.animType = 2;
                this.animActive = true;
              }
              // The non-short-circuit & runs both steps on every tick. The stage ends only when
              // both the hero animation and the player bounce are finished.
              if ((!this.animStep()) & (!this.bounceStep())) {
                this.animActive = false;
                this.stage = STAGE_WALK_ON;
              }
            }
            break;
            case STAGE_WALK_ON:
            {
              // In the iris state the walk is not restarted, so only the hold animation runs here.
              if ((!this.animActive) && (this.state == STATE_SCENE)) {
                this.pending = 4;
                this.animType = 1;
                this.animActive = true;
              }
              if (!this.animStep()) {
                this.animActive = false;
              }
              // After four more columns the hero reaches column 5, and the iris starts closing
              // there.
              if (this.pending == 0) {
                this.state = STATE_IRIS;
              }
            }
            break;
          }
        }
        break;
      case STATE_END_FADE:
        // Paints the buffer one solid colour once and removes the curtain, so the credits draw on
        // a plain background.
        this.bufferGraphics.setClip(0, 0, 128, 128);
        this.bufferGraphics.setColor(20, 28, 74);
        this.bufferGraphics.fillRect(0, 0, 128, 128);
        this.scroll = 0;
        this.curtain = 0;
        this.state = STATE_CREDITS;
        break;
      case STATE_CREDITS:
        if (this.elapsed > 100L) {
          this.scrollCredits();
          this.elapsed = 0L;
        }
        break;
      case 7:
        // Here elapsed grows by both the real time and one extra per update, until it reaches
        // 1000.
        this.elapsed += 1L;
        if (this.elapsed >= 1000L) {
          this.elapsed = 0L;
          this.frameIndex = 1;
          this.state = STATE_SCENE;
          this.stage = STAGE_BOUNCE;
        }
        break;
    }
    this.canvas.requestRepaint();
    
    if (!this.done) return true;
    return false;
  }
  /**
   * First counts down endHold using the elapsed time, which is over 100 ms per call. After that,
   * each call repaints the current page, blocks for 3 seconds, and moves on five lines. With 12
   * lines the pages start at 0, 5 and 10. Since 10 is not below 7, the scene then finishes and the
   * canvas switches to state 2.
   */
  private void scrollCredits() {
    if (this.endHold > 0L) {
      this.endHold -= this.elapsed;
      return;
    }
    this.canvas.flushRepaint();
    this.canvas.requestRepaint();
    GameCanvas.delay(3000L);
    if (this.scroll < Script.credits[this.canvas.getLanguage()].length - 5) {
      this.scroll += 5;
    } else {
      this.canvas.changeState(2);
      this.done = true;
    }
  }
  /**
   * Key 5 skips only during the credits. It also marks the canvas as skipped.
   */
  public final void onKey(int key) {
    if (this.state == STATE_CREDITS) {
      if (key == Canvas.KEY_NUM5) {
        this.canvas.changeState(2);
        this.canvas.setSkipped(true);
        this.done = true;
      }
    }
  }
  /**
   * Returns true while the bounce is still moving. Index 14 equals the row length, so the index is
   * pulled back to 12 to keep the last pair, (0, 12), on screen.
   */
  private boolean bounceStep() {
    if (!this.bouncing) return false;
    
    this.bounceIndex += 2;
    
    if (this.bounceIndex == 8) {
      this.bounceCount++;
    }
    if (this.bounceIndex == ANIM_FRAMES[5].length) {
      this.bounceIndex -= 2;
      this.bouncing = false;
      return false;
    }
    return true;
  }
  /**
   * Returns false when the current animation has finished or none is running. Each finished type
   * goes back to type 0 with frameIndex 1.
   */
  private boolean animStep() {
    if (!this.animActive) return false;
    
    switch (this.animType) {
      case 0:
        return false;
      case 1:
        if (this.pending == 0) {
          this.animType = 0;
          this.frameIndex = 1;
          this.heroOffset = 0;
          return false;
        } else {
          this.frameIndex++;
          if (this.frameIndex > ANIM_FRAMES[this.animType].length) {
            this.frameIndex = 1;
            this.pending--;
            // Wrapping to frame 1 in the next column with offset 0 keeps the position smooth. For
            // example, col 0 with offset 9 becomes col 1 with offset 0.
            this.heroCol++;
          }
          // Row 1 has 4 frames, so the offset moves 12 / 4 = 3 pixels per frame. For example,
          // frameIndex 3 gives an offset of 6.
          this.heroOffset = (12 / ANIM_FRAMES[this.animType].length * (this.frameIndex - 1));
          return true;
        }
      case 2:
        this.frameIndex++;
        // The player starts bouncing partway through the hero's five-frame animation.
        if (this.frameIndex == 3)
        {
          this.bouncing = true;
        }
        if (this.frameIndex > ANIM_FRAMES[this.animType].length) {
          this.animType = 0;
          this.frameIndex = 1;
          return false;
        }
        return true;
      case 3:
        this.frameIndex++;
        if (this.frameIndex > ANIM_FRAMES[this.animType].length)
        {
          // Ends the iris hold so the radius can shrink again.
          this.irisHeld = false;
          this.irisHeldOnce = true;
          this.animType = 0;
          this.frameIndex = 1;
          return false;
        }
        return true;
    }
    return false;
  }
}
