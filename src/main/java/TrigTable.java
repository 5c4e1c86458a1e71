/**
 * Sine and cosine of each whole degree in 16.16 fixed point.
 */
public final class TrigTable {
  public static final int[] sin = new int[360];
  public static final int[] cos = new int[360];

  static {
    for (int i = 0; i < 360; i++) {
      TrigTable.sin[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 65536.0);
      TrigTable.cos[i] = (int) Math.round(Math.cos(Math.toRadians(i)) * 65536.0);
    }
  }
}
