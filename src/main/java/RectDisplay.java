/*
 * Reads a matrix from a text file and draws it in a window as a grid of cells, one per entry. Each
 * value is scaled to the range 0 to 1 between the matrix minimum and maximum, then reshaped by an
 * adjustable S-curve. It is drawn either as a centred black square whose area grows with the value
 * or as a grey shade. main parses options, joins the file into one string for matrixFromString and
 * opens the window. The scrollbar writes the static alpha that getTransform reads, repaints the
 * grid and refreshes the curve in the separate SigPlot window.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Stack;

public class RectDisplay extends Frame {

  static final int WIDTH = 300;
  String[] wordList;
  double[] scoreList;
  int xsize = 300, ysize = 400;
  Font font = new Font("Monospaced", Font.PLAIN, 12);
  double[][] field;
  int[] path;

  boolean plotPath = false;

  boolean BlackWhite = false;

  /**
   * When true, the first matrix index runs left to right and the second bottom to top; when false,
   * rows run top to bottom and columns left to right, as the numbers appear in the file.
   */
  static boolean DtwOrder = true;
  static int verbose = 0;
  static double alpha = 0.5;

  /**
   * Created only by the single-argument constructor; the scrollbar listener uses it through this
   * static field.
   */
  static SigPlot sigplot = null;

  public static void main(String[] a) throws Exception {
    String name = "scattermatrix";
    boolean grey = false;

    // The last argument, unless it is one of the options checked first, is taken as the file name,
    // so a trailing "-v" leaves the default name in place; an unknown option anywhere else exits.
    for (int i = 0; i < a.length; i++) {
      if (a[i].equals("-h")) {
        System.out.println("USAGE:  [ -v -g ] name");
        System.out.println("   -v  :  verbose mode                   D=no");
        System.out.println("   -g  :  grey scale display             D=no");
        System.exit(1);
      } else if (a[i].equals("-v")) {
        verbose = 1;
      } else if (a[i].equals("+v")) {
        verbose++;
      } else if (a[i].equals("-g")) {
        grey = true;
      } else if (a[i].equals("-a")) {
        i++;
        alpha = Double.valueOf(a[i]);
      } else if (i == a.length - 1) {
        name = a[a.length - 1];
        break;
      } else {
        System.out.println("Unknown option: " + a[i]);
        System.out.println("Use -h for help");
        System.exit(1);
      }
    }

    DtwOrder = false;
    String line1 = "";
    try {
      BufferedReader lir = new BufferedReader(new FileReader(name));
      String line = null;
      while ((line = lir.readLine()) != null) {
        // Lines are joined with spaces, so line breaks carry no meaning; only the two leading
        // counts decide the matrix shape.
        line1 = line1 + line + " ";
        if (verbose > 0) {
          System.out.println(line);
        }
      }
      lir.close();
    } catch (Exception e) {
      System.out.println("Can not read " + name);
      System.exit(1);
    }

    double[][] field = matrixFromString(line1);

    RectDisplay resDisp = new RectDisplay(field);

    if (grey) {
      resDisp.setGrey();
    } else {
      resDisp.setBlackWhite();
    }
    resDisp.setVisible(true);
  }

  public RectDisplay(double[][] field) {
    super("Results");
    this.field = field;

    addWindowListener( new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
        System.exit(0);
      }
    });

    setLayout(new BorderLayout());

    setLocation(0, 270);
    setSize(xsize, ysize);
    setBackground(Color.lightGray);

    // The initial position is alpha times 100, e.g. 50 for the default 0.5; because the visible
    // amount is 3, the highest reachable value is 97, giving alpha from -1.0 to 0.97.
    Scrollbar sc = new Scrollbar(Scrollbar.HORIZONTAL,
            (int) (alpha * 100), 3, -100, 100);
    sc.addAdjustmentListener(new AdjustmentListener() {

      public void adjustmentValueChanged(AdjustmentEvent ev) {
        alpha = ev.getValue() / 100.0;
        System.out.println("value: " + ev.getValue() + "  alpha: " + alpha);
        repaint();
        // Samples the transform at f = 0, 0.01, ... 0.99 so SigPlot shows the current curve.
        double[] d = new double[100];
        for (int i = 0; i < d.length; i++) {
          d[i] = getTransform(i / 100.0);
        }
        sigplot.setPlotVector(d);
        sigplot.repaint();

      }
    });
    add("South", sc);

    sigplot = new SigPlot("TRANSFORMATION");
    double[] d = new double[100];
    for (int i = 0; i < d.length; i++) {
      d[i] = getTransform(i / 100.0);
    }
    sigplot.setPlotVector(d);
    sigplot.setVisible(true);
    sigplot.repaint();
  }

  /**
   * Sets up no scrollbar and no SigPlot, and turns on path drawing in paint.
   */
  public RectDisplay(double[][] field, int[] path) {
    super("Results");
    this.field = field;
    this.path = path;
    plotPath = true;
    addWindowListener( new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
        System.exit(0);
      }
    });

    setLocation(0, 270);
    setSize(xsize, ysize);
    setBackground(Color.lightGray);
  }

  public void setGrey() {
    BlackWhite = false;
  }

  public void setBlackWhite() {
    BlackWhite = true;
  }

  public void paint(Graphics g) {
    int W = getSize().width - getInsets().left - getInsets().right;
    int H = getSize().height - getInsets().bottom - getInsets().top;
    int X = field.length;
    int Y = field[0].length;
    if (verbose > 0) {
      System.out.println("dim = " + X + "x" + Y);
    }
    // Cell sizes use integer division, so leftover pixels stay empty; e.g. 290 pixels across 7
    // columns gives 41-pixel cells and 3 unused pixels.
    int x = W / (DtwOrder ? X : Y);
    int y = H / (DtwOrder ? Y : X);
    double fmin = field[0][0];
    double fmax = field[0][0];

    for (int k = 0; k < X; k++) {
      for (int l = 0; l < Y; l++) {
        if (field[k][l] > fmax) {
          fmax = field[k][l];
        }
        if (field[k][l] < fmin) {
          fmin = field[k][l];
        }
      }
    }

    int xnul = getInsets().left;
    int ynul = getSize().height - getInsets().bottom;

    double norm = 0;

    for (int i = 0; i < X; i++) {
      for (int j = 0; j < Y; j++) {
        double xx, yy;
        if (DtwOrder) {
          xx = getInsets().left + i * x;
          yy = ynul - (j + 1) * y;
        } else {
          xx = getInsets().left + j * x;
          yy = getInsets().top + i * y;
        }

        // E.g. with minimum 2 and maximum 6, a value of 5 becomes 0.75; a matrix whose entries are
        // all equal gives 0.5 for every cell.
        double fnorm = fmax > fmin ? (field[i][j] - fmin) / (fmax - fmin) : 0.5;
        // transform
        fnorm = getTransform(fnorm);

        if (BlackWhite) {
          // The side is the square root, so the square's area is proportional to fnorm; fnorm 0.25
          // gives a half-size square offset by a quarter cell on each side.
          double xh = Math.sqrt(fnorm);
          g.fillRect((int) (xx + (0.5 - xh / 2) * x), (int) (yy + (0.5 - xh / 2) * y), (int) (xh * x), (int) (xh * y));
        } else {
          // Higher values are darker: fnorm 1 gives black (0) and fnorm 0 gives white (255).
          int cnorm = 255 - (int) (255 * fnorm);
          g.setColor(new Color(cnorm, cnorm, cnorm));
          g.fillRect((int) xx, (int) yy, x, y);
        }
      }
    }
    if (plotPath) {
      double path_distance = 0;
      // path[j] is the row for column j, measured from the bottom as in the DtwOrder layout; path
      // must have no more entries than the matrix has rows, and the Dtw bounds must have at least
      // as many.
      int M = path.length;
      int[] xj = new int[M];
      int[] yj = new int[M];

      int[] up = Dtw.getUpper(X, Y);
      int[] lo = Dtw.getLower(X, Y);
      for (int j = 0; j < M; j++) {
        path_distance += field[j][path[j]];
        xj[j] = (int) (xnul + j * x + x * 0.5);
        yj[j] = (int) (ynul - (path[j] * y + y * 0.5));
      }
      System.out.println("dist = " + path_distance / (Y + X));
      g.setColor(Color.red);
      g.drawPolyline(xj, yj, M);

      // Reuses the same x positions and overwrites only yj, first with the upper bound and then
      // the lower, both drawn in blue.
      for (int j = 0; j < M; j++) {
        yj[j] = (int) (ynul - (up[j] * y + y * 0.5));
      }
      g.setColor(Color.blue);
      g.drawPolyline(xj, yj, M);
      for (int j = 0; j < M; j++) {
        yj[j] = (int) (ynul - (lo[j] * y + y * 0.5));
      }

      g.drawPolyline(xj, yj, M);
    }
  }

  /**
   * Maps f to y in [-pi, pi] and returns (1 + 2/pi * atan(k * tan(y/2))) / 2 with k = (1 - alpha)
   * / (1 + alpha). For alpha 0, k is 1 and f comes back unchanged; for alpha 0.5, k is 1/3 and f
   * 0.75 becomes about 0.602, pulling mid values toward 0.5. Negative alpha makes k above 1 and
   * pushes values toward 0 and 1.
   */
  double getTransform(double f) {
    final double pi = Math.PI;
    final double base = 1;
    double y = -1.0 * pi + 2 * pi * f;
    double res = (1 + 2 * Math.atan(base * (1 - alpha) / (1. + alpha) * Math.tan(y / 2.)) / pi) / 2.0;
    if (verbose > 0) {
      System.out.println(" " + f + " " + y + " " + res);
    }
    return res;
  }

  /**
   * Splits on spaces: the first token is the row count, the second the column count, and the rest
   * are pushed on a stack. Popping fills the matrix from the last cell backwards, which restores
   * row-major order. Surplus leading values stay unused, too few values make pop throw
   * EmptyStackException, and a non-numeric token throws NumberFormatException.
   */
  static double[][] matrixFromString(String str) {

    Stack a = new Stack();
    int st = 0, su = 0, ue = -1, ncol = 0, nrow = 0;
    if (verbose > 1) {
      System.out.println(str);
    }
    // ue marks where the previous token ended; -1 makes the first scan start at index 0.
    while (ue < str.length() - 1) {
      st = ue + 1;
      while (st < str.length() && str.charAt(st) == ' ') {
        st++;
      }
      if (st == str.length()) {
        break;
      }
      ue = str.indexOf(' ', st);
      String ts = null;
      if (ue == -1) {
        ts = str.substring(st);
        ue = str.length();
      } else {
        ts = str.substring(st, ue);
      }
      if (su == 0) {
        nrow = Integer.valueOf(ts);
        System.out.println("nrow: " + nrow);
      } else if (su == 1) {
        ncol = Integer.valueOf(ts);
        System.out.println("ncol: " + ncol);
      } else {
        a.push(ts);
      }
      if (verbose > 1) {
        System.out.println(ts + " " + st + "  " + ue);
      }
      su++;
    }
    double[][] a2 = new double[nrow][ncol];
    for (int i = nrow - 1; i >= 0; i--) {
      for (int j = ncol - 1; j >= 0; j--) {
        String ts = (String) a.pop();
        if (verbose > 1) {
          System.out.println("Stack: " + ts + " " + i);
        }
        a2[i][j] = Double.valueOf(ts);
        if (verbose > 0) {
          System.out.println("matrix[" + i + "][" + j + "] = " + a2[i][j]);
        }
      }
    }
    return a2;
  }
}
