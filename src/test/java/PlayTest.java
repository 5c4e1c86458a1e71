/*
 * Plays level 0 from a fresh install on the MIDlet started once for the class, using keys on its
 * canvas and reading the canvas, play object and board by reflection. inMode and atLevel poll for
 * up to ten seconds for the canvas mode and the play level. at asks the board which creature is in
 * a cell. The tests rely on name order: each one continues from the board, cursor and saved
 * progress the one before left.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Playing the levels on the real MIDlet, in order from a fresh install.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
  @BeforeClass
  public static void startPhone() throws Exception {
    assertNotNull(Phone.start());
  }

  static boolean inMode(final int mode) throws Exception {
    return Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        // Mode 2 also needs a menu to exist, since menuState gives -100 while the menu field is
        // null.
        return ((Number) Phone.get(Phone.canvas, "mode")).intValue() == mode && (mode != 2 || Phone.menuState() >= 0);
      }
    }, 10000);
  }

  static boolean atLevel(final int level) throws Exception {
    return Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return Phone.play() != null && Phone.playInt("level") == level;
      }
    }, 10000);
  }

  static byte at(int col, int row) throws Exception {
    return Phone.board().occupantAt((byte) col, (byte) row, (byte) 8);
  }

  @Test
  public void t1PlayOnAFreshInstallStartsLevelOne() throws Exception {
    MenuTest.inState(4);
    // No progress is stored before the first game.
    assertNull(SaveStore.loadProgress());
    Phone.tap(-6);
    MenuTest.inState(0);
    Phone.tap(Canvas.KEY_NUM5);
    assertTrue(inMode(3));
    assertTrue(atLevel(0));
    assertEquals(0, SaveStore.loadProgress()[0]);
    assertEquals(16, SaveStore.loadProgress().length);
  }

  @Test
  public void t2CursorMovesAndAnEmptyCellHoldsNothing() throws Exception {
    Phone.select(5, 5);
    // 4 moves the cursor one column left and 2 moves it one row up, so (5,5) goes to (4,4).
    Phone.tap(Canvas.KEY_NUM4);
    Phone.tap(Canvas.KEY_NUM2);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return Phone.playInt("cursorCol") == 4 && Phone.playInt("cursorRow") == 4;
      }
    }, 5000));
    Phone.tap(Canvas.KEY_NUM6);
    Phone.tap(Canvas.KEY_NUM8);
    // On an empty cell, 5 holds nothing, so the 4 after it moves the cursor instead of pushing: 6
    // and 8 reach (5,5), and 4 ends at (4,5).
    Phone.tap(Canvas.KEY_NUM5);
    Phone.tap(Canvas.KEY_NUM4);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return Phone.playInt("cursorCol") == 4 && Phone.playInt("cursorRow") == 5;
      }
    }, 5000));
    assertEquals(-1, Phone.playInt("held"));
    assertTrue(Phone.settled(Phone.board()));
  }

  @Test
  public void t3PushesMoveCreaturesAndWaitWhileAnythingMoves() throws Exception {
    Board board = Phone.board();
    Phone.pushAt(3, 3, Phone.key(Canvas.LEFT));
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        // isMovable goes false once creature 1 is under way.
        return !Phone.board().isMovable((byte) 1);
      }
    }, 5000));
    assertEquals(105, at(3, 3));
    // The block stays while the tumbler moves.
    Phone.pushAt(7, 3, Canvas.KEY_NUM4);
    Thread.sleep(300);
    // While creature 1 moves, the push at (7,3) is only held: creature 2 stays put and held is set
    // to 2.
    assertEquals(2, at(7, 3));
    assertEquals(2, Phone.playInt("held"));
    // Tapping 2 lets go of it, and held goes back to -1.
    Phone.tap(Canvas.KEY_NUM2);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return Phone.playInt("held") == -1;
      }
    }, 5000));
    assertTrue(Phone.settled(board));
    Phone.pushAt(7, 3, Canvas.KEY_NUM4);
    assertTrue(Phone.settled(board));
    // Once the board settles, the same push goes through, and the pickup at (6,4) is gone.
    assertEquals(105, at(7, 3));
    assertFalse(board.hasPickup((byte) 6, (byte) 4));
  }

  @Test
  public void t4LeftSoftKeyRestartsTheLevel() throws Exception {
    Phone.tap(-6);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        // Restarting puts both creatures back in their cells and brings the pickup back.
        return at(7, 3) == 2 && at(3, 3) == 1;
      }
    }, 5000));
    assertTrue(Phone.board().hasPickup((byte) 6, (byte) 4));
  }

  @Test
  public void t5SolvedLevelSavesProgressThenContinueAndNewGame() throws Exception {
    Board board = Phone.board();
    Phone.pushAt(3, 3, Phone.key(Canvas.LEFT));
    assertTrue(Phone.settled(board));
    Phone.pushAt(7, 3, Phone.key(Canvas.LEFT));
    assertTrue(Phone.settled(board));
    // This third push solves level 0, which moves play to level 1 and saves 1 in byte 0.
    Phone.pushAt(1, 8, Phone.key(Canvas.LEFT));
    assertTrue(atLevel(1));
    assertEquals(1, SaveStore.loadProgress()[0]);

    // -7 leaves play for the menu, where 5 opens state 1; the first item there continues at the
    // saved level.
    Phone.tap(-7);
    assertTrue(inMode(2));
    MenuTest.inState(0);
    Phone.tap(Canvas.KEY_NUM5);
    MenuTest.inState(1);
    Phone.tap(Canvas.KEY_NUM5);
    assertTrue(inMode(3));
    assertTrue(atLevel(1));

    Phone.tap(-7);
    assertTrue(inMode(2));
    Phone.tap(Canvas.KEY_NUM5);
    MenuTest.inState(1);
    Phone.tap(Canvas.KEY_NUM8);
    Phone.tap(Canvas.KEY_NUM5);
    // Item 1 of state 1 leads to state 8, where -6 starts a new game at level 0 and rewrites the
    // progress.
    MenuTest.inState(8);
    Phone.tap(-6);
    assertTrue(inMode(3));
    assertTrue(atLevel(0));
    byte[] progress = SaveStore.loadProgress();
    assertEquals(0, progress[0]);
    assertEquals(-1, progress[14]);
    assertEquals(0, progress[15]);
  }

  @Test
  public void t6PhonePauseHoldsTheGameAndResumeGoesOn() throws Exception {
    final Board board = Phone.board();
    Phone.pushAt(3, 3, Phone.key(Canvas.LEFT));
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return !board.isMovable((byte) 1);
      }
    }, 5000));
    MIDletBridge.getMIDletAccess().pauseApp();
    // The sleep lets the pause reach the game before the tumbler's mode, frame and column are
    // read.
    Thread.sleep(300);
    Object tumbler = ((Object[]) Phone.get(board, "walkers"))[1];
    String before = Phone.get(tumbler, "mode") + " " + Phone.get(tumbler, "frame") + " " + Phone.get(tumbler, "col");
    Thread.sleep(1500);
    assertEquals(before, Phone.get(tumbler, "mode") + " " + Phone.get(tumbler, "frame") + " " + Phone.get(tumbler, "col"));
    assertFalse(board.isMovable((byte) 1));
    MIDletBridge.getMIDletAccess().startApp();
    assertTrue(Phone.settled(board));
    // After resuming, the cursor, left at column 3 by the push, still answers keys: 6 moves it to
    // column 4.
    Phone.tap(Canvas.KEY_NUM6);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return Phone.playInt("cursorCol") == 4;
      }
    }, 5000));
  }
}
