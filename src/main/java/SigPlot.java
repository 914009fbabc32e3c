/*
 * A Swing component that draws one or more double arrays as polylines over a shared y range, with
 * optional vertical grid lines and labels at x positions and horizontal grid lines at y values.
 * Callers set the data through the setters, and paintComponent scales it to the current size on
 * every paint. setPlotVector replaces all curves, while addPlotVector adds one more.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComponent;

/** plots vectors over their index, each in a colour of its own */
public class SigPlot extends JComponent {
    static final Color[] plotColors = { Color.blue, Color.red, Color.green, Color.magenta,
	Color.orange, Color.cyan, Color.black };
    Vector vectors = new Vector();
    double[] xgrid = null;
    int xmax = 1;
    String[] xlabel = null;
    double[] ygrid = null;

    public SigPlot(String name) {
	setName(name);
    }

    public void setPlotVector(double[] v) {
	vectors.clear();
	vectors.add(v);
    }

    public void addPlotVector(double[] v) {
	vectors.add(v);
    }

    /** vertical lines at positions of an x axis from 0 to xmax */
    public void setXGrid(double[] positions, int xmax) {
	xgrid = positions;
	this.xmax = xmax;
    }

    public void setXLabel(String[] labels) {
	xlabel = labels;
    }

    /** horizontal lines at values; the y axis spans them and the vectors */
    public void setYGrid(double[] values) {
	ygrid = values;
    }

    protected void paintComponent(Graphics g) {
	int w = getWidth() - 1, h = getHeight() - 1;
	// The y range starts from the grid values, or from an empty range, and widens over every
	// vector, so every curve and grid line fits.
	double ymin = ygrid != null ? Vis.vmin(ygrid) : Double.MAX_VALUE;
	double ymax = ygrid != null ? Vis.vmax(ygrid) : -Double.MAX_VALUE;
	for (int k = 0; k < vectors.size(); k++) {
	    ymin = Math.min(ymin, Vis.vmin((double[]) vectors.get(k)));
	    ymax = Math.max(ymax, Vis.vmax((double[]) vectors.get(k)));
	}
	// A flat curve would make the span zero and divide by zero below; a span of one is used
	// instead.
	if (ymax <= ymin) ymax = ymin + 1;
	g.setColor(Color.white);
	g.fillRect(0, 0, w, h);
	g.setColor(Color.lightGray);
	if (ygrid != null)
	    for (int i = 0; i < ygrid.length; i++) {
		// Screen y grows downwards, so values are flipped: with h 100 and a range of 0..50, the
		// value 10 lands at y 80.
		int y = (int)(h - (ygrid[i] - ymin) * h / (ymax - ymin));
		g.drawLine(0, y, w, y);
		g.drawString("" + (int)ygrid[i], 2, y);
	    }
	if (xgrid != null)
	    for (int i = 0; i < xgrid.length; i++) {
		// Grid positions are in units of xmax, not of a vector's index, so they match a curve only
		// when xmax is that vector's length minus one.
		int x = (int)(xgrid[i] * w / xmax);
		g.setColor(Color.lightGray);
		g.drawLine(x, 0, x, h);
		g.setColor(Color.black);
		if (xlabel != null && i < xlabel.length)
		    g.drawString(xlabel[i], x + 2, h - 2);
	    }
	for (int k = 0; k < vectors.size(); k++) {
	    double[] v = (double[]) vectors.get(k);
	    int[] px = new int[v.length];
	    int[] py = new int[v.length];
	    for (int i = 0; i < v.length; i++) {
		// Indices are spread over the width; e.g. 5 values in a width of 200 sit at 0, 50, 100,
		// 150 and 200, and Math.max keeps a single value from dividing by zero.
		px[i] = i * w / Math.max(1, v.length - 1);
		py[i] = (int)(h - (v[i] - ymin) * h / (ymax - ymin));
	    }
	    // Colours repeat after the seventh vector.
	    g.setColor(plotColors[k % plotColors.length]);
	    g.drawPolyline(px, py, v.length);
	}
	g.setColor(Color.black);
	g.drawRect(0, 0, w, h);
    }
}
