/*
 * Animates and moves one piece across a grid of 12-pixel cells, 11 columns wide, by running a
 * state machine for each kind on a timer. A begin method or flip() saves the position, picks a
 * starting mode and starts the clock. Each call to advance() then steps one frame once 100 ms have
 * built up, calls probe() at each row's second frame to push, link or turn back from the occupant
 * ahead, and calls nextStep() when a row's frames run out. nextStep() hands off to the step method
 * for the kind, which reads Board tile and occupant codes, moves col or row by one cell, and picks
 * the next mode or settles. paint() and paintSide() draw whatever mode and frame select from the
 * kind's table and sprite sheet, and next and prev chain walkers into a list that only the setters
 * touch.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Walker {
   private Board board;
   /**
    * Neighbours in a doubly linked chain kept by callers; this class only stores and returns them.
    */
   private Walker next;
   private Walker prev;
   /**
    * Frame table for kind 2, indexed by mode. Rows 0 to 12 drive the walking modes and rows 13 and
    * 14 feed paintSide. Row 29 holds the two sprite columns paintSide uses for its default side,
    * and row 30 is the mode 30 repeat animation, whose columns above 50 select altSprite.
    */
   private static final byte[][] TABLE_KIND2 = new byte[][]{{1, 0, 0, 13, 0, 0, 14, 0, 0, 7, -12, 0}, {8, -12, 0, 9, -12, 0, 10, -12, 0}, {11, 0, 4, 12, 0, 8, 7, -12, 12}, {7, -12, 4, 7, -12, 8, 7, -12, 12}, {6, -12, 0, 5, -12, 0, 4, -12, 0}, {3, 0, 4, 2, 0, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {2, 0, 0, 3, 0, 0, 4, 0, 0}, {5, -12, 4, 6, -12, 8, 7, -12, 12}, {7, -12, 4, 7, -12, 8, 7, -12, 12}, {12, 0, 0, 11, 0, 0, 10, 0, 0}, {9, -12, 4, 8, -12, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}, {1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}, {4, -6, -22, 4, -9, -21, 4, -12, -22, 4, -15, -21}, {10, -6, -22, 10, -3, -21, 10, 0, -22, 10, 3, -21}, {4, -6, -15, 4, -6, -18, 4, -6, -21, 4, -6, -24}, {10, -6, -15, 10, -6, -18, 10, -6, -21, 10, -6, -24}, {4, -6, -15, 4, -6, -12, 4, -6, -14, 4, -6, -8}, {10, -6, -15, 10, -6, -12, 10, -6, -14, 10, -6, -8}, null, null, null, null, null, null, null, null, {4, 10}, {52, 0, 0, 51, 0, 0, 52, 0, 0}};
   /**
    * Same walking rows as kind 2, but row 30 has seven frames, all with columns above 50, so the
    * mode 30 animation comes entirely from altSprite.
    */
   private static final byte[][] TABLE_KIND9 = new byte[][]{{1, 0, 0, 13, 0, 0, 14, 0, 0, 7, -12, 0}, {8, -12, 0, 9, -12, 0, 10, -12, 0}, {11, 0, 4, 12, 0, 8, 7, -12, 12}, {7, -12, 4, 7, -12, 8, 7, -12, 12}, {6, -12, 0, 5, -12, 0, 4, -12, 0}, {3, 0, 4, 2, 0, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {2, 0, 0, 3, 0, 0, 4, 0, 0}, {5, -12, 4, 6, -12, 8, 7, -12, 12}, {7, -12, 4, 7, -12, 8, 7, -12, 12}, {12, 0, 0, 11, 0, 0, 10, 0, 0}, {9, -12, 4, 8, -12, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, {51, 0, 0, 51, 0, 0, 52, 0, 0, 52, 0, 0, 53, 0, 0, 52, 0, 0, 51, 0, 0}};
   /**
    * Only modes 0, 1, 7, 13 to 20, 23, 29 and 30 have rows here; stepWait plays 23, then 1, then
    * 0.
    */
   private static final byte[][] TABLE_KIND3 = new byte[][]{{1, -3, 0, 4, -3, 0, 1, -3, 0}, {4, -3, 0, 1, -3, 0, 4, -3, 0}, null, null, null, null, null, {4, -3, 0, 1, -3, 0, 4, -3, 0}, null, null, null, null, null, {1, -3, 0, 1, -3, 0, 1, -3, 0, 1, -3, 0, 1, -3, 0}, {1, -3, 0, 1, -3, 0, 1, -3, 0, 1, -3, 0, 1, -3, 0}, {1, -4, -22, 4, -9, -21, 1, -13, -22, 4, -17, -21}, {1, -3, -22, 4, 1, -21, 1, 4, -22, 4, 9, -21}, {1, -3, -15, 4, -3, -18, 1, -3, -21, 4, -3, -24}, {1, -3, -15, 4, -3, -18, 1, -3, -21, 4, -3, -24}, {1, -3, -15, 4, -3, -12, 1, -3, -14, 4, -3, -8}, {1, -3, -15, 4, -3, -12, 1, -3, -14, 4, -3, -8}, null, null, {1, -3, 0, 2, -3, 0, 3, -3, 0, 2, -3, 0}, null, null, null, null, null, {1, 1}, {4, -3, 0, 1, -3, 0, 4, -3, 0}};
   /**
    * Kind 5 table. Rows 21 and 22 serve the leftward and rightward runs of stepWall. Rows 5 and 11
    * are null, and stepWall never moves into modes 5 or 11.
    */
   private static final byte[][] TABLE_KIND5 = new byte[][]{{1, 0, 0, 12, -12, 0, 13, -12, 0}, {1, 0, 0, 8, -12, 0, 9, -12, 0}, {4, -6, 4, 7, -6, 8, 6, -6, 12}, {5, -6, 0, 4, -6, 3, 7, -6, 6, 6, -6, 9}, {5, -24, 0, 3, -12, 0, 10, -12, 0}, null, {7, -6, 0, 6, -9, 0}, {1, 0, 0, 2, 0, 0, 3, 0, 0}, {4, -6, 4, 5, -6, 8, 6, -6, 12}, {4, -6, 0, 5, -6, 3, 6, -6, 6, 7, -6, 9}, {4, -12, 0, 9, 0, 0, 11, 0, 0}, null, {6, -6, 0, 7, -3, 0}, {1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}, {1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}, {4, -6, -22, 4, -9, -21, 4, -12, -22, 4, -15, -21}, {4, -6, -22, 4, -3, -21, 4, 0, -22, 4, 3, -21}, {4, -6, -15, 4, -6, -18, 4, -6, -21, 4, -6, -24}, {4, -6, -15, 4, -6, -18, 4, -6, -21, 4, -6, -24}, {4, -6, -15, 4, -6, -12, 4, -6, -14, 4, -6, -8}, {4, -6, -15, 4, -6, -12, 4, -6, -14, 4, -6, -8}, {5, 0, 0, 4, -3, 0, 7, -6, 0, 6, -9, 0}, {4, -12, 0, 5, -9, 0, 6, -6, 0, 7, -3, 0}, null, null, null, null, null, null, {4, 4}, {51, -2, 0, 1, 0, 0, 52, 1, 0, 1, 0, 0, 51, -2, 0, 1, 0, 0, 52, 1, 0}};
   /**
    * Kind 7 table. Rows 25 to 28 are the extra modes of stepSpecial. Rows 27 and 28 are one-cell
    * shifts with x offsets of 4, 8 and 12 pixels, played before 25 or 26.
    */
   private static final byte[][] TABLE_KIND7 = new byte[][]{{1, 0, 0, 13, 0, 0, 14, 0, 0, 7, -12, 0}, {8, -12, 0, 9, -12, 0, 10, -12, 0}, {11, 0, 4, 12, 0, 8, 7, -12, 12}, {7, -12, 4, 7, -12, 8, 7, -12, 12}, {6, -12, 0, 5, -12, 0, 4, -12, 0}, {3, 0, 4, 2, 0, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {2, 0, 0, 3, 0, 0, 4, 0, 0}, {5, -12, 4, 6, -12, 8, 7, -12, 12}, {7, -12, 4, 7, -12, 8, 7, -12, 12}, {12, 0, 0, 11, 0, 0, 10, 0, 0}, {9, -12, 4, 8, -12, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}, {1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}, {4, -6, -22, 4, -9, -21, 4, -12, -22, 4, -15, -21}, {10, -6, -22, 10, -3, -21, 10, 0, -22, 10, 3, -21}, {4, -6, -15, 4, -6, -18, 4, -6, -21, 4, -6, -24}, {10, -6, -15, 10, -6, -18, 10, -6, -21, 10, -6, -24}, {4, -6, -15, 4, -6, -12, 4, -6, -14, 4, -6, -8}, {10, -6, -15, 10, -6, -12, 10, -6, -14, 10, -6, -8}, null, null, null, null, {15, -6, 0, 16, -6, 0, 17, -6, 0, 18, -6, 0}, {15, -6, 0, 16, -6, 0, 17, -6, 0, 18, -6, 0}, {1, -4, 0, 1, -8, 0, 1, -12, 0}, {1, 4, 0, 1, 8, 0, 1, 12, 0}, {4, 10}, {15, -5, 0, 16, -5, 0, 15, -5, 0, 16, -5, 0}};
   /**
    * Kind 6 table. Its row 0 uses sprite columns 24 and 25, and row 23 is the two-frame mode that
    * beginMove starts and stepPush ends by settling.
    */
   private static final byte[][] TABLE_KIND6 = new byte[][]{{1, 0, 0, 24, 0, 0, 25, 0, 0, 7, -12, 0}, {8, -12, 0, 9, -12, 0, 10, -12, 0}, {11, 0, 4, 12, 0, 8, 7, -12, 12}, {7, -12, 4, 7, -12, 8, 7, -12, 12}, {6, -12, 0, 5, -12, 0, 4, -12, 0}, {3, 0, 4, 2, 0, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {2, 0, 0, 3, 0, 0, 4, 0, 0}, {5, -12, 4, 6, -12, 8, 7, -12, 12}, {7, -12, 4, 7, -12, 8, 7, -12, 12}, {12, 0, 0, 11, 0, 0, 10, 0, 0}, {9, -12, 4, 8, -12, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}, {1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}, {4, -6, -22, 4, -9, -21, 4, -12, -22, 4, -15, -21}, {10, -6, -22, 10, -3, -21, 10, 0, -22, 10, 3, -21}, {4, -6, -15, 4, -6, -18, 4, -6, -21, 4, -6, -24}, {10, -6, -15, 10, -6, -18, 10, -6, -21, 10, -6, -24}, {4, -6, -15, 4, -6, -12, 4, -6, -14, 4, -6, -8}, {10, -6, -15, 10, -6, -12, 10, -6, -14, 10, -6, -8}, null, null, {13, 0, 0, 14, 0, 0}, null, null, null, null, null, {4, 10}, {13, 0, 0, 14, 0, 0, 13, 0, 0}};
   /**
    * Table installed by flip(). Only rows 2 to 4 and 8 to 10 carry walking frames, the two
    * three-mode paths that stepClimb walks through.
    */
   private static final byte[][] TABLE_TURN = new byte[][]{null, null, {15, 0, 0, 16, 0, 0, 17, 0, 0}, {17, 0, 4, 17, 0, 8, 17, 0, 12}, {17, 0, 0, 18, 0, 0, 19, 0, 0}, null, null, null, {20, -12, 0, 21, -12, 0, 17, 0, 0}, {17, 0, 4, 17, 0, 8, 17, 0, 12}, {17, 0, 0, 22, -12, 0, 23, -12, 0}, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, {1, 1, 1}, null};
   /**
    * Kind 8 table. Every walking frame shows sprite column 1, so the motion comes only from the
    * offsets; for example, row 1 slides -4, -8 and -12 pixels, one full cell.
    */
   private static final byte[][] TABLE_KIND8 = new byte[][]{{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}, {1, -4, 0, 1, -8, 0, 1, -12, 0}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {1, -4, 0, 1, -8, 0, 1, -12, 0}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {1, 4, 0, 1, 8, 0, 1, 12, 0}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {1, 4, 0, 1, 8, 0, 1, 12, 0}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {1, 0, 4, 1, 0, 8, 1, 0, 12}, {1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}, {1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}, {1, 0, -22, 1, -3, -21, 1, -6, -22, 1, -14, -21}, {1, 0, -22, 1, 3, -21, 1, 6, -22, 1, 14, -21}, {1, 0, -15, 1, 0, -18, 1, 0, -21, 1, 0, -24}, {1, 0, -15, 1, 0, -18, 1, 0, -21, 1, 0, -24}, {1, 0, -15, 1, 0, -12, 1, 0, -14, 1, 0, -8}, {1, 0, -15, 1, 0, -12, 1, 0, -14, 1, 0, -8}, null, null, null, null, null, null, null, null, {1, 1}, {51, 0, 0, 52, 0, 0, 53, 0, 0}};
   /**
    * Kind 4 table. Its rising rows use negative y offsets because stepFall decreases row. Rows 31
    * and 32 are played while a hidden walker rises off the top.
    */
   private static final byte[][] TABLE_KIND4 = new byte[][]{{1, -12, 0, 13, -12, 3, 14, -12, 3, 7, 0, 0}, {12, -12, 0, 11, -12, 0, 10, -12, 0}, {9, 0, -4, 8, 0, -8, 1, -12, -12}, {1, -12, -4, 1, -12, -8, 1, -12, -12}, {2, -12, 0, 3, -12, 0, 4, -12, 0}, {5, 0, -4, 6, 0, -8, 7, 0, -12}, {7, 0, -4, 7, 0, -8, 7, 0, -12}, {6, 0, 0, 5, 0, 0, 4, 0, 0}, {3, -12, -4, 2, -12, -8, 1, -12, -12}, {1, -12, -4, 1, -12, -8, 1, -12, -12}, {8, 0, 0, 9, 0, 0, 10, 0, 0}, {11, -12, -4, 12, -12, -8, 7, 0, -12}, {7, 0, -4, 7, 0, -8, 7, 0, -12}, {1, -12, 0, 1, -12, 0, 1, -12, 0, 1, -12, 0, 1, -12, 0}, {1, -12, 0, 1, -12, 0, 1, -12, 0, 1, -12, 0, 1, -12, 0}, {4, -6, -11, 4, -9, -8, 4, -12, -11, 4, -15, -8}, {10, -6, -11, 10, -3, -8, 10, 0, -11, 10, 3, -8}, {4, -6, -8, 4, -6, -14, 4, -6, -18, 4, -6, -22}, {10, -6, -8, 10, -6, -14, 10, -6, -18, 10, -6, -22}, {4, -6, -8, 4, -6, -6, 4, -6, -3, 4, -6, 0}, {10, -6, -8, 10, -6, -6, 10, -6, -3, 10, -6, 0}, null, null, null, null, null, null, null, null, {4, 10}, {51, 0, 0, 52, 0, 0, 53, 0, 0, 54, 0, 0, 53, 0, 0, 52, 0, 0, 51, 0, 0}, {1, -12, -4, 1, -12, -8, 1, -12, -12}, {7, 0, -4, 7, 0, -8, 7, 0, -12}};
   /**
    * Id this walker acts for: probe() never pushes or links a target equal to it, and link,
    * isLinked and markOwner receive it.
    */
   private byte owner;
   /**
    * Chooses the frame table, sprite and step method; flip() sets it to 1 and restart() turns 1 or
    * 6 back into 6.
    */
   private byte kind;
   /**
    * Cell column. Board columns run 0 to 10, and stepWall stops at -1 and 11 as off the board.
    */
   private byte col;
   /**
    * Cell row. Larger values are lower on screen because paint places the sprite at row * 12;
    * stepWalk increases it, stepFall decreases it.
    */
   private byte row;
   /**
    * When false, paint draws nothing except modes 31 and 32, which are drawn rising off the top;
    * isReady counts a hidden walker as ready.
    */
   private boolean visible = true;
   /**
    * Column and row captured by savePosition() at each begin call, restored by restart().
    */
   private byte[] savedPos = new byte[2];
   /**
    * Counts turn-backs from kind-3 occupants in stepWall mode 21; past 20 the walker stops. Only
    * restart() resets it.
    */
   private int stepCount = 0;
   /**
    * True while advance() runs the clock. paint() also uses it to split walkers into two drawing
    * passes.
    */
   private boolean active = false;
   /**
    * Set when a step comes to rest and read by isReady(); stepWall can set it while the walker is
    * still moving.
    */
   private boolean finished = false;
   /**
    * Set after a probe pushes a non-kind-3 occupant. advance() then stops probing, and the next
    * landing check calls fail() instead of carrying on.
    */
   private boolean waiting = false;
   /**
    * Slots for kind 3 only, -1 meaning empty; stays null for other kinds.
    */
   private byte[] items = null;
   /**
    * Shared by all walkers: each restart of a kind 1 or 6 walker flips it, so those walkers
    * alternate between visible and hidden.
    */
   private static boolean toggle = true;
   /**
    * Rows played in modes 31 and 32. paint() draws them at row -timer, and stepFall stops at 2.
    */
   private int timer = 0;
   /**
    * Sheet of frames laid side by side, frameWidth pixels each, with sprite column 1 at source x
    * 0.
    */
   private Image sprite = null;
   /**
    * Sheet used for table columns above 50, counted from 51, drawn with altFrameHeight.
    */
   private Image altSprite = null;
   private int frameWidth;
   private int frameHeight;
   private int altFrameHeight;
   /**
    * Extra drawing owned by this walker, painted before the sprite and dropped once its advance()
    * returns true.
    */
   private WorkerEffect effect = null;
   /**
    * Scratch value for paintSide: either a pixel offset into the sheet or a table row index.
    */
   private int srcX = 0;
   /**
    * Clock state in milliseconds: [0] previous tick, [1] latest tick, [2] time built up toward
    * frameDelay.
    */
   private long[] times = new long[]{0L, 0L, 0L};
   // each row holds triples of (sprite column, x offset, y offset) per animation frame
   private byte[][] frames;
   /**
    * Per-mode delays. Every constructor branch leaves this null, so nextStep() keeps frameDelay at
    * 100 ms.
    */
   private long[] frameDurations;
   private long frameDelay = 100L;
   /**
    * In mode 30 each frame is held for this many delays; with 2 and 100 ms, that is 200 ms per
    * frame.
    */
   private int repeatCount = 2;
   private int repeatCounter = 0;
   /**
    * Current state and row index into frames; modes 0 and 30 count as idle.
    */
   private byte mode = 0;
   /**
    * Triple index within frames[mode]. -1 and -2 select the first or fourth triple of row 0 as a
    * pose that lasts one delay.
    */
   private byte frame = 0;
   /**
    * Passes through mode 25 or 26 counted by stepSpecial; the second pass moves on. Only restart()
    * resets it.
    */
   private byte phase = 0;

   public Walker(byte owner, byte kind, byte col, byte row, Board board, byte itemCapacity) {
      this.board = board;
      this.owner = owner;
      this.kind = kind;
      this.col = col;
      this.row = row;
      // Only kind 3 carries items, and every slot starts at -1, the empty marker that addItem and
      // hasItem rely on.
      if(this.kind == 3) {
         this.items = new byte[itemCapacity];

         for(int i = 0; i < this.items.length; ++i) {
            this.items[i] = -1;
         }
      }

      // Kinds 2 to 9 each get their table, frame width and ImageBank sheet here.
      switch(this.kind) {
      case 2:
         this.frames = TABLE_KIND2;
         this.frameDurations = null;
         this.frameWidth = 24;
         this.sprite = ImageBank.images[31];
         break;
      case 3:
         this.frames = TABLE_KIND3;
         this.frameDurations = null;
         this.frameWidth = 18;
         this.sprite = ImageBank.images[32];
         break;
      case 4:
         this.frames = TABLE_KIND4;
         this.frameDurations = null;
         this.frameWidth = 24;
         this.sprite = ImageBank.images[30];
         break;
      case 5:
         this.frames = TABLE_KIND5;
         this.frameDurations = null;
         this.frameWidth = 24;
         this.sprite = ImageBank.images[34];
         break;
      case 6:
         this.frames = TABLE_KIND6;
         this.frameDurations = null;
         this.frameWidth = 24;
         this.sprite = ImageBank.images[37];
         break;
      case 7:
         this.frames = TABLE_KIND7;
         this.frameDurations = null;
         this.frameWidth = 24;
         this.sprite = ImageBank.images[36];
         break;
      case 8:
         this.frames = TABLE_KIND8;
         this.frameDurations = null;
         this.frameWidth = 12;
         this.sprite = ImageBank.images[33];
         break;
      case 9:
         this.frames = TABLE_KIND9;
         this.frameDurations = null;
         this.frameWidth = 24;
         this.sprite = ImageBank.images[35];
      }

      // Each frame is the sheet's full height, so frameHeight comes straight from the image.
      this.frameHeight = this.sprite.getHeight();
      this.frame = 0;
      ProgressBar.step(9);
   }

   public final byte getRow() {
      return this.row;
   }

   public final Walker getNext() {
      return this.next;
   }

   public final void setNext(Walker next) {
      this.next = next;
   }

   public final Walker getPrev() {
      return this.prev;
   }

   public final void setPrev(Walker prev) {
      this.prev = prev;
   }

   /**
    * Returns the walker to its saved cell in a fresh state and gives back the cell index row * 11
    * + col; for example, saved col 3, row 2 gives 25.
    */
   public final byte restart() {
      this.mode = 0;
      this.frame = 0;
      this.col = this.savedPos[0];
      this.row = this.savedPos[1];
      this.active = false;
      this.finished = false;
      this.waiting = false;
      this.visible = true;
      // A flipped walker (kind 1) or a kind 6 walker is restored to kind 6 with its table. Because
      // toggle is shared, successive restarts alternate: with toggle true the first stays visible
      // and the next is hidden.
      if(this.kind == 6 || this.kind == 1) {
         if(!toggle) {
            this.visible = false;
         }

         this.kind = 6;
         this.frames = TABLE_KIND6;
         toggle = !toggle;
      }

      // Kind 3 empties all its item slots again.
      if(this.kind == 3) {
         for(int i = 0; i < this.items.length; ++i) {
            this.items[i] = -1;
         }
      }

      this.stepCount = 0;
      this.phase = 0;
      this.timer = 0;
      return (byte)(this.row * 11 + this.col);
   }

   /**
    * Turns the walker around into kind 1 so nextStep() runs stepClimb. From mode 23 it goes into
    * mode 2 with col one cell left; from any other mode into mode 8 with col one cell right. The
    * clock starts from now so the first advance() does not count time from before the flip.
    */
   public final void flip() {
      this.frames = TABLE_TURN;
      this.kind = 1;
      if(this.mode == 23) {
         this.mode = 2;
         --this.col;
      } else {
         this.mode = 8;
         ++this.col;
      }

      this.frame = 0;
      this.times[2] = 0L;
      this.times[1] = System.currentTimeMillis();
      this.active = true;
   }

   public final void setPosition(byte col, byte row) {
      this.col = col;
      this.row = row;
   }

   /**
    * Called by every begin method; restart() reads it back.
    */
   public final void savePosition() {
      this.savedPos[0] = this.col;
      this.savedPos[1] = this.row;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Stores item in the first -1 slot. Only kind 3 has items, and a free slot must exist: with
    * none, the scan runs past the array's end.
    */
   public final void addItem(byte item) {
      int i;
      for(i = 0; this.items[i] != -1; ++i) {
         ;
      }

      this.items[i] = item;
   }

   /**
    * Stops the walker at once in its resting pose without marking it finished, and calls
    * ProgressBar.step(7) as the end of mode 30 in nextStep() does.
    */
   public final void halt() {
      this.active = false;
      this.mode = 0;
      this.frame = 0;
      ProgressBar.step(7);
   }

   public final byte getKind() {
      return this.kind;
   }

   public final boolean isReady() {
      // Kinds 3 and 8 are always ready; every other kind is ready once finished or hidden.
      return this.kind != 3 && this.kind != 8?!this.visible || this.finished:true;
   }

   /**
    * Mode 30 and kind 3 never count, even while active. advance() uses this to decide whether to
    * hold a stopped walker on its last frame.
    */
   public final boolean isAnimating() {
      if(this.mode == 30) {
         return false;
      } else if(this.kind == 3) {
         return false;
      } else {
         return this.active;
      }
   }

   public final boolean isIdle() {
      return this.mode == 0 || this.mode == 30;
   }

   /**
    * Linear scan that needs items, so it applies only to kind 3; asking for -1 reports whether any
    * slot is free.
    */
   public final boolean hasItem(byte item) {
      for(int i = 0; i < this.items.length; ++i) {
         if(this.items[i] == item) {
            return true;
         }
      }

      return false;
   }

   /**
    * Draws only in the pass whose activeLayer matches active, so moving and resting walkers can be
    * painted separately. A frame lands at x = col * 12 - 2 + dx and y = row * 12 - 3 -
    * (frameHeight - 12) + dy, which puts the sprite's bottom at row * 12 + 9 + dy; for example,
    * frameHeight 30 at row 2 gives top 3 and bottom 33.
    */
   public final void paint(Graphics g, boolean activeLayer) {
      if(this.active == activeLayer) {
         // The effect is drawn first, so the sprite covers it.
         if(this.effect != null) {
            this.effect.render(g);
         }

         if(this.visible) {
            // Pose set by a probe; it lasts only until the next advance().
            if(this.frame == -1) {
               g.setClip(this.col * 12 - 2 + this.frames[0][1], this.row * 12 - 3 - (this.frameHeight - 12) + this.frames[0][2], this.frameWidth, this.frameHeight);
               // The image is shifted left by frameWidth times (column - 1) so only that cell
               // shows through the clip. Column 7 with width 24 at x 22 places the image at 22 -
               // 144 = -122.
               g.drawImage(this.sprite, this.col * 12 - 2 + this.frames[0][1] - this.frameWidth * (this.frames[0][0] - 1), this.row * 12 - 3 - (this.frameHeight - 12) + this.frames[0][2], Graphics.TOP | Graphics.LEFT);
            } else if(this.frame == -2) {
               // Pose -2 reads entries 9 to 11, the fourth triple of row 0.
               g.setClip(this.col * 12 - 2 + this.frames[0][10], this.row * 12 - 3 - (this.frameHeight - 12) + this.frames[0][11], this.frameWidth, this.frameHeight);
               g.drawImage(this.sprite, this.col * 12 - 2 + this.frames[0][10] - this.frameWidth * (this.frames[0][9] - 1), this.row * 12 - 3 - (this.frameHeight - 12) + this.frames[0][11], Graphics.TOP | Graphics.LEFT);
            } else if(this.frames[this.mode][this.frame * 3] > 50) {
               g.setClip(this.col * 12 - 2 + this.frames[this.mode][this.frame * 3 + 1], this.row * 12 - 3 - (this.altFrameHeight - 12) + this.frames[this.mode][this.frame * 3 + 2], this.frameWidth, this.altFrameHeight);
               g.drawImage(this.altSprite, this.col * 12 - 2 + this.frames[this.mode][this.frame * 3 + 1] - this.frameWidth * (this.frames[this.mode][this.frame * 3] - 51), this.row * 12 - 3 - (this.altFrameHeight - 12) + this.frames[this.mode][this.frame * 3 + 2], Graphics.TOP | Graphics.LEFT);
            } else {
               g.setClip(this.col * 12 - 2 + this.frames[this.mode][this.frame * 3 + 1], this.row * 12 - 3 - (this.frameHeight - 12) + this.frames[this.mode][this.frame * 3 + 2], this.frameWidth, this.frameHeight);
               g.drawImage(this.sprite, this.col * 12 - 2 + this.frames[this.mode][this.frame * 3 + 1] - this.frameWidth * (this.frames[this.mode][this.frame * 3] - 1), this.row * 12 - 3 - (this.frameHeight - 12) + this.frames[this.mode][this.frame * 3 + 2], Graphics.TOP | Graphics.LEFT);
            }
         } else if(this.mode == 32 || this.mode == 31) {
            g.setClip(this.col * 12 - 2 + this.frames[this.mode][this.frame * 3 + 1], -3 - this.timer * 12 - (this.frameHeight - 12) + this.frames[this.mode][this.frame * 3 + 2], this.frameWidth, this.frameHeight);
            g.drawImage(this.sprite, this.col * 12 - 2 + this.frames[this.mode][this.frame * 3 + 1] - this.frameWidth * (this.frames[this.mode][this.frame * 3] - 1), -3 - this.timer * 12 - (this.frameHeight - 12) + this.frames[this.mode][this.frame * 3 + 2], Graphics.TOP | Graphics.LEFT);
         }

         // Kind 4 at rest in mode 0 at frame 1 or 2, as fail() leaves it, also draws the hint for
         // the direction-8 tile code of the cell above.
         if(this.kind == 4 && this.mode == 0 && (this.frame == 1 || this.frame == 2)) {
            HintDrawer.draw(g, this.board.tileAt(this.col, (byte)(this.row - 1), (byte)8), this.col, this.row - 1, -2, 0);
         }

      }
   }

   /**
    * Draws the walker at a position the caller supplies rather than at its own cell. Facings 2 and
    * 4 fold into 3 and 6 and 8 into 7, so only facing 3 versus any other facing picks the pose.
    */
   public final void paintSide(Graphics g, int x, int y, byte facing, int step, byte side, int cellCol, int cellRow) {
      switch(facing) {
      case 2:
      case 4:
         facing = 3;
         break;
      case 3:
      case 5:
      default:
         break;
      case 6:
      case 8:
         facing = 7;
      }

      // Side 7 uses step as given and side 8 mirrors it (step 1 becomes 3); both continue below to
      // rows 13 and 14. Any other side draws a row 29 sprite column at pixel x, y.
      switch(side) {
      case 7:
         break;
      case 8:
         step = 4 - step;
         break;
      default:
         // Row 29 holds two 1-based sprite columns, not triples; for example, kind 2's {4, 10}
         // with width 24 gives srcX 72 for facing 3 and 216 otherwise.
         if(facing == 3) {
            this.srcX = (this.frames[29][0] - 1) * this.frameWidth;
         } else {
            this.srcX = (this.frames[29][1] - 1) * this.frameWidth;
         }

         // Facing 3 uses kindOffsets[kind][0] and [1] with base x + 5; other facings use [2] and
         // [3] with base x + 9. stepOffsets is read at step + 2, so step must be at least -2.
         if(facing == 3) {
            ImageBank.drawRegion(g, this.sprite, this.srcX, 0, this.frameWidth, this.frameHeight, x + 12 + 1 - 8 - DrawOffsets.kindOffsets[this.kind][0], y - this.frameHeight + DrawOffsets.stepOffsets[step + 2] + DrawOffsets.kindOffsets[this.kind][1], Graphics.TOP | Graphics.LEFT);
            return;
         }

         ImageBank.drawRegion(g, this.sprite, this.srcX, 0, this.frameWidth, this.frameHeight, x + 1 + 8 - DrawOffsets.kindOffsets[this.kind][2], y - this.frameHeight + DrawOffsets.stepOffsets[step + 2] + DrawOffsets.kindOffsets[this.kind][3], Graphics.TOP | Graphics.LEFT);
         return;
      }

      // here the field holds a row index into the frame table
      if(facing == 3) {
         this.srcX = 13;
      } else {
         this.srcX = 14;
      }

      // Always draws sprite column 1 (source x 0) at the offsets of the step-th triple of row 13
      // or 14, and also adds the y offset of the current frame's triple in that row, so both step
      // and frame must fall within that row.
      ImageBank.drawRegion(g, this.sprite, 0, 0, this.frameWidth, this.frameHeight, cellCol * 12 - 2 + this.frames[this.srcX][step * 3 + 1], cellRow * 12 - 3 + this.frames[this.srcX][step * 3 + 2] - (this.frameHeight - 12) + this.frames[this.srcX][this.frame * 3 + 2], Graphics.TOP | Graphics.LEFT);
   }

   /**
    * One clock tick, meant to be called repeatedly. Time since the previous call builds up in
    * times[2]. Once it reaches frameDelay the frame moves on by one and the built-up time is
    * dropped, so a late call still advances only one frame.
    */
   public final void advance() {
      if(this.effect != null && this.effect.advance()) {
         this.effect = null;
      }

      if(this.active) {
         this.times[0] = this.times[1];
         this.times[1] = System.currentTimeMillis();
         this.times[2] += this.times[1] - this.times[0];
         if(this.times[2] >= this.frameDelay) {
            // Poses -1 and -2 both reach frame 0 after the increment below, so they last one delay
            // and the new mode's row starts from its first frame.
            if(this.frame == -2) {
               this.frame = -1;
            }

            // In mode 30 the frame moves only every repeatCount delays: with 2, repeatCounter goes
            // to 1, then to 2, and the frame steps.
            if(this.mode == 30 && this.repeatCount > 0) {
               ++this.repeatCounter;
               if(this.repeatCounter == this.repeatCount) {
                  ++this.frame;
                  this.repeatCounter = 0;
               }
            } else {
               ++this.frame;
            }

            // probe() runs once per row, as frame 1 begins, only on board columns 0 to 10 and not
            // while a push is pending.
            if(this.col >= 0 && this.col < 11 && this.frame == 1 && this.mode != 30 && !this.waiting) {
               this.probe();
            }

            // A row of 9 entries has 3 frames, so reaching frame 3 ends it and nextStep() picks
            // the next mode and cell.
            if(this.frame == this.frames[this.mode].length / 3) {
               this.frame = 0;
               this.nextStep();
               // A walker that nextStep() stopped outside the idle modes is held on the last frame
               // of its current row so paint shows the end pose; a 9-entry row leaves frame 2.
               if(this.mode != 32 && this.mode != 31 && !this.isAnimating() && !this.isIdle()) {
                  this.frame = (byte)(this.frames[this.mode].length / 3 - 1);
               }
            }

            this.times[2] = 0L;
         }
      }

   }

   /**
    * Stops with finished set, in mode 0 at frame 2; advance() keeps that frame because mode 0
    * counts as idle.
    */
   private void fail() {
      this.settle();
      this.mode = 0;
      this.frame = 2;
   }

   /**
    * Stops the clock and marks the walker finished; the caller or advance() decides mode and
    * frame.
    */
   private void settle() {
      this.active = false;
      this.finished = true;
   }

   /**
    * Runs when a row's last frame has played. It first resets frameDelay for the next row. Mode 30
    * ends here with ProgressBar.step(7); any other mode goes to the step method for the kind,
    * which reads the board and moves col or row.
    */
   private void nextStep() {
      if(this.frameDurations == null) {
         this.frameDelay = 100L;
      } else {
         this.frameDelay = this.frameDurations[this.mode];
      }

      if(this.mode == 30) {
         ProgressBar.step(7);
         this.active = false;
         this.mode = 0;
         this.frame = 0;
      } else {
         switch(this.kind) {
         case 1:
            this.stepClimb();
            break;
         case 2:
            this.stepWalk();
            break;
         case 3:
            this.stepWait();
            break;
         case 4:
            this.stepFall();
            break;
         case 5:
            this.stepWall();
            break;
         case 6:
            this.stepPush();
            break;
         case 7:
            this.stepSpecial();
            break;
         case 8:
            this.stepPick();
            break;
         case 9:
            this.stepAndCarry();
            break;
         default:
            break;
         }

      }
   }

   /**
    * Kind 9 walks as kind 2 does, then, once that walk has finished, calls the board's proceed()
    * if canContinue() allows.
    */
   private void stepAndCarry() {
      this.stepWalk();
      if(this.finished && this.board.canContinue()) {
         this.board.proceed();
      }

   }

   /**
    * Moves one cell per row played. Modes 1 to 6 go left and 7 to 12 go right, each half split
    * into two groups that alternate. A sideways mode (1, 4, 7, 10) checks the tile code on that
    * side and shifts col; the next two modes drop row by one each while the code below is open. A
    * code is open when it is 105, or 115 for any kind but 8. A blocked sideways check settles;
    * landing moves on to the other group's sideways mode, or calls fail() when a push is pending.
    */
   private void stepWalk() {
      switch(this.mode) {
      case 0:
         return;
      case 1:
         // For example, tile code 115 here lets kind 2 step left but settles kind 8.
         if(this.board.tileAt(this.col, this.row, (byte)3) != 105 && (this.board.tileAt(this.col, this.row, (byte)3) != 115 || this.kind == 8)) {
            this.settle();
            return;
         }

         --this.col;
         this.mode = 2;
         return;
      case 2:
         // Row changes before the check, so the code tested is direction 4 of the new cell; open
         // below sends mode 3, which keeps dropping.
         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) != 105 && (this.board.tileAt(this.col, this.row, (byte)4) != 115 || this.kind == 8)) {
            if(this.waiting) {
               this.fail();
               return;
            }

            this.mode = 4;
            return;
         }

         this.mode = 3;
         return;
      case 3:
         // While the drop continues, the break leaves mode 3 unchanged, so the same row plays
         // again.
         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) != 105 && (this.board.tileAt(this.col, this.row, (byte)4) != 115 || this.kind == 8)) {
            if(this.waiting) {
               this.fail();
               return;
            }

            this.mode = 4;
            return;
         }
         break;
      // Mode 4 mirrors mode 1 but feeds modes 5 and 6, and landing from those returns to mode 1.
      case 4:
         if(this.board.tileAt(this.col, this.row, (byte)3) != 105 && (this.board.tileAt(this.col, this.row, (byte)3) != 115 || this.kind == 8)) {
            this.settle();
            return;
         }

         --this.col;
         this.mode = 5;
         return;
      case 5:
         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) != 105 && (this.board.tileAt(this.col, this.row, (byte)4) != 115 || this.kind == 8)) {
            if(this.waiting) {
               this.fail();
               return;
            }

            this.mode = 1;
            return;
         }

         this.mode = 6;
         return;
      case 6:
         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) != 105 && (this.board.tileAt(this.col, this.row, (byte)4) != 115 || this.kind == 8)) {
            if(this.waiting) {
               this.fail();
               return;
            }

            this.mode = 1;
            return;
         }
         break;
      // Rightward modes check direction 5 and move col + 1.
      case 7:
         if(this.board.tileAt(this.col, this.row, (byte)5) != 105 && (this.board.tileAt(this.col, this.row, (byte)5) != 115 || this.kind == 8)) {
            this.settle();
            return;
         }

         ++this.col;
         this.mode = 8;
         return;
      case 8:
         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) != 105 && (this.board.tileAt(this.col, this.row, (byte)4) != 115 || this.kind == 8)) {
            if(this.waiting) {
               this.fail();
               return;
            }

            this.mode = 10;
            return;
         }

         this.mode = 9;
         return;
      case 9:
         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) != 105 && (this.board.tileAt(this.col, this.row, (byte)4) != 115 || this.kind == 8)) {
            if(this.waiting) {
               this.fail();
               return;
            }

            this.mode = 10;
            return;
         }
         break;
      case 10:
         if(this.board.tileAt(this.col, this.row, (byte)5) != 105 && (this.board.tileAt(this.col, this.row, (byte)5) != 115 || this.kind == 8)) {
            this.settle();
            return;
         }

         ++this.col;
         this.mode = 11;
         return;
      case 11:
         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) != 105 && (this.board.tileAt(this.col, this.row, (byte)4) != 115 || this.kind == 8)) {
            if(this.waiting) {
               this.fail();
               return;
            }

            this.mode = 7;
            return;
         }

         this.mode = 12;
         return;
      // Landing from mode 12 returns to mode 7, closing the rightward cycle.
      case 12:
         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) != 105 && (this.board.tileAt(this.col, this.row, (byte)4) != 115 || this.kind == 8)) {
            if(this.waiting) {
               this.fail();
               return;
            }

            this.mode = 7;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Kind 3 only plays rows. From beginMove it goes 23, then 1, then 0, and stops when row 0 ends;
    * it never reads the board or moves.
    */
   private void stepWait() {
      switch(this.mode) {
      case 0:
         this.active = false;
         break;
      case 23:
         this.mode = 1;
         break;
      default:
         this.frame = 0;
         this.mode = 0;
      }

   }

   /**
    * Kind 6 walks as kind 2 does. stepWalk leaves mode 23 alone, so when the row begun by
    * beginMove ends, the walker settles on its cell and marks it for owner.
    */
   private void stepPush() {
      this.stepWalk();
      if(this.mode == 23) {
         this.settle();
         this.board.markOwner(this.owner, this.col, this.row);
      }

   }

   /**
    * Kind 1, set up by flip(). It clears any pending push, then from mode 2 or 8 drops straight
    * down while the code below is 105 or 115, with mode 3 or 9 repeating for each cell. It settles
    * through mode 4 or 10 once the code is neither; here 115 is open whatever the kind.
    */
   private void stepClimb() {
      if(this.waiting) {
         this.waiting = false;
      }

      switch(this.mode) {
      case 2:
         // Mode 2 only chooses the next mode; row first changes in mode 3.
         if(this.board.tileAt(this.col, this.row, (byte)4) == 105 || this.board.tileAt(this.col, this.row, (byte)4) == 115) {
            this.mode = 3;
            return;
         }

         this.mode = 4;
         return;
      case 3:
         ++this.row;
         // When the code below is still open, control falls through to the break and mode 3 plays
         // again.
         if(this.board.tileAt(this.col, this.row, (byte)4) != 105 && this.board.tileAt(this.col, this.row, (byte)4) != 115) {
            this.mode = 4;
            return;
         }
      case 5:
      case 6:
      case 7:
      default:
         break;
      case 4:
         this.settle();
         break;
      case 8:
         if(this.board.tileAt(this.col, this.row, (byte)4) == 105 || this.board.tileAt(this.col, this.row, (byte)4) == 115) {
            this.mode = 9;
            return;
         }

         this.mode = 10;
         return;
      case 9:
         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) != 105 && this.board.tileAt(this.col, this.row, (byte)4) != 115) {
            this.mode = 10;
            return;
         }
         break;
      case 10:
         this.settle();
      }

   }

   /**
    * Kind 5 runs sideways until something stops it. Modes 1 and 21 go left and 7 and 22 go right,
    * each asking occupantAt on that side. Code 110 sets finished while the walker keeps moving.
    * Code 105 lets the side tile code choose between a drop (2 or 8) and a run mode. A kind-3
    * occupant turns it around, and anything not passable stops it through mode 4 or 10. Cases that
    * break rather than return fall to the col + 1 after the switch.
    */
   private void stepWall() {
      switch(this.mode) {
      case 0:
         return;
      case 1:
         // Column -1 is past the left edge; the walker stops without being marked finished.
         if(this.col == -1) {
            this.active = false;
            return;
         }

         byte found;
         // Code 110 at the side sets finished, but the walker still moves left and stays active.
         if((found = this.board.occupantAt(this.col, this.row, (byte)2)) == 110) {
            this.finished = true;
            --this.col;
            return;
         }

         if(found == 105) {
            if(this.board.tileAt(this.col, this.row, (byte)3) == 100) {
               this.mode = 21;
               --this.col;
               return;
            }

            this.mode = 2;
            --this.col;
            return;
         }

         // A kind-3 neighbour turns the run rightward without moving this step.
         if(this.board.kindOf(found) == 3) {
            this.mode = 22;
            return;
         }

         if(!this.board.isPassable(found)) {
            this.mode = 4;
            return;
         }

         --this.col;
         return;
      // Mode 2 moves down once. Mode 3 then keeps moving down unless the code below is 110, which
      // stops in mode 4; 100 below goes to mode 6, which looks sideways again.
      case 2:
         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) == 100) {
            this.mode = 6;
            return;
         }

         this.mode = 3;
         return;
      case 3:
         if(this.board.tileAt(this.col, this.row, (byte)4) == 110) {
            this.mode = 4;
            return;
         }

         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) == 100) {
            this.mode = 6;
            return;
         }
         return;
      case 4:
         this.settle();
         return;
      case 5:
         return;
      case 6:
         // After landing, mode 6 checks left. Code 105 with an open side tile code drops again,
         // 105 otherwise continues the run in mode 21, and anything but a kind-3 occupant ends the
         // walk.
         if((found = this.board.occupantAt(this.col, this.row, (byte)2)) == 110) {
            this.mode = 4;
            this.finished = true;
            return;
         }

         if(found == 105) {
            if(this.board.tileAt(this.col, this.row, (byte)3) == 105 || this.board.tileAt(this.col, this.row, (byte)3) == 115) {
               --this.col;
               this.mode = 2;
               return;
            }

            --this.col;
            this.mode = 21;
            return;
         }

         if(this.board.kindOf(found) == 3) {
            this.mode = 22;
            return;
         }

         this.mode = 4;
         this.finished = true;
         return;
      // Rightward mirror of mode 1; the breaks here reach the col + 1 at the end.
      case 7:
         if(this.col == 11) {
            this.active = false;
            return;
         }

         if((found = this.board.occupantAt(this.col, this.row, (byte)6)) == 110) {
            this.finished = true;
            break;
         }

         if(found == 105) {
            if(this.board.tileAt(this.col, this.row, (byte)5) == 100) {
               this.mode = 22;
               break;
            }

            this.mode = 8;
            break;
         }

         if(this.board.kindOf(found) == 3) {
            this.mode = 21;
            return;
         }

         if(!this.board.isPassable(found)) {
            this.mode = 10;
            this.finished = true;
            return;
         }

         ++this.col;
         return;
      case 8:
         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) == 100) {
            this.mode = 12;
            return;
         }

         this.mode = 9;
         return;
      case 9:
         if(this.board.tileAt(this.col, this.row, (byte)4) == 110) {
            this.mode = 10;
            this.finished = true;
            return;
         }

         ++this.row;
         if(this.board.tileAt(this.col, this.row, (byte)4) == 100) {
            this.mode = 12;
            return;
         }
         return;
      case 10:
         this.settle();
         return;
      case 11:
         return;
      case 12:
         if((found = this.board.occupantAt(this.col, this.row, (byte)6)) == 110) {
            this.mode = 10;
            this.finished = true;
            return;
         }

         if(found == 105) {
            if(this.board.tileAt(this.col, this.row, (byte)5) == 105 || this.board.tileAt(this.col, this.row, (byte)5) == 115) {
               this.mode = 8;
               break;
            }

            this.mode = 22;
            break;
         }

         if(this.board.kindOf(found) == 3) {
            this.mode = 21;
            return;
         }

         this.mode = 10;
         this.finished = true;
         return;
      // Mode 21 is the leftward run. Each turn-back from a kind-3 neighbour adds to stepCount, and
      // the 21st ends the walk in mode 10 with finished cleared. Going back and forth between two
      // kind-3 pieces therefore counts once per round trip, since mode 22 does not count.
      case 21:
         if(this.col == -1) {
            this.active = false;
            return;
         }

         if((found = this.board.occupantAt(this.col, this.row, (byte)2)) == 110) {
            this.finished = true;
         } else if(found == 105) {
            // Code 105 keeps moving left, but a side tile code other than 100 switches to the drop
            // mode 2; col moves either way.
            if(this.board.tileAt(this.col, this.row, (byte)3) != 100) {
               this.mode = 2;
            }
         } else {
            if(this.board.kindOf(found) == 3) {
               if(++this.stepCount > 20) {
                  this.mode = 10;
                  this.finished = false;
                  return;
               }

               this.mode = 22;
               return;
            }

            if(!this.board.isPassable(found)) {
               this.mode = 10;
               return;
            }
         }

         --this.col;
         return;
      // Mode 22 is the rightward run. With 105 ahead, a side tile code of 100 keeps it in mode 22
      // and anything else drops through mode 8; the col + 1 below applies either way.
      case 22:
         if(this.col == 11) {
            this.active = false;
            return;
         }

         if((found = this.board.occupantAt(this.col, this.row, (byte)6)) == 110) {
            this.finished = true;
            break;
         }

         if(found == 105) {
            if(this.board.tileAt(this.col, this.row, (byte)5) == 100) {
               break;
            }

            this.mode = 8;
            break;
         }

         if(this.board.kindOf(found) == 3) {
            this.mode = 21;
            return;
         }

         if(!this.board.isPassable(found)) {
            this.mode = 10;
            this.finished = true;
            return;
         }
         break;
      default:
         return;
      }

      // Shared by every break above: each such case moves one column right.
      ++this.col;
   }

   /**
    * Kind 4 mirrors stepWalk but moves upward, decreasing row. Sideways modes 1 and 4 check
    * direction 1, and 7 and 10 check direction 7: 105 or 115 shifts col, 100 or 110 settles, and
    * any other code replays the mode. Rising modes move up and check direction 0: 100 ends the
    * climb in the next sideways mode (or fail() with a pending push), and 105 or 115 keeps rising.
    * Code 110 settles in the first rising mode, and in the second it hides the walker and starts
    * mode 31 or 32.
    */
   private void stepFall() {
      // The label lets an inner switch leave both switches with break sw.
      sw: {
         switch(this.mode) {
         case 1:
            if(this.waiting) {
               this.settle();
               return;
            }

            switch(this.board.tileAt(this.col, this.row, (byte)1)) {
            case 100:
            case 110:
               this.settle();
               return;
            case 101:
            case 102:
            case 103:
            case 104:
            case 106:
            case 107:
            case 108:
            case 109:
            default:
               return;
            case 105:
            case 115:
               --this.col;
               this.mode = 2;
               break sw;
            }
         case 2:
            --this.row;
            switch(this.board.tileAt(this.col, this.row, (byte)0)) {
            case 100:
               if(this.waiting) {
                  this.fail();
                  break sw;
               }

               this.mode = 4;
               break sw;
            case 105:
            case 115:
               this.mode = 3;
               break sw;
            case 110:
               this.settle();
               this.frame = 1;
               return;
            default:
               return;
            }
         case 3:
            --this.row;
            switch(this.board.tileAt(this.col, this.row, (byte)0)) {
            case 100:
               if(this.waiting) {
                  this.fail();
                  break sw;
               }

               this.mode = 4;
               break sw;
            case 105:
            case 115:
               break sw;
            case 110:
               this.finished = true;
               this.visible = false;
               this.mode = 31;
               return;
            default:
               return;
            }
         case 4:
            if(this.waiting) {
               this.settle();
               return;
            }

            switch(this.board.tileAt(this.col, this.row, (byte)1)) {
            case 100:
            case 110:
               this.settle();
               return;
            case 101:
            case 102:
            case 103:
            case 104:
            case 106:
            case 107:
            case 108:
            case 109:
            default:
               return;
            case 105:
            case 115:
               --this.col;
               this.mode = 5;
               break sw;
            }
         case 5:
            --this.row;
            switch(this.board.tileAt(this.col, this.row, (byte)0)) {
            case 100:
               if(this.waiting) {
                  this.fail();
                  break sw;
               }

               this.mode = 1;
               break sw;
            case 105:
            case 115:
               this.mode = 6;
               break sw;
            case 110:
               this.settle();
               this.frame = 1;
               return;
            default:
               return;
            }
         case 6:
            --this.row;
            switch(this.board.tileAt(this.col, this.row, (byte)0)) {
            case 100:
               if(this.waiting) {
                  this.fail();
                  break sw;
               }

               this.mode = 1;
               break sw;
            case 105:
            case 115:
               break sw;
            case 110:
               this.finished = true;
               this.visible = false;
               this.mode = 32;
               return;
            default:
               return;
            }
         case 7:
            if(this.waiting) {
               this.settle();
               return;
            }

            switch(this.board.tileAt(this.col, this.row, (byte)7)) {
            case 100:
            case 110:
               this.settle();
               this.frame = 2;
               return;
            case 105:
            case 115:
               ++this.col;
               this.mode = 8;
               break sw;
            default:
               return;
            }
         case 8:
            --this.row;
            switch(this.board.tileAt(this.col, this.row, (byte)0)) {
            case 100:
               if(this.waiting) {
                  this.fail();
                  break sw;
               }

               this.mode = 10;
               break sw;
            case 105:
            case 115:
               this.mode = 9;
               break sw;
            case 110:
               this.settle();
               this.frame = 1;
               return;
            default:
               return;
            }
         case 9:
            --this.row;
            switch(this.board.tileAt(this.col, this.row, (byte)0)) {
            case 100:
               if(this.waiting) {
                  this.fail();
                  break sw;
               }

               this.mode = 10;
               break sw;
            case 105:
            case 115:
               break sw;
            case 110:
               this.finished = true;
               this.visible = false;
               this.mode = 31;
               return;
            default:
               return;
            }
         case 10:
            if(this.waiting) {
               this.settle();
               return;
            }

            switch(this.board.tileAt(this.col, this.row, (byte)7)) {
            case 100:
            case 110:
               this.settle();
               this.frame = 2;
               return;
            case 105:
            case 115:
               ++this.col;
               this.mode = 11;
               break sw;
            default:
               return;
            }
         case 11:
            --this.row;
            switch(this.board.tileAt(this.col, this.row, (byte)0)) {
            case 100:
               if(this.waiting) {
                  this.fail();
                  break sw;
               }

               this.mode = 7;
               break sw;
            case 105:
            case 115:
               this.mode = 12;
               break sw;
            case 110:
               this.settle();
               this.frame = 1;
               return;
            default:
               return;
            }
         case 12:
            --this.row;
            switch(this.board.tileAt(this.col, this.row, (byte)0)) {
            case 100:
               if(this.waiting) {
                  this.fail();
                  break sw;
               }

               this.mode = 7;
               break sw;
            case 105:
            case 115:
               break sw;
            case 110:
               this.finished = true;
               this.visible = false;
               this.mode = 32;
               return;
            default:
               return;
            }
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         default:
            return;
         // Modes 31 and 32 run two more rows: timer 1 continues, then timer 2 gives 24 > 12 and
         // stops in mode 0.
         case 31:
            ++this.timer;
            if(this.timer * 12 > 12) {
               this.active = false;
               this.mode = 0;
            }
            break sw;
         case 32:
            ++this.timer;
            if(this.timer * 12 > 12) {
               this.active = false;
               this.mode = 0;
            }
         }

      }
   }

   /**
    * Kind 8: in any walking mode, a pickup in the cell below is taken first, and the walker moves
    * onto that cell and stops without being marked finished; otherwise it walks as stepWalk does.
    */
   private void stepPick() {
      switch(this.mode) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
         if(this.board.hasPickup(this.col, (byte)(this.row + 1))) {
            this.board.takePickup(this.col, (byte)(this.row + 1));
            ++this.row;
            this.mode = 0;
            this.active = false;
            return;
         }
         break;
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      default:
         break;
      }

      this.stepWalk();
   }

   /**
    * Kind 7 walks as kind 2 does, with extra modes 25 to 28 that stepWalk leaves unchanged. Modes
    * 27 and 28 shift one column and hand over to 25 or 26. Each pass through those clears waiting
    * and counts phase; the second pass drops into mode 6 or 12 and starts a WorkerEffect on the
    * current cell unless one is running. For example, beginWalk into 27 gives 27, 25, 25, then 6.
    */
   private void stepSpecial() {
      this.stepWalk();
      switch(this.mode) {
      case 25:
         this.waiting = false;
         ++this.phase;
         if(this.phase == 2) {
            this.mode = 6;
            if(this.effect == null) {
               this.effect = new WorkerEffect(this.board, (byte)0, this.col, this.row);
            }
         }
         break;
      case 26:
         this.waiting = false;
         ++this.phase;
         if(this.phase == 2) {
            this.mode = 12;
            if(this.effect == null) {
               this.effect = new WorkerEffect(this.board, (byte)0, this.col, this.row);
            }
         }
         break;
      case 27:
         --this.col;
         this.mode = 25;
         return;
      case 28:
         ++this.col;
         this.mode = 26;
         return;
      default:
      }

   }

   /**
    * Starts mode 23 at the current cell with a fresh clock; unlike beginWalk and beginDescend, it
    * does not clear the board cell.
    */
   public final void beginMove() {
      this.savePosition();
      if(this.kind == 3) {
         this.mode = 23;
         this.frame = 0;
         this.times[2] = 0L;
         this.times[1] = System.currentTimeMillis();
         this.active = true;
      } else {
         this.mode = 23;
         this.frame = 0;
         this.times[2] = 0L;
         this.times[1] = System.currentTimeMillis();
         this.active = true;
      }

   }

   /**
    * Starts a leftward move, and kinds other than 3 first vacate their board cell. Kind 7 starts
    * with the mode 27 shift when the left occupant code is 105 and the side tile code is 100. Kind
    * 4 rises from mode 4 when the direction-0 tile code is 100 and from mode 3 otherwise, and
    * every other kind starts in mode 1.
    */
   public final void beginWalk() {
      this.savePosition();
      if(this.kind != 3) {
         this.board.clearCell(this.col, this.row);
      }

      if(this.kind == 7) {
         if(this.board.occupantAt(this.col, this.row, (byte)2) == 105 && this.board.tileAt(this.col, this.row, (byte)3) == 100) {
            this.mode = 27;
         } else {
            this.mode = 1;
         }
      } else if(this.kind != 4) {
         this.mode = 1;
      } else if(this.board.tileAt(this.col, this.row, (byte)0) == 100) {
         this.mode = 4;
      } else {
         this.mode = 3;
      }

      this.frame = 0;
      this.times[2] = 0L;
      this.times[1] = System.currentTimeMillis();
      this.active = true;
   }

   /**
    * Rightward counterpart of beginWalk: it checks directions 6 and 5, starts mode 28 or 7 for
    * kind 7, 10 or 9 for kind 4, and 7 for every other kind.
    */
   public final void beginDescend() {
      this.savePosition();
      if(this.kind != 3) {
         this.board.clearCell(this.col, this.row);
      }

      if(this.kind == 7) {
         if(this.board.occupantAt(this.col, this.row, (byte)6) == 105 && this.board.tileAt(this.col, this.row, (byte)5) == 100) {
            this.mode = 28;
         } else {
            this.mode = 7;
         }
      } else if(this.kind != 4) {
         this.mode = 7;
      } else if(this.board.tileAt(this.col, this.row, (byte)0) == 100) {
         this.mode = 10;
      } else {
         this.mode = 9;
      }

      this.frame = 0;
      this.times[2] = 0L;
      this.times[1] = System.currentTimeMillis();
      this.active = true;
   }

   /**
    * Acts at frame 1 of a row. It looks at the occupant the current mode is heading for, turns
    * back from kind-3 pieces, links to them or stops at them, and pushes movable ones, which sets
    * waiting. Kinds 4 and 5 use their own versions. Kind 3 never probes, kind 1 skips modes 2, 4,
    * 8 and 10, and kind 7 skips modes 25 to 28.
    */
   private void probe() {
      if(this.kind == 3) {
         return;
      }

      if(this.kind == 4) {
         this.probeFall();
         return;
      }

      if(this.kind == 5) {
         if(this.mode != 4 && this.mode != 10) {
            this.probeWall();
         }

         return;
      }

      if(this.kind == 1 && (this.mode == 4 || this.mode == 10 || this.mode == 2 || this.mode == 8)) {
         return;
      }

      if(this.kind == 7 && (this.mode == 25 || this.mode == 26 || this.mode == 27 || this.mode == 28)) {
         return;
      }

      boolean pushed = false;
      byte target = 0;
      int direction = 0;
      byte left;
      // Sideways modes read the occupant on that side and push with the same code (2 or 6).
      // Dropping modes read direction 4 and push with 3 on the left path and 5 on the right.
      switch(this.mode) {
      case 1:
      case 4:
      case 21:
         target = this.board.occupantAt(this.col, this.row, (byte)2);
         direction = 2;
         break;
      case 2:
      case 3:
      case 5:
      case 6:
         target = this.board.occupantAt(this.col, this.row, (byte)4);
         direction = 3;
         break;
      case 7:
      case 10:
      case 22:
         target = this.board.occupantAt(this.col, this.row, (byte)6);
         direction = 6;
         break;
      case 8:
      case 9:
      case 11:
      case 12:
         target = this.board.occupantAt(this.col, this.row, (byte)4);
         direction = 5;
         break;
      // Mode 23 pushes both neighbours outward, left with 3 and right with 5, and leaves target as
      // the right neighbour.
      case 23:
         if((left = this.board.occupantAt(this.col, this.row, (byte)2)) != 105 && left != 110 && this.board.isMovable(left)) {
            this.board.push(left, (byte)3);
            pushed = true;
         }

         if((target = this.board.occupantAt(this.col, this.row, (byte)6)) != 105 && target != 110 && this.board.isMovable(target)) {
            this.board.push(target, (byte)5);
            pushed = true;
         }
      }

      // Kind 6 in mode 23 is done after the two pushes.
      if(this.kind != 6 || this.mode != 23) {
         if(target != 105 && target != 110) {
            // A kind-3 occupant turns the walker back mid-row. A sideways mode switches to the
            // opposite one with a pose that lasts one delay, for example mode 1 to 7 at frame -1.
            // From a drop, kind 1 also moves col one cell back the way it came.
            if(this.board.kindOf(target) == 3) {
               switch(this.mode) {
               case 1:
                  this.mode = 7;
                  this.frame = -1;
                  break;
               case 2:
               case 3:
                  if(this.kind == 1) {
                     ++this.col;
                     this.mode = 8;
                  } else {
                     this.mode = 10;
                  }
                  break;
               case 4:
                  if(this.kind != 1) {
                     this.mode = 10;
                     this.frame = -2;
                  }
                  break;
               case 5:
               case 6:
                  this.mode = 7;
                  break;
               case 7:
                  this.mode = 1;
                  this.frame = -1;
                  break;
               case 8:
               case 9:
                  if(this.kind == 1) {
                     --this.col;
                     this.mode = 2;
                  } else {
                     this.mode = 4;
                  }
                  break;
               case 10:
                  if(this.kind != 1) {
                     this.mode = 4;
                     this.frame = -2;
                  }
                  break;
               case 11:
               case 12:
                  this.mode = 1;
               }
            }

            // A kind-3 target is linked to owner the first time; if already linked, this walker
            // stops. In either case, a movable target is then pushed in the mode's direction.
            if(target != this.owner) {
               if(this.board.kindOf(target) == 3) {
                  if(!this.board.isLinked(target, this.owner)) {
                     this.board.link(target, this.owner);
                  } else {
                     this.active = false;
                  }
               }

               if(this.board.isMovable(target)) {
                  this.board.push(target, (byte)direction);
                  pushed = true;
               }
            }
         }

         // Only a push of a non-kind-3 target sets waiting, which stops further probes and makes
         // the next landing call fail().
         if(pushed && this.board.kindOf(target) != 3) {
            this.waiting = pushed;
         }

      }
   }

   /**
    * Kind 5 version of probe(). Neighbour choice follows probe() except that mode 6 looks left and
    * mode 12 right. When a push happens, the walker stops: sideways modes end as finished through
    * mode 4 or 10, and drops move one row down and settle in mode 0 at frame 1.
    */
   private void probeWall() {
      boolean pushed = false;
      byte target = 0;
      int direction = 0;
      switch(this.mode) {
      case 1:
      case 6:
      case 21:
         target = this.board.occupantAt(this.col, this.row, (byte)2);
         direction = 2;
         break;
      case 2:
      case 3:
         target = this.board.occupantAt(this.col, this.row, (byte)4);
         direction = 3;
         break;
      case 4:
      case 5:
      case 10:
      case 11:
      default:
         break;
      case 7:
      case 12:
      case 22:
         target = this.board.occupantAt(this.col, this.row, (byte)6);
         direction = 6;
         break;
      case 8:
      case 9:
         target = this.board.occupantAt(this.col, this.row, (byte)4);
         direction = 5;
      }

      // A kind-3 occupant met while dropping turns the run, from modes 2 and 3 rightward into 22
      // and from 8 and 9 leftward into 21. That occupant is pushed with direction 4 here and
      // pushed again below if movable.
      if(target != 105 && target != 110 && this.board.kindOf(target) == 3) {
         switch(this.mode) {
         case 2:
         case 3:
            this.mode = 22;
            break;
         case 8:
         case 9:
            this.mode = 21;
         }

         this.board.push(target, (byte)4);
      }

      if(target != 105 && target != 110) {
         if(this.board.kindOf(target) == 3) {
            if(!this.board.isLinked(target, this.owner)) {
               this.board.link(target, this.owner);
            } else {
               this.active = false;
            }
         }

         if(this.board.isMovable(target)) {
            this.board.push(target, (byte)direction);
            pushed = true;
         }
      }

      // probeWall is called only for kind 5, so pushing a kind-3 occupant here never sets
      // waiting.
      if(pushed && (this.kind != 5 || this.board.kindOf(target) != 3)) {
         this.waiting = pushed;
      }

      // advance() only probes while waiting is false, so this reacts to the push just made.
      if(this.waiting) {
         switch(this.mode) {
         case 1:
         case 6:
         case 21:
            this.mode = 4;
            this.finished = true;
            return;
         case 2:
         case 3:
         case 8:
         case 9:
            ++this.row;
            this.mode = 0;
            this.frame = 1;
            this.settle();
            return;
         case 4:
         case 5:
         case 10:
         case 11:
         default:
            return;
         case 7:
         case 12:
         case 22:
            this.mode = 10;
            this.finished = true;
            return;
         }
      }

   }

   /**
    * Kind 4 version of probe(). Rising modes 2, 5, 8 and 11 and any unlisted mode read direction
    * 0, and sideways modes read their side. A kind-3 occupant reverses a sideways mode with a
    * one-delay pose, for example mode 1 to 7 at frame -2. Unlike probe(), it does not compare
    * target with owner, and it checks links only for movable targets.
    */
   private void probeFall() {
      boolean pushed = false;
      int direction = 0;
      byte target;
      switch(this.mode) {
      case 1:
      case 4:
         target = this.board.occupantAt(this.col, this.row, (byte)2);
         direction = 2;
         break;
      case 2:
      case 5:
         target = this.board.occupantAt(this.col, this.row, (byte)0);
         direction = 3;
         break;
      case 7:
      case 10:
         target = this.board.occupantAt(this.col, this.row, (byte)6);
         direction = 6;
         break;
      case 8:
      case 11:
         target = this.board.occupantAt(this.col, this.row, (byte)0);
         direction = 5;
         break;
      default:
         // Unlisted modes keep direction 0, so any push they make uses code 0.
         target = this.board.occupantAt(this.col, this.row, (byte)0);
      }

      if(target != 105 && target != 110) {
         if(this.board.kindOf(target) == 3) {
            switch(this.mode) {
            case 1:
               this.mode = 7;
               this.frame = -2;
               break;
            case 4:
               this.mode = 10;
               this.frame = -1;
               break;
            case 7:
               this.mode = 1;
               this.frame = -2;
               break;
            case 10:
               this.mode = 4;
               this.frame = -1;
            }
         }

         if(this.board.isMovable(target)) {
            if(this.board.kindOf(target) == 3) {
               if(!this.board.isLinked(target, this.owner)) {
                  this.board.link(target, this.owner);
               } else {
                  this.active = false;
               }
            }

            this.board.push(target, (byte)direction);
            pushed = true;
         }

         // As in probe(), waiting is set only after pushing a non-kind-3 target.
         if(pushed && this.board.kindOf(target) != 3) {
            this.waiting = pushed;
         }

      }
   }
}
