/*
 * Shows a list of words with their scores, one row each, with a blue bar that is longest for the
 * best score; entries equal to Dtw.NOMATCH appear in red as no match. update must supply the
 * arrays before the first paint, since paint reads them. The GlobalParams constructor takes its
 * position and size from the "Result" entry and passes the same params and key to a component
 * listener. Closing the window hides and disposes it without ending the program.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Shows text window with unknown word found and similarities */
public class ResDisplay extends Frame {
  static final int WIDTH = 300;
  String[] wordList;
  double[] scoreList;
  int xsize = 300, ysize = 400;
  Font font = new Font("Monospaced", Font.PLAIN, 12);
  GlobalParams GloPa;

  /** Call this Constructor, if you need an operational constructor
   * but don't want to store the data in the GlobalParams class.
   */
  public ResDisplay() {
    super("Results");
    addWindowListener( new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
      }
    });
    setLocation(0, 270);
    setSize(xsize, ysize);
    setBackground(Color.lightGray);
  }

  /** Call this Constructor, if you want to store the data in the GlobalParams class.
   */
  public ResDisplay(GlobalParams p) {
    super("Results");
    addWindowListener( new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
      }
    });
    addComponentListener(new MyComponentAdapter(p, "Result"));
    this.GloPa = p;
    WinInfo wi = GloPa.getWinInfo("Result");
    setLocation(wi.xloc, wi.yloc);
    setSize(wi.xsize, wi.ysize);
    setBackground(Color.lightGray);
  }

  /**
   * Stores both references without repainting; the arrays must be the same length, because paint
   * indexes scoreList by word position.
   */
  public void update(String[] wordList, double[] scoreList) {
    this.wordList = wordList;
    this.scoreList = scoreList;
  }

  public void paint(Graphics g) {
    int Wx = getSize().width;
    int Hy = getSize().height - getInsets().top;
    int vert_w, hlen;
    if (wordList.length == 0) {
      g.setFont(new Font("SansSerif", Font.PLAIN, 36));
      g.setColor(Color.red);
      g.drawString("No words", Wx * 3 / 10, Hy / 2);
      return;
    }
    int N = wordList.length;
    double dmin, dmax;
    dmin = Vis.vminx(scoreList, Dtw.NOMATCH);       // best value
    dmax = Vis.vmaxx(scoreList, Dtw.NOMATCH);       // worst   value
    vert_w = Hy / N;
    // Leaves a 10-pixel margin on each side plus 5 pixels, which the bar adds back as its minimum
    // width.
    hlen = Wx - 10 - 10 - 5;

    g.setFont(font);
    for (int k = 0; k < N; k++) {
      String s1 = wordList[k] + ": ";
      // Pads the label to 10 characters so the scores line up in the monospaced font.
      while (s1.length() < 10) {
        s1 = s1 + " ";
      }
      if (scoreList[k] != Dtw.NOMATCH) {
        // Rounds to two decimals, e.g. 3.14159 becomes 3.14.
        s1 = s1 + Math.rint(scoreList[k] * 100.) / 100.;
        g.setColor(Color.black);
        g.drawString(s1, 10, vert_w * k + 10 + getInsets().top);
        // The bar grows toward the best score: with dmin 2, dmax 10, score 4 and hlen 275,
        // (4-10)/(2-10) = 0.75 gives 206 pixels, and the worst score still gets 5 pixels.
        int dh = (int) (((scoreList[k] - dmax) / (dmin - dmax)) * hlen);
        g.setColor(Color.blue);
        g.fillRect(10, vert_w * k + 10 + getInsets().top, dh + 5, vert_w / 4);
      } else {
        s1 = s1 + " No match found!";
        g.setColor(Color.red);
        g.drawString(s1, 10, vert_w * k + 10 + getInsets().top);
      }
    }
  }
}
