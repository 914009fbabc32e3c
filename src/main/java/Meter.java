/*
 * A window with a green bar for the input level, scaled from 0 to MAXDB dB, the level as text, and
 * a round lamp that is red while recording and gray otherwise. Its position and size are read from
 * GlobalParams under "Meter" and written back there when it moves or is resized.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;

/** level meter: the level of the input in dB and whether it is recorded */
class Meter extends Frame {
    static final double MAXDB = 100.0;
    double level = 0.0;
    boolean recording = false;

    Meter(GlobalParams params) {
	super("Meter");
	addComponentListener(new MyComponentAdapter(params, "Meter"));
	WinInfo wi = params.getWinInfo("Meter");
	setLocation(wi.xloc, wi.yloc);
	setSize(wi.xsize, wi.ysize);
	setBackground(Color.lightGray);
	setVisible(true);
    }

    void setLevel(double dB) {
	// Only stores the level; the bar shows it on the next repaint, whereas the recording switches
	// repaint at once.
	level = dB;
    }

    void resetDisplay() {
	level = 0.0;
    }

    void setRecordingOn() {
	recording = true;
	repaint();
    }

    void setRecordingOff() {
	recording = false;
	repaint();
    }

    public void paint(Graphics g) {
	int top = getInsets().top + 30;
	int bottom = getSize().height - getInsets().bottom - 10;
	int x = getInsets().left + 10;
	int w = getSize().width - getInsets().right - x - 10;
	// The level is clamped to 0..MAXDB before scaling; e.g. 200 pixels between top and bottom and
	// 45 dB give a bar 90 pixels high, and 130 dB fills it.
	int h = (int)((bottom - top) * Math.max(0.0, Math.min(level, MAXDB)) / MAXDB);
	g.setColor(recording ? Color.red : Color.gray);
	g.fillOval(x, getInsets().top + 5, 15, 15);
	g.setColor(Color.black);
	g.drawString((int)level + " dB", x + 20, getInsets().top + 18);
	g.drawRect(x, top, w, bottom - top);
	g.setColor(Color.green);
	g.fillRect(x + 1, bottom - h, w - 1, h);
    }
}
