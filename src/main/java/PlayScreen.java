/*
 * Plays the saved level on a Board. The constructor loads the tileset and the creature sprites,
 * then starts the level stored in progress byte 0. A key press either moves the cursor and picks
 * up the creature under it, or pushes the creature already held. Each tick, update advances the
 * board; once the board reports solved, it saves and starts the next level, or after the last
 * level it saves level 0 and switches to the ending.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The play screen (mode 3): a cursor over the board's cells holds a creature and pushes it. The
 * left soft key restarts the level, the right one returns to the menu.
 */
public final class PlayScreen {
  private GameCanvas game;
  private Board board = null;
  private int level;
  private byte cursorCol = 5;
  private byte cursorRow = 5;
  /**
   * Id of the held creature, -1 for none.
   */
  private byte held = -1;

  public PlayScreen(GameCanvas game) {
    this.game = game;
    this.game.setFrameDelay(50L);
    ImageBank.request(16);
    for (int id = 30; id <= 37; id++) {
      ImageBank.request(id);
    }
    ImageBank.loadRequested();
    HintDrawer.setTileset(ImageBank.images[16]);
    // Needs a saved progress record, because loadProgress returns null when there is none.
    this.startLevel(SaveStore.loadProgress()[0]);
  }

  private void startLevel(int level) {
    // Setting busy and painting at once shows the progress bar while the Board is built.
    this.game.setBusy(true);
    ProgressBar.setProgress(0);
    this.game.flushRepaint();
    this.level = level;
    this.board = new Board(level);
    this.held = -1;
    SoftKeyBar.setLabels(Script.texts[this.game.getLanguage()][2], Script.texts[this.game.getLanguage()][3]);
    // The popup counts levels from 1: level 0 shows LEVEL 1.
    SoftKeyBar.showPopup(Script.texts[this.game.getLanguage()][4] + (level + 1));
    this.game.setBusy(false);
    this.game.requestRepaint();
  }

  public void dispose() {
    ImageBank.release(16);
    for (int id = 30; id <= 37; id++) {
      ImageBank.release(id);
    }
  }

  private boolean isMoving() {
    for (byte id = 0; id < this.board.getCount(); id++) {
      if (!this.board.isMovable(id)) {
        return true;
      }
    }
    return false;
  }

  public void keyPressed(int keyCode) {
    if (keyCode == -6) {
      this.board.restart();
      this.held = -1;
      return;
    }
    if (keyCode == -7) {
      this.game.changeState(2);
      return;
    }
    int action = 0;
    try {
      action = this.game.getGameAction(keyCode);
    } catch (IllegalArgumentException ignored) {
    }
    boolean fire = keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE;
    boolean left = keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT;
    boolean right = keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT;
    boolean up = keyCode == Canvas.KEY_NUM2 || action == Canvas.UP;
    boolean down = keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN;
    if (this.held < 0) {
      if (fire) {
        // Direction 8 is the cursor's own cell, and 105 means no creature stands there.
        byte id = this.board.occupantAt(this.cursorCol, this.cursorRow, (byte) 8);
        if (id != 105) {
          this.held = id;
        }
      } else if (left && this.cursorCol > 0) {
        this.cursorCol--;
      } else if (right && this.cursorCol < 10) {
        this.cursorCol++;
      } else if (up && this.cursorRow > 0) {
        this.cursorRow--;
      } else if (down && this.cursorRow < 10) {
        this.cursorRow++;
      }
      return;
    }
    // Up or down lets go without pushing.
    if (up || down) {
      this.held = -1;
      return;
    }
    byte dir;
    if (left) {
      dir = 2;
    } else if (right) {
      dir = 6;
    } else if (fire && (this.board.kindOf(this.held) == 3 || this.board.kindOf(this.held) == 6)) {
      dir = 4;
    } else {
      return;
    }
    // While any creature is still moving, the push is dropped and the creature stays held.
    if (!this.isMoving()) {
      this.board.push(this.held, dir);
      this.held = -1;
    }
  }

  public void update() {
    this.board.update();
    if (this.board.isSolved()) {
      byte[] progress = SaveStore.loadProgress();
      // With 3 levels, finishing level 1 saves and starts level 2, and finishing level 2 saves 0
      // and opens the ending.
      if (this.level + 1 < Board.LEVEL_COUNT) {
        progress[0] = (byte) (this.level + 1);
        SaveStore.saveProgress(progress);
        this.startLevel(this.level + 1);
      } else {
        progress[0] = 0;
        SaveStore.saveProgress(progress);
        this.game.changeState(4);
      }
      // No repaint is requested here, because startLevel requests its own.
      return;
    }
    this.game.requestRepaint();
  }

  public void paint(Graphics g) {
    GameCanvas.drawBackground(g);
    this.board.paint(g);
    // The cursor is a plain outline over its cell, drawn where the board draws its tiles.
    g.setColor(this.held < 0 ? 0xFFFFFF : 0xFFFF00);
    g.drawRect(this.cursorCol * 12 - 2, this.cursorRow * 12 + 3, 11, 11);
    SoftKeyBar.draw(g);
    SoftKeyBar.drawPopup(g);
  }
}
