/**
 * Drawing offsets read by BitmapFont and Walker.paintSide.
 */
public final class DrawOffsets {
  /** Pairs of glyph width and the last glyph index with that width: every glyph is 4 wide. */
  public static final int[] glyphs = {4, 87};
  /** Per creature kind: x and y offsets of the side pose facing left, then facing right. */
  public static final int[][] kindOffsets = new int[10][4];
  /** Vertical offsets of the side steps, read at step + 2. */
  public static final int[] stepOffsets = new int[7];
}
