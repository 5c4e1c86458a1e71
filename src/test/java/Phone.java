import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet headless in this JVM (one MIDlet a test class, each class in
 * a JVM of its own) and works its keys as a player would.
 */
public final class Phone {
  public static GameCanvas canvas;

  public static GameCanvas start() throws Exception {
    Headless.main(new String[] {"--rms", "memory", "--propertiesjad", "target/game.jad", "--appclassloader", "system", "GameMidlet"});
    long end = System.currentTimeMillis() + 20000;
    while (canvas == null && System.currentTimeMillis() < end) {
      Thread.sleep(50);
      if (MIDletBridge.getCurrentMIDlet() instanceof GameMidlet) {
        Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        if (current instanceof GameCanvas) {
          canvas = (GameCanvas) current;
        }
      }
    }
    return canvas;
  }

  /** A quick tap: the press and its release go in at once. */
  public static void tap(int keyCode) {
    canvas.keyPressed(keyCode);
    canvas.keyReleased(keyCode);
  }

  public static int key(int gameAction) {
    return canvas.getKeyCode(gameAction);
  }

  /** Reads a field of the game's own objects, private or not. */
  public static Object get(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  public static Object menu() throws Exception {
    return get(canvas, "menu");
  }

  public static int menuState() throws Exception {
    Object menu = menu();
    return menu == null ? -100 : ((Number) get(menu, "state")).intValue();
  }

  public static Object play() throws Exception {
    return get(canvas, "play");
  }

  public static Board board() throws Exception {
    return (Board) get(play(), "board");
  }

  public static int playInt(String name) throws Exception {
    return ((Number) get(play(), name)).intValue();
  }

  /** Waits until the game has taken every queued key event, and a tick more. */
  public static void drain() throws Exception {
    waitFor(new Check() {
      public boolean holds() throws Exception {
        return ((Number) get(canvas, "queueSize")).intValue() == 0;
      }
    }, 5000);
    Thread.sleep(300);
  }

  /** Moves the play cursor onto the cell with the arrow keys. */
  public static void select(int col, int row) throws Exception {
    while (playInt("cursorCol") != col || playInt("cursorRow") != row) {
      final int before = playInt("cursorCol") * 11 + playInt("cursorRow");
      int dir = playInt("cursorCol") < col ? javax.microedition.lcdui.Canvas.RIGHT
          : playInt("cursorCol") > col ? javax.microedition.lcdui.Canvas.LEFT
          : playInt("cursorRow") < row ? javax.microedition.lcdui.Canvas.DOWN : javax.microedition.lcdui.Canvas.UP;
      tap(key(dir));
      if (!waitFor(new Check() {
        public boolean holds() throws Exception {
          return playInt("cursorCol") * 11 + playInt("cursorRow") != before;
        }
      }, 5000)) {
        throw new AssertionError("cursor stuck");
      }
    }
  }

  /** Holds the creature in the cell with FIRE, then sends the key. */
  public static void pushAt(int col, int row, int keyCode) throws Exception {
    select(col, row);
    tap(key(javax.microedition.lcdui.Canvas.FIRE));
    tap(keyCode);
  }

  /** Waits until nothing on the board moves. */
  public static boolean settled(final Board board) throws Exception {
    drain();
    return waitFor(new Check() {
      public boolean holds() throws Exception {
        for (byte id = 0; id < board.getCount(); id++) {
          if (!board.isMovable(id)) {
            return false;
          }
        }
        return true;
      }
    }, 20000);
  }

  public interface Check {
    boolean holds() throws Exception;
  }

  /** Waits up to the bound for the check to hold, and tells whether it did. */
  public static boolean waitFor(Check check, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      if (check.holds()) {
        return true;
      }
      Thread.sleep(20);
    }
    return check.holds();
  }
}
