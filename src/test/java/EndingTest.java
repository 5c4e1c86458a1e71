/*
 * Plays the screen that follows the final level on the MIDlet started once for the class. Setup
 * leaves the opening menu state 4 with key -6 for main-menu state 0, the starting point
 * solveLastLevel needs. solveLastLevel saves progress at the last level, continues into it, makes
 * the pushes that solve it and waits for mode 4. endingState reads the ending's private state by
 * reflection. Each test ends back on the main menu, so the next one can solve the level again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The ending after the last level, on the real MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest {
  @BeforeClass
  public static void startPhone() throws Exception {
    assertNotNull(Phone.start());
    MenuTest.inState(4);
    Phone.tap(-6);
    MenuTest.inState(0);
  }

  /** From the main menu: continue at the last level and solve it. */
  static void solveLastLevel() throws Exception {
    byte[] progress = new byte[16];
    // Byte 0 holds the level to continue at, the same byte PlayTest reads after each level.
    progress[0] = (byte) (Board.LEVEL_COUNT - 1);
    SaveStore.saveProgress(progress);
    Phone.canvas.setNewGame(false);
    Phone.tap(Canvas.KEY_NUM5);
    MenuTest.inState(1);
    Phone.tap(Canvas.KEY_NUM5);
    assertTrue(PlayTest.inMode(3));
    assertTrue(PlayTest.atLevel(Board.LEVEL_COUNT - 1));
    Board board = Phone.board();
    Phone.pushAt(4, 4, Phone.key(Canvas.FIRE));
    assertTrue(Phone.settled(board));
    Phone.pushAt(4, 4, Canvas.KEY_NUM4);
    assertTrue(Phone.settled(board));
    Phone.pushAt(8, 8, Canvas.KEY_NUM6);
    assertTrue(PlayTest.inMode(4));
  }

  static int endingState() throws Exception {
    Object ending = Phone.get(Phone.canvas, "ending");
    // -1 means the canvas holds no ending object at all.
    return ending == null ? -1 : ((Number) Phone.get(ending, "state")).intValue();
  }

  @Test
  public void t1EndingPlaysThroughToTheMainMenu() throws Exception {
    solveLastLevel();
    // Solving the last level has already put the saved level back to 0.
    assertEquals(0, SaveStore.loadProgress()[0]);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return endingState() == 6;
      }
    }, 60000));
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return Phone.menuState() == 0;
      }
    }, 30000));
    assertEquals(Boolean.FALSE, Phone.get(Phone.canvas, "skipped"));
  }

  @Test
  public void t2FiveSkipsTheCreditsOnly() throws Exception {
    solveLastLevel();
    Thread.sleep(500);
    Phone.tap(Canvas.KEY_NUM5);
    Thread.sleep(500);
    // Half a second after the 5, the ending must still be running and short of state 6, so that
    // tap did not end it outright.
    assertTrue(endingState() >= 0 && endingState() != 6);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return endingState() == 6;
      }
    }, 60000));
    Phone.tap(Canvas.KEY_NUM5);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return Phone.menuState() == 0;
      }
    }, 8000));
    assertEquals(Boolean.TRUE, Phone.get(Phone.canvas, "skipped"));
  }
}
