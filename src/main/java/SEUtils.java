/**
 * Static helpers: packing shorts into bytes in either byte order, printing heap use in kilobytes,
 * rounding to about four significant digits and mapping "!NULL" words to "#"; main only prints
 * memory stats.
 */
public final class SEUtils {

  private static final int K = 1024;

  public static byte[] packShort(short[] a, boolean bigEndian) {
    byte[] b = new byte[2 * a.length];
    for (int i = 0; i < a.length; i++) {
      if (bigEndian) {
        // Big-endian puts the high byte first, e.g. 0x1234 gives 0x12, 0x34; little-endian swaps
        // them.
        b[2 * i] = (byte) (a[i] >> 8);
        b[2 * i + 1] = (byte) (a[i] & 0xff);
      } else {
        b[2 * i + 1] = (byte) (a[i] >> 8);
        b[2 * i] = (byte) (a[i] & 0xff);
      }
    }
    return b;
  }

  public static void logMemStats() {
    Runtime r = Runtime.getRuntime();
    System.out.println("total mem: " + r.totalMemory() / K + "K" +
            " free mem: " + r.freeMemory() / K + "K");
  }

  /** round at about 4 significant digits; e.g. 1123.8 -> 1124; 0.00031718 -> 0.0003172
   */
  static double pretty(double x) {
    double e = 1;
    if (x == 0) {
      return 0;
    }
    if (x > 0) {
      // Scales by 10 until the magnitude reaches 1000, then rounds; 0.00031718 needs seven steps
      // to reach 3171.8, giving 3172 / 1e7. Values already at 1000 or more are only rounded, so
      // 123456.7 keeps six digits.
      while (x < 1000) {
        x *= 10;
        e *= 10;
      }
    } else {
      while (x > -1000) {
        x *= 10;
        e *= 10;
      }
    }
    return Math.round(x) / e;
  }

  /** Replace null words with "#".
   */
  static String noNull(String w) {
    if (w.equals("!NULL")) {
      return "#";
    } else {
      return w;
    }
  }

  public static void main(String[] a) throws Exception {
    logMemStats();
  }
}
