/*
 * Runs the MIDlet's single game loop on its own thread and owns the active screen: menu (mode 2),
 * play (3) or ending (4), with -1 meaning quit. Key events arrive on the platform's event thread
 * and are only queued there. Each tick the loop takes one queued event, hands it to the soft key
 * bar and the current screen, runs that screen's update, paints if a repaint was asked for, then
 * sleeps frameDelay. changeState disposes the old screen and builds the new one, and clears all
 * key state so a key held across the switch does not act on the new screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one screen of the MIDlet. Its own thread runs the current mode (2 menu, 3 play, 4 ending):
 * one queued key event a tick, then the mode's update, then a paint when one was requested.
 */
public final class GameCanvas extends Canvas implements Runnable {
  /**
   * Marks that no mode switch is pending; it is kept apart from -1, which changeState treats as
   * quit.
   */
  private static final int NO_MODE = -2;

  public MidiPlayer soundPlayer;
  /**
   * Code of the last event that reached a screen: every press, but only those releases that match
   * the held key.
   */
  public int lastKeyCode;
  private GameMidlet midlet;
  /**
   * Language and sound both start from the settings record when one exists: byte 0 equal to 1
   * turns sound on, and byte 1 is the row index into Script's tables.
   */
  private byte language = 0;
  private boolean soundOn = true;
  /**
   * True when no progress record was found; it is passed to the menu when the menu is built.
   */
  private boolean newGame = false;
  /**
   * While set, paint shows only the background and the progress bar, so a screen can show progress
   * while it builds.
   */
  private boolean busy = false;
  private boolean stateChanging = false;
  private boolean repaintRequested = false;
  private boolean keyPressedFlag = false;
  private boolean keyReleasedFlag = false;
  private boolean skipped = false;
  private boolean paused = false;
  private boolean running = true;
  /**
   * Sleep after each tick; 50 ms allows at most 20 ticks a second, fewer when a tick itself takes
   * time.
   */
  private long frameDelay = 50L;
  /**
   * Starts at 0 so that the first changeState(2) has no old screen to dispose.
   */
  private int mode = 0;
  /**
   * Set by the menu; the loop switches to it only on a tick where the menu's update returns false.
   */
  private int nextMode = NO_MODE;
  private MenuScreen menu = null;
  private PlayScreen play = null;
  private GameScreen ending = null;
  // Key events wait here for the loop: codes, and whether each was a press.
  private int[] queuedCodes = new int[16];
  private boolean[] queuedPresses = new boolean[16];
  /**
   * Ring buffer state, read and written only under the lock on queuedCodes, since both threads
   * touch it.
   */
  private int queueHead = 0;
  private int queueSize = 0;
  /**
   * Code of the press last delivered, 0 for none; releases are matched against it.
   */
  private int heldKey = 0;

  public GameCanvas(GameMidlet midlet) {
    this.midlet = midlet;
    this.soundPlayer = new MidiPlayer();
    byte[] settings = SaveStore.loadSettings();
    if (settings != null) {
      this.soundOn = settings[0] == 1;
      this.language = settings[1];
    }
    this.newGame = SaveStore.loadProgress() == null;
    try {
      // A missing font image is only printed, and construction goes on.
      BitmapFont.configure(Image.createImage("/img/font.png"), true, 0);
    } catch (IOException err) {
      err.printStackTrace();
    }
    BitmapFont.setAlignment(3, 3);
    ImageBank.request(19);
    ImageBank.loadRequested();
    // The menu is built before the loop thread starts, so run never finds mode 2 with a null menu.
    this.changeState(2);
    new Thread(this).start();
  }

  public static void drawBackground(Graphics g) {
    g.setColor(20, 28, 74);
    g.fillRect(0, 0, 128, 128);
  }

  public static void clear(Graphics g) {
    ImageBank.resetClip(g);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, 128, 128);
  }

  /**
   * An interrupt only ends the sleep early.
   */
  public static void delay(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException err) {
    }
  }

  public void run() {
    while (this.running) {
      // While the canvas is hidden, neither keys nor updates run, so queued events wait for
      // showNotify; the loop still sleeps each tick.
      if (!this.paused) {
        // At most one queued event is handled per tick, so a burst of keys is spread over several
        // ticks.
        this.deliverKey();
        switch (this.mode) {
          case 2:
            if (!this.menu.update() && this.nextMode != NO_MODE) {
              this.changeState(this.nextMode);
            }
            break;
          case 3:
            this.play.update();
            break;
          case 4:
            this.ending.update();
            break;
        }
        // Paints happen only on request, either from a delivered key or from a screen's update.
        if (this.repaintRequested) {
          this.flushRepaint();
        }
      }
      GameCanvas.delay(this.frameDelay);
    }
  }

  private void deliverKey() {
    int code;
    boolean press;
    // Same lock as queueKey, which runs on the event thread.
    synchronized (this.queuedCodes) {
      if (this.queueSize == 0) {
        return;
      }
      code = this.queuedCodes[this.queueHead];
      press = this.queuedPresses[this.queueHead];
      // Wraps the head around: with 16 slots, head 15 moves to 0.
      this.queueHead = (this.queueHead + 1) % this.queuedCodes.length;
      this.queueSize--;
    }
    if (press) {
      // The soft key bar sees every press and release before the screen does.
      SoftKeyBar.handleKeyPress(code);
      this.heldKey = code;
    } else {
      SoftKeyBar.handleKeyRelease(code);
      // A release reaches the screen only after its press did, so a key held while the mode
      // changes does not act again on the new screen.
      if (code != this.heldKey) {
        return;
      }
      this.heldKey = 0;
    }
    this.lastKeyCode = code;
    switch (this.mode) {
      case 2:
        // The menu gets presses through keyPressed and matched releases through softKeyPressed;
        // play and ending get presses only.
        if (press) {
          this.menu.keyPressed(code);
        } else {
          this.keyPressedFlag = false;
          this.menu.softKeyPressed(code);
        }
        break;
      case 3:
        if (press) {
          this.play.keyPressed(code);
        }
        break;
      case 4:
        if (press) {
          this.ending.onKey(code);
        }
        break;
    }
    // Every delivered event asks for a repaint, even one the screen ignored.
    this.requestRepaint();
  }

  private void queueKey(int code, boolean press) {
    synchronized (this.queuedCodes) {
      // While 16 events are already waiting, a new one is dropped.
      if (this.queueSize < this.queuedCodes.length) {
        // The tail sits just past the live entries: head 14 with 3 queued gives (14 + 3) % 16 = 1.
        int tail = (this.queueHead + this.queueSize) % this.queuedCodes.length;
        this.queuedCodes[tail] = code;
        this.queuedPresses[tail] = press;
        this.queueSize++;
      }
    }
  }

  /**
   * Called on the event thread; it only queues, so key handling itself runs on the loop thread.
   */
  protected void keyPressed(int keyCode) {
    this.queueKey(keyCode, true);
  }

  protected void keyReleased(int keyCode) {
    this.queueKey(keyCode, false);
  }

  protected void paint(Graphics g) {
    // The clip is reset first because ImageBank.drawRegion leaves its own clip set.
    ImageBank.resetClip(g);
    if (this.busy) {
      GameCanvas.drawBackground(g);
      ProgressBar.drawProgressBar(g);
      return;
    }
    switch (this.mode) {
      // A screen that paints while it is being made is not there yet.
      case 2:
        if (this.menu != null) {
          this.menu.paint(g);
        }
        break;
      case 3:
        if (this.play != null) {
          this.play.paint(g);
        }
        break;
      case 4:
        if (this.ending != null) {
          this.ending.paint(g);
        }
        break;
    }
  }

  /** Drops the screen of the current mode and opens the screen of the given one. */
  public void changeState(int newMode) {
    // Leaving mode 4 frees its assets through the static GameScreen.unloadAssets rather than
    // through an instance dispose.
    switch (this.mode) {
      case 2:
        this.menu.dispose();
        this.menu = null;
        break;
      case 3:
        this.play.dispose();
        this.play = null;
        break;
      case 4:
        GameScreen.unloadAssets();
        this.ending = null;
        break;
    }
    // Key flags, the held key and the pending mode are cleared before the new screen exists, so
    // nothing from the old mode carries over.
    this.keyPressedFlag = false;
    this.keyReleasedFlag = false;
    this.heldKey = 0;
    this.stateChanging = false;
    this.nextMode = NO_MODE;
    // mode is set before the new screen is built, which is why paint checks each screen for null.
    this.mode = newMode;
    switch (newMode) {
      // With running false, the loop ends once the current iteration finishes.
      case -1:
        this.shutdown();
        this.midlet.notifyDestroyed();
        break;
      case 2:
        this.menu = new MenuScreen(this, this.newGame);
        break;
      case 3:
        this.play = new PlayScreen(this);
        break;
      case 4:
        this.ending = new GameScreen(this);
        break;
    }
  }

  public void hideNotify() {
    this.paused = true;
    this.soundPlayer.pause();
  }

  protected void showNotify() {
    this.paused = false;
    this.soundPlayer.resume();
    // Only the menu is told about the return; play and ending simply continue on the next tick.
    if (this.menu != null) {
      this.menu.resume();
    }
  }

  public void shutdown() {
    this.running = false;
    this.soundPlayer.stop();
  }

  /** Paints now, while the canvas is on the screen. */
  public void flushRepaint() {
    // The request is cleared even while the canvas is hidden, so that frame is never painted
    // later.
    this.repaintRequested = false;
    if (this.isShown()) {
      this.repaint();
      // serviceRepaints waits for paint to finish, so the loop thread does not update while the
      // frame is being drawn.
      this.serviceRepaints();
    }
  }

  public void requestRepaint() {
    this.repaintRequested = true;
  }

  public byte getLanguage() {
    return this.language;
  }

  public void setLanguage(int language) {
    // Kept as a byte and used as the row index into Script's tables, so it has to stay below
    // Script.languageCount.
    this.language = (byte) language;
  }

  public boolean isSoundOn() {
    return this.soundOn;
  }

  public void setSoundOn(boolean on) {
    this.soundOn = on;
    // Turning sound off stops the player, but turning it on starts nothing here.
    if (!on) {
      this.soundPlayer.stop();
    }
  }

  public boolean isNewGame() {
    return this.newGame;
  }

  public void setNewGame(boolean newGame) {
    this.newGame = newGame;
  }

  public void setBusy(boolean busy) {
    this.busy = busy;
  }

  public boolean isStateChanging() {
    return this.stateChanging;
  }

  public void setStateChanging(boolean changing) {
    this.stateChanging = changing;
  }

  public void setFrameDelay(long millis) {
    this.frameDelay = millis;
  }

  public boolean isKeyPressed() {
    return this.keyPressedFlag;
  }

  public boolean isKeyReleased() {
    return this.keyReleasedFlag;
  }

  /**
   * Toggles rather than sets, so two calls restore the flag.
   */
  public void setKeyPressed() {
    this.keyPressedFlag = !this.keyPressedFlag;
  }

  public void setKeyReleased() {
    this.keyReleasedFlag = !this.keyReleasedFlag;
  }

  public void idle() {
    Thread.yield();
  }

  public void setNextMode(int mode) {
    this.nextMode = mode;
  }

  public void setSkipped(boolean skipped) {
    this.skipped = skipped;
  }

  public boolean isPaused() {
    return this.paused;
  }
}
