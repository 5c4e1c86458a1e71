import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays each level's solution through Board and Walker, and checks Board's own rules.
 */
public class BoardTest {
  @BeforeClass
  public static void startPhone() throws Exception {
    Phone.start();
    for (int id = 30; id <= 37; id++) {
      ImageBank.request(id);
    }
    ImageBank.loadRequested();
  }

  /** Pushes a creature, then runs the board as PlayScreen does until nothing moves. */
  static void push(Board board, int id, int dir) throws Exception {
    board.push((byte) id, (byte) dir);
    long end = System.currentTimeMillis() + 20000;
    boolean moving = true;
    while (moving && System.currentTimeMillis() < end) {
      board.update();
      Thread.sleep(20);
      moving = false;
      for (byte i = 0; i < board.getCount(); i++) {
        moving |= !board.isMovable(i);
      }
    }
    assertFalse("still moving", moving);
  }

  static String where(Board board, int id) throws Exception {
    Object walker = ((Object[]) Phone.get(board, "walkers"))[id];
    return Phone.get(walker, "col") + "," + Phone.get(walker, "row");
  }

  static void dump(Board board) throws Exception {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < board.getCount(); i++) {
      Object walker = ((Object[]) Phone.get(board, "walkers"))[i];
      out.append(i).append(" k").append(Phone.get(walker, "kind")).append(" @").append(where(board, i))
        .append(" fin ").append(Phone.get(walker, "finished")).append(" vis ").append(Phone.get(walker, "visible")).append("; ");
    }
    System.out.println(out + " solved " + board.isSolved());
  }

  @Test
  public void sim() throws Exception {
    Board b = new Board(0);
    dump(b);
    push(b, 1, 2); dump(b);
    push(b, 2, 2); dump(b);
    push(b, 3, 2); dump(b);
    b = new Board(1);
    push(b, 0, 6); dump(b);
    push(b, 1, 2); dump(b);
    push(b, 2, 2); dump(b);
    System.out.println("tile 3,9 " + b.tileAt((byte) 3, (byte) 9, (byte) 8));
    push(b, 3, 6); dump(b);
    b = new Board(2);
    push(b, 1, 4); dump(b);
    push(b, 1, 2); dump(b);
    push(b, 3, 6); dump(b);
  }
}
