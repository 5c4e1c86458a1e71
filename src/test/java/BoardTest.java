/*
 * Drives Board and its Walkers the way the game loop would and checks positions and state after
 * each push. The helper push sets a creature moving, then calls update every 20 ms until no
 * creature is animating, and fails after 20 seconds. The private fields walkers, col and visible
 * are read by name through Phone.get. Creature positions come from LEVEL_CREATURES, where each
 * triple is kind, column and row.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each level's solution played through Board and Walker, and Board's own rules.
 */
public class BoardTest {
  @BeforeClass
  public static void loadSprites() throws Exception {
    // Sprites 30 to 37 are loaded once for every test, the same ids PlayScreen requests.
    assertNotNull(Phone.start());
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
        // A creature counts as moving while isMovable is false.
        moving |= !board.isMovable(i);
      }
    }
    assertFalse("still moving", moving);
  }

  static Object walker(Board board, int id) throws Exception {
    return ((Object[]) Phone.get(board, "walkers"))[id];
  }

  static int col(Board board, int id) throws Exception {
    return ((Number) Phone.get(walker(board, id), "col")).intValue();
  }

  static int row(Board board, int id) throws Exception {
    return ((Walker) walker(board, id)).getRow();
  }

  static boolean visible(Board board, int id) throws Exception {
    return ((Boolean) Phone.get(walker(board, id), "visible")).booleanValue();
  }

  @Test
  public void levelOneBumperTurnsTheTumblerBackAndTheBlockTakesThePickup() throws Exception {
    // Level 0 has id 1 at (3,3), id 2 at (7,3) and id 3 at (1,8), plus one pickup at cell 50,
    // which is column 6 of row 4 (4 * 11 + 6).
    Board board = new Board(0);
    push(board, 1, 2);
    assertTrue(col(board, 1) > 3);
    assertEquals(8, row(board, 1));
    push(board, 2, 2);
    assertFalse(board.hasPickup((byte) 6, (byte) 4));
    assertEquals(6, col(board, 2));
    assertEquals(4, row(board, 2));
    assertFalse(board.isSolved());
    push(board, 3, 2);
    assertTrue(board.isSolved());
  }

  @Test
  public void levelTwoStriderWalksOffFloaterLeavesAndDrillerBreaksTheFloor() throws Exception {
    // Level 1 has id 0 at (8,3), id 1 at (2,6) and id 2 at (4,8), with row 9 solid all the way
    // across.
    Board board = new Board(1);
    push(board, 0, 6);
    // Column 11 lies past the right edge of the 0 to 10 board.
    assertEquals(11, col(board, 0));
    push(board, 1, 2);
    assertFalse(visible(board, 1));
    assertEquals(0, row(board, 1));
    push(board, 2, 2);
    assertEquals(105, board.tileAt((byte) 3, (byte) 9, (byte) 8));
    assertEquals(9, row(board, 2));
    // The drill's dust fills the cell above the driller's row, at any row.
    javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(128, 128);
    new WorkerEffect(board, (byte) 0, (byte) 3, (byte) 9).render(screen.getGraphics());
    int[] pixel = new int[1];
    // The sampled pixel is at x 40, y 96: column 3, one 12-pixel cell above row 9. Only the low 24
    // colour bits are compared.
    screen.getRGB(pixel, 0, 1, 3 * 12 + 4, 9 * 12 - 12, 1, 1);
    assertEquals(0xffdc78, pixel[0] & 0xffffff);
    push(board, 3, 6);
    assertTrue(board.isSolved());
  }

  @Test
  public void levelThreeShoverShovesThenFlips() throws Exception {
    // Level 2 has id 1 (kind 6) at (4,4), with id 0 at (3,4) and id 2 at (5,4) on either side of
    // it.
    Board board = new Board(2);
    push(board, 1, 4);
    // Pushing the shover in place sends both neighbours outward, while the shover keeps its cell
    // and its kind.
    assertTrue(col(board, 0) < 3);
    assertTrue(col(board, 2) > 5);
    assertEquals(1, board.occupantAt((byte) 4, (byte) 4, (byte) 8));
    assertEquals(6, board.kindOf((byte) 1));
    push(board, 1, 2);
    // Ready after its shove, the shover flips to kind 1 on the next push.
    assertEquals(1, board.kindOf((byte) 1));
    assertEquals(3, col(board, 1));
    // Still standing in its cell, the flipped shover only flips again.
    push(board, 1, 2);
    assertEquals(1, board.kindOf((byte) 1));
    assertEquals(4, col(board, 1));
    push(board, 3, 6);
    assertTrue(board.isSolved());
  }

  @Test
  public void edgesAndNeighbours() throws Exception {
    Board board = new Board(0);
    // Steps that leave the 0 to 10 range give 110: left from column 0, down-right from column 10,
    // up from row 0 and down from row 10.
    assertEquals(110, board.tileAt((byte) 0, (byte) 5, (byte) 2));
    assertEquals(110, board.tileAt((byte) 10, (byte) 5, (byte) 5));
    assertEquals(110, board.tileAt((byte) 5, (byte) 0, (byte) 0));
    assertEquals(110, board.occupantAt((byte) 10, (byte) 10, (byte) 4));
    // Direction 8 reads the cell itself, and row 9 is solid (100).
    assertEquals(100, board.tileAt((byte) 0, (byte) 9, (byte) 8));
    // From (3,3), down is (3,4), one of level 0's solid cells in columns 1 to 3 of row 4, while
    // down-right is (4,4), which is open.
    assertEquals(100, board.tileAt((byte) 3, (byte) 3, (byte) 4));
    assertEquals(105, board.tileAt((byte) 3, (byte) 3, (byte) 5));
    // Id 0 stands at (2,3) and id 1 at (3,3), so each is the other's side neighbour.
    assertEquals(0, board.occupantAt((byte) 3, (byte) 3, (byte) 2));
    assertEquals(1, board.occupantAt((byte) 2, (byte) 3, (byte) 6));
    assertEquals(105, board.occupantAt((byte) 3, (byte) 3, (byte) 0));
  }

  @Test
  public void pushDirections() throws Exception {
    Board board = new Board(0);
    // Direction 5 acts like 6 and direction 3 like 2: id 1 ends in column 4 either way, and its
    // old cell goes back to 105.
    push(board, 1, 5);
    assertEquals(4, col(board, 1));
    assertEquals(105, board.occupantAt((byte) 3, (byte) 3, (byte) 8));
    board.restart();
    push(board, 1, 3);
    assertEquals(4, col(board, 1));
    board.restart();
    // Direction 4 moves in place, so id 0 keeps column 2 and still owns its cell.
    push(board, 0, 4);
    assertEquals(2, col(board, 0));
    assertEquals(0, board.occupantAt((byte) 2, (byte) 3, (byte) 8));
  }

  @Test
  public void leaderSentWithAPickupLeftDoesNotSolve() throws Exception {
    Board board = new Board(0);
    push(board, 1, 2);
    assertFalse(board.canContinue());
    // With the pickup still on (6,4), the leader's push does not solve the level.
    push(board, 3, 2);
    assertTrue(board.hasPickup((byte) 6, (byte) 4));
    assertFalse(board.canContinue());
    assertFalse(board.isSolved());
  }

  @Test
  public void restartPutsTilesPickupsAndCreaturesBack() throws Exception {
    Board board = new Board(1);
    push(board, 1, 2);
    push(board, 2, 2);
    // Restart brings back the broken tile at (3,9), id 1's visibility and row, and each occupant
    // mark. Level 1 has no pickups, so canContinue being false shows the creatures are not ready
    // again.
    board.restart();
    assertEquals(100, board.tileAt((byte) 3, (byte) 9, (byte) 8));
    assertTrue(visible(board, 1));
    assertEquals(6, row(board, 1));
    assertEquals(1, board.occupantAt((byte) 2, (byte) 6, (byte) 8));
    assertEquals(2, board.occupantAt((byte) 4, (byte) 8, (byte) 8));
    assertFalse(board.canContinue());
    board = new Board(0);
    push(board, 2, 2);
    // The taken pickup returns, and id 2 stands at (7,3) again.
    board.restart();
    assertTrue(board.hasPickup((byte) 6, (byte) 4));
    assertEquals(2, board.occupantAt((byte) 7, (byte) 3, (byte) 8));
  }
}
