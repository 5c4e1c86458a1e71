import javax.microedition.lcdui.Graphics;

/**
 * The play board: 11 x 11 cells of 12 pixels, cell index row * 11 + col. It holds the tiles, the
 * pickups and the creatures of one level, and which creature stands in each cell.
 */
public final class Board {
  public static final int LEVEL_COUNT = 3;
  private static final byte OPEN = 105;
  private static final byte OUTSIDE = 110;
  // Column and row steps of the directions 0 up, 1 up-left, 2 left, 3 down-left, 4 down,
  // 5 down-right, 6 right, 7 up-right and 8 the cell itself.
  private static final byte[] DIR_COL = {0, -1, -1, -1, 0, 1, 1, 1, 0};
  private static final byte[] DIR_ROW = {-1, -1, 0, 1, 1, 1, 0, -1, 0};
  /** Tile codes of each level: 100 solid, 105 open, 115 open to every kind but 8. */
  private static final byte[][] LEVEL_TILES = {
    {105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 100, 100, 100, 105, 105, 105, 100, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 100, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
     100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100},
    {105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 100, 100, 100, 100, 100,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 100, 100, 100, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
     100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100},
    {105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 100, 100, 100, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105,
     100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
     100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100}
  };
  /** Creatures of each level: kind, column and row of each, in id order. */
  private static final byte[][] LEVEL_CREATURES = {
    {3, 2, 3, 2, 3, 3, 8, 7, 3, 9, 1, 8},
    {5, 8, 3, 4, 2, 6, 7, 4, 8, 9, 9, 8},
    {2, 3, 4, 6, 4, 4, 2, 5, 4, 9, 8, 8}
  };
  /** Cells that hold a pickup in each level. */
  private static final byte[][] LEVEL_PICKUPS = {{50}, {}, {}};

  private int level;
  private byte[] tiles = new byte[121];
  private byte[] occupants = new byte[121];
  private boolean[] pickups = new boolean[121];
  private Walker[] walkers;
  private boolean solved = false;

  public Board(int level) {
    this.level = level;
    this.loadTiles();
    byte[] creatures = Board.LEVEL_CREATURES[level];
    int count = creatures.length / 3;
    this.walkers = new Walker[count];
    for (byte id = 0; id < count; id++) {
      this.walkers[id] = new Walker(id, creatures[id * 3], creatures[id * 3 + 1], creatures[id * 3 + 2], this, (byte) count);
      if (id > 0) {
        this.walkers[id - 1].setNext(this.walkers[id]);
        this.walkers[id].setPrev(this.walkers[id - 1]);
      }
      this.walkers[id].savePosition();
      this.markOwner(id, creatures[id * 3 + 1], creatures[id * 3 + 2]);
    }
  }

  private void loadTiles() {
    System.arraycopy(Board.LEVEL_TILES[this.level], 0, this.tiles, 0, 121);
    for (int i = 0; i < 121; i++) {
      this.occupants[i] = Board.OPEN;
      this.pickups[i] = false;
    }
    for (int i = 0; i < Board.LEVEL_PICKUPS[this.level].length; i++) {
      this.pickups[Board.LEVEL_PICKUPS[this.level][i]] = true;
    }
    this.solved = false;
  }

  /** Puts the level back as it began: tiles, pickups and every creature at its start. */
  public void restart() {
    this.loadTiles();
    byte[] creatures = Board.LEVEL_CREATURES[this.level];
    for (byte id = 0; id < this.walkers.length; id++) {
      this.walkers[id].setPosition(creatures[id * 3 + 1], creatures[id * 3 + 2]);
      this.walkers[id].savePosition();
      this.occupants[this.walkers[id].restart()] = id;
    }
  }

  private static int cell(int col, int row) {
    if (col < 0 || col > 10 || row < 0 || row > 10) {
      return -1;
    }
    return row * 11 + col;
  }

  /** The tile in that direction from the cell, 110 past the edge. */
  public byte tileAt(byte col, byte row, byte dir) {
    int cell = Board.cell(col + Board.DIR_COL[dir], row + Board.DIR_ROW[dir]);
    return cell < 0 ? Board.OUTSIDE : this.tiles[cell];
  }

  /** The creature in that direction from the cell: its id, 105 for none, 110 past the edge. */
  public byte occupantAt(byte col, byte row, byte dir) {
    int cell = Board.cell(col + Board.DIR_COL[dir], row + Board.DIR_ROW[dir]);
    return cell < 0 ? Board.OUTSIDE : this.occupants[cell];
  }

  public void clearCell(byte col, byte row) {
    int cell = Board.cell(col, row);
    if (cell >= 0) {
      this.occupants[cell] = Board.OPEN;
    }
  }

  public void markOwner(byte owner, byte col, byte row) {
    int cell = Board.cell(col, row);
    if (cell >= 0) {
      this.occupants[cell] = owner;
    }
  }

  public int getCount() {
    return this.walkers.length;
  }

  public byte kindOf(byte id) {
    return this.walkers[id].getKind();
  }

  public boolean isMovable(byte id) {
    return !this.walkers[id].isAnimating();
  }

  public boolean isPassable(byte id) {
    return this.walkers[id].isReady();
  }

  public boolean isLinked(byte target, byte owner) {
    return this.walkers[target].hasItem(owner);
  }

  public void link(byte target, byte owner) {
    this.walkers[target].addItem(owner);
  }

  /**
   * Sets a creature moving: 2 or 3 to the left, 5 or 6 to the right, 4 in place. A shover that has
   * done its move, or has flipped already (kind 1), flips instead.
   */
  public void push(byte id, byte dir) {
    Walker walker = this.walkers[id];
    if ((walker.getKind() == 6 || walker.getKind() == 1) && walker.isReady()) {
      walker.flip();
      return;
    }
    switch (dir) {
      case 2:
      case 3:
        walker.beginWalk();
        break;
      case 4:
        walker.beginMove();
        break;
      case 5:
      case 6:
        walker.beginDescend();
        break;
    }
  }

  public boolean hasPickup(byte col, byte row) {
    int cell = Board.cell(col, row);
    return cell >= 0 && this.pickups[cell];
  }

  public void takePickup(byte col, byte row) {
    int cell = Board.cell(col, row);
    if (cell >= 0) {
      this.pickups[cell] = false;
    }
  }

  /** The driller's effect breaks the tile: it becomes open. */
  public void updateCell(byte col, byte row) {
    int cell = Board.cell(col, row);
    if (cell >= 0) {
      this.tiles[cell] = Board.OPEN;
    }
  }

  /** True when every creature is ready and no pickup is left. */
  public boolean canContinue() {
    for (int id = 0; id < this.walkers.length; id++) {
      if (!this.walkers[id].isReady()) {
        return false;
      }
    }
    for (int i = 0; i < 121; i++) {
      if (this.pickups[i]) {
        return false;
      }
    }
    return true;
  }

  public void proceed() {
    this.solved = true;
  }

  public boolean isSolved() {
    return this.solved;
  }

  public void update() {
    for (int id = 0; id < this.walkers.length; id++) {
      this.walkers[id].advance();
    }
  }

  public void paint(Graphics g) {
    for (byte row = 0; row < 11; row++) {
      for (byte col = 0; col < 11; col++) {
        HintDrawer.draw(g, this.tiles[row * 11 + col], col, row, -2, 3);
        if (this.pickups[row * 11 + col]) {
          HintDrawer.drawTile(g, 3, col, row, -2, 3);
        }
      }
    }
    for (int id = 0; id < this.walkers.length; id++) {
      this.walkers[id].paint(g, false);
    }
    for (int id = 0; id < this.walkers.length; id++) {
      this.walkers[id].paint(g, true);
    }
    ImageBank.resetClip(g);
  }
}
