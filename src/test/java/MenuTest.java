/*
 * Walks the menus of the MIDlet, started once for the class, by sending keys to its canvas and
 * reading the menu's private fields by reflection. inState polls until the menu reaches a state.
 * turn and tapUntil tap a key and poll for the result, each for up to five seconds. open steps the
 * carousel to an item before tapping 5. The tests rely on name order: the first leaves the opening
 * help, the middle ones each come back to main-menu state 0, and the last quits the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/**
 * The menu jobs on the real MIDlet, in order from a fresh install; each test after the first starts
 * and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
  @BeforeClass
  public static void startPhone() throws Exception {
    assertNotNull(Phone.start());
  }

  static void tapUntil(int keyCode, Phone.Check check) throws Exception {
    Phone.tap(keyCode);
    assertTrue(Phone.waitFor(check, 5000));
  }

  static void inState(final int state) throws Exception {
    assertTrue("menu state " + state, Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        // The state alone is not enough; the menu must also report busy as false before the next
        // key goes in.
        return Phone.menuState() == state && Phone.get(Phone.canvas, "busy") == Boolean.FALSE;
      }
    }, 5000));
  }

  /** Taps the key and waits for the cursor to reach the item. */
  static void turn(int keyCode, final int item) throws Exception {
    tapUntil(keyCode, new Phone.Check() {
      public boolean holds() throws Exception {
        return cursor() == item;
      }
    });
  }

  static int cursor() throws Exception {
    return ((Number) Phone.get(Phone.menu(), "cursor")).intValue();
  }

  static Object music() throws Exception {
    return Phone.get(Phone.canvas.soundPlayer, "player");
  }

  static String[] labels(String name) throws Exception {
    return (String[]) Phone.get(Phone.menu(), name);
  }

  /** Turns the carousel to the item and opens it with a quick tap of 5. */
  static void open(int item, int state) throws Exception {
    for (int taps = 0; cursor() != item; taps++) {
      // The carousel has five items, since UP from 0 lands on 4 and 8 wraps 4 back to 0. At most
      // four taps are needed, and the loop fails before a fifth.
      assertTrue("carousel stuck", taps < 5);
      final int before = cursor();
      tapUntil(Phone.key(Canvas.DOWN), new Phone.Check() {
        public boolean holds() throws Exception {
          return cursor() != before;
        }
      });
    }
    Phone.tap(Canvas.KEY_NUM5);
    inState(state);
  }

  @Test
  public void t1FreshInstallOpensHelpThenMainMenuWithMusic() throws Exception {
    inState(4);
    // On a fresh install, state 4 shows the first help page, and no music plays before it is left.
    assertSame(Script.helpLines[0], Phone.get(Phone.menu(), "listItems"));
    assertNull(music());
    // The key -6 leaves it for the main menu, where the music player appears.
    Phone.tap(-6);
    inState(0);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return music() != null;
      }
    }, 5000));
    // With no popup shown yet, key 1 is left to the screen.
    assertFalse(SoftKeyBar.handleKeyPress(Canvas.KEY_NUM1));
  }

  @Test
  public void t2CarouselTurnsAndWraps() throws Exception {
    assertEquals(0, cursor());
    // From 0, UP wraps to the last item, 4; 8 wraps from 4 back to 0, then moves forward, and 2
    // moves back.
    turn(Phone.key(Canvas.UP), 4);
    turn(Canvas.KEY_NUM8, 0);
    turn(Canvas.KEY_NUM8, 1);
    turn(Canvas.KEY_NUM2, 0);
  }

  @Test
  public void t3HeldFireOpensOnlyOnItsRelease() throws Exception {
    open(2, 3);
    Phone.tap(-6);
    inState(0);
    // Pressing 5 and holding it for 600 ms opens nothing; only the release opens item 2, in state
    // 3.
    Phone.canvas.keyPressed(Canvas.KEY_NUM5);
    Thread.sleep(600);
    assertEquals(0, Phone.menuState());
    Phone.canvas.keyReleased(Canvas.KEY_NUM5);
    inState(3);
    Phone.tap(-6);
    inState(0);
  }

  @Test
  public void t4StoryAndHelpPageWithinTheirBounds() throws Exception {
    open(2, 3);
    assertSame(Script.episodeLines[0], Phone.get(Phone.menu(), "listItems"));
    // Pages start five lines apart after the first line. With 12 lines, pages is 2 and the offsets
    // run 5, 10, 10. Each loop steps one page past its end to check the offset is clamped.
    final int pages = (Script.episodeLines[0].length - 1) / 5;
    for (int i = 1; i <= pages + 1; i++) {
      Phone.tap(Phone.key(Canvas.DOWN));
      Phone.drain();
      assertEquals(Math.min(i, pages) * 5, ((Number) Phone.get(Phone.menu(), "scrollOffset")).intValue());
    }
    for (int i = pages - 1; i >= -1; i--) {
      Phone.tap(Canvas.KEY_NUM2);
      Phone.drain();
      // Going up, i reaches -1, so the last tap checks that the offset holds at 0.
      assertEquals(Math.max(i, 0) * 5, ((Number) Phone.get(Phone.menu(), "scrollOffset")).intValue());
    }
    Phone.tap(-6);
    inState(0);
    open(3, 4);
    assertSame(Script.helpLines[0], Phone.get(Phone.menu(), "listItems"));
    Phone.canvas.keyPressed(Canvas.KEY_NUM8);
    Thread.sleep(1200);
    Phone.canvas.keyReleased(Canvas.KEY_NUM8);
    Phone.drain();
    // Holding 8 for 1.2 s must scroll exactly two pages from the top.
    assertEquals(10, ((Number) Phone.get(Phone.menu(), "scrollOffset")).intValue());
    Phone.tap(-6);
    inState(0);
  }

  @Test
  public void t5OptionsChangeLanguageAndSoundAndBackSavesThem() throws Exception {
    open(1, 2);
    assertEquals(0, cursor());
    Phone.tap(Canvas.KEY_NUM5);
    inState(5);
    // UP from language 0 wraps to the last one. Two taps of 8 then step through 0 to 1, and FIRE
    // confirms it.
    Phone.tap(Phone.key(Canvas.UP));
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return ((Number) Phone.get(Phone.menu(), "selectedLanguage")).intValue() == Script.languageCount - 1;
      }
    }, 5000));
    Phone.tap(Canvas.KEY_NUM8);
    Phone.tap(Canvas.KEY_NUM8);
    Phone.tap(Phone.key(Canvas.FIRE));
    inState(2);
    assertEquals(1, Phone.canvas.getLanguage());
    // The labels are rebuilt at once from the new language's texts; the sound label is two texts
    // joined.
    assertEquals(Script.texts[1][20], labels("mainLabels")[0]);
    assertEquals(Script.texts[1][29], labels("optionLabels")[0]);
    assertEquals(Script.texts[1][23] + Script.texts[1][24], labels("optionLabels")[1]);

    turn(Canvas.KEY_NUM8, 1);
    Phone.tap(Canvas.KEY_NUM5);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        // Tapping 5 on item 1 turns sound off, stops the music and swaps the label's second text
        // from 24 to 25.
        return !Phone.canvas.isSoundOn() && music() == null
          && labels("optionLabels")[1].equals(Script.texts[1][23] + Script.texts[1][25]);
      }
    }, 5000));
    Phone.tap(-6);
    inState(0);
    assertNull(music());
    byte[] settings = SaveStore.loadSettings();
    // Leaving the options with -6 saves them: byte 0 holds sound, 0 for off, and byte 1 holds the
    // language.
    assertEquals(0, settings[0]);
    assertEquals(1, settings[1]);

    // Started again, the game reads the saved settings back.
    GameCanvas again = new GameCanvas((GameMidlet) MIDletBridge.getCurrentMIDlet());
    // Even when shut down right away, the second canvas reports what its constructor read from the
    // store.
    again.shutdown();
    assertEquals(1, again.getLanguage());
    assertFalse(again.isSoundOn());

    open(1, 2);
    assertEquals(0, cursor());
    turn(Canvas.KEY_NUM8, 1);
    Phone.tap(Canvas.KEY_NUM5);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return Phone.canvas.isSoundOn();
      }
    }, 5000));
    // The rest undoes both changes, back to sound on and language 0, and checks that the store
    // holds those too.
    turn(Canvas.KEY_NUM2, 0);
    Phone.tap(Canvas.KEY_NUM5);
    inState(5);
    Phone.tap(Canvas.KEY_NUM8);
    Phone.tap(Canvas.KEY_NUM5);
    inState(2);
    assertEquals(0, Phone.canvas.getLanguage());
    assertEquals(Script.texts[0][20], labels("mainLabels")[0]);
    Phone.tap(-6);
    inState(0);
    assertNotNull(music());
    assertEquals(1, SaveStore.loadSettings()[0]);
    assertEquals(0, SaveStore.loadSettings()[1]);
  }

  @Test
  public void t6ExitAsksFirstNoReturnsYesQuits() throws Exception {
    open(4, 7);
    // In the exit prompt, -7 goes back to the main menu, while -6 ends the MIDlet.
    Phone.tap(-7);
    inState(0);
    open(4, 7);
    Phone.tap(-6);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean holds() throws Exception {
        return MIDletBridge.getCurrentMIDlet() instanceof GameMidlet == false;
      }
    }, 5000));
    assertEquals(Boolean.FALSE, Phone.get(Phone.canvas, "running"));
  }
}
