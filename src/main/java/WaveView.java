/*
 * Draws the samples of a Wave as a polyline inside a plot rectangle placed by fractional margins,
 * with an optional yellow selection band, tick marks, grid lines and a red marker when the samples
 * have changed. The visible window is plotRegionStart and plotRegionLength in sample indices.
 * paint computes plotLeft and plotWidth, and xMap and xMapInv use them to convert between samples
 * and pixels, so the mappings follow the layout of the last paint. A mouse drag sets the selection
 * through xMapInv, and popup items reach actionPerformed, which edits the wave or moves the window
 * and then repaints. setWave must come before painting or any menu action.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class WaveView extends JPanel implements ActionListener {
    /**
     * Each title is both the popup item text and the command that actionPerformed compares
     * against, so renaming one changes both.
     */
    static final String clearSelection = "clear selection";
    static final String zoomSelection = "zoom in";
    static final String zoomFullOut   = "zoom out";
    static final String cutSelection   = "cut selection";
    static final String keepSelection = "keep selection";
    static final String clone = "clone";
    static final String undoCut = "undo";
    static final String spectralDisplay = "spectrum";

    int xsize = 350;
    int ysize = 200;
    int xpos = 0;
    int ypos = 0;
    String name = null;
    /**
     * Plot edges as fractions of the inner panel width (xl, xr) and height (yu, yl); paint
     * multiplies them by the size left after the insets.
     */
    double xl = 0.0;
    double xr = 1.0;
    double yu = 0.01;
    double yl = 0.99;
    double ticRelHeight = 0.1;
    int xChangedPos = 8;
    int yChangedPos = 25;


    double xmin = 0.0;
    double xmax = 5000.0;
    double ymin = -30000.0;
    double ymax =  30000.0;

    /**
     * Selection bounds as sample indices; -1 means no selection, and paint draws the band only
     * when the start is at least 0.
     */
    int xSelectionStart = -1;
    int xSelectionEnd   = -1;

    /**
     * Visible window in samples; a length of -1 is replaced by the full sample count at the next
     * paint.
     */
    int plotRegionStart  = 0;
    int plotRegionLength = -1;
    /**
     * Divisor remembered by activateZoomFactor and applied again after each wave edit from the
     * menu.
     */
    int lastZoom = 1;

    /**
     * Tick spacing in samples for paint; 0 turns the ticks off.
     */
    int autoXgrid = 0;
    int[] xgrid    = null;
    double[] ygrid = null;
    String[] xlabel = null;
    Wave wave = null;

    int rectWidth=-1, plotLeft=-1, plotRight=-1,plotWidth=-1;

    // lower bound for the number of samples shown when zooming
    static int minPlotRegionLength = 256;
    static int verbose = 0;

    SpectralView sv = null;

    JPopupMenu popup;
    /**
     * When true, a new drag selection is played as soon as it is made.
     */
    static boolean autoSelectionPlay  = false;

    public WaveView(){this("WaveView");}

    /**
     * Delegates to the named constructor with the name "WaveView", so the popup menu and mouse
     * listener exist before the size and location are set.
     */
    public WaveView(int xpos, int ypos, int xsize, int ysize){
	this("WaveView");
	this.xsize = xsize;
	this.ysize = ysize;
	this.xpos  = xpos;
	this.ypos  = ypos;
	setLocation(this.xpos, this.ypos);
	setSize(this.xsize, this.ysize);
    }

    public WaveView(String name, int xpos, int ypos, int xsize, int ysize){
	this(name);
	this.name = name;
	this.xsize = xsize;
	this.ysize = ysize;
	this.xpos  = xpos;
	this.ypos  = ypos;
	setLocation(this.xpos, this.ypos);
	setSize(this.xsize, this.ysize);
    }

    /**
     * Builds the popup with all eight commands routed to this panel's actionPerformed, then
     * attaches the mouse listener that opens the popup and makes selections.
     */
    public WaveView(String name){
	setName(name);
	this.name = name;
	//Create the popup menu.
	popup = new JPopupMenu();
	addMenuItem(clearSelection);
	addMenuItem(zoomSelection);
	addMenuItem(zoomFullOut);
	addMenuItem(cutSelection);
	addMenuItem(keepSelection);
	addMenuItem(clone);
	addMenuItem(undoCut);
	addMenuItem(spectralDisplay);
	addMouseListener(new WaveMouseListener(this));

    }

    /** returns -1 if startTime is not set */

    public float getSelectionStartTime(){
	if(xSelectionStart==-1){return -1.f;}
	// Converts the stored sample index to a time by dividing by the wave's sample rate, so a wave
	// must be set.
	return xSelectionStart/wave.sampleRate;
    }

    /** returns -1 if endTime is not set */
    public float getSelectionEndTime(){
	if(xSelectionEnd==-1){return -1.f;}
	return xSelectionEnd/wave.sampleRate;
    }

    /** set to negative values for no change in start and/or
	end selection time */
    public void setSelectionTime(float startTime, float endTime){
	// A negative argument leaves its bound unchanged; any other value becomes a sample index
	// truncated toward zero, e.g. 0.5 at a rate of 16000 gives index 8000.
	if(startTime>=0.){
	    xSelectionStart = (int)(startTime * wave.sampleRate);
	}
	if(endTime>=0.){
	    xSelectionEnd = (int)(endTime * wave.sampleRate);
	}
    }


    void addMenuSeparator(){
	popup.addSeparator();
    }

    void addMenuItem(String title){
	JMenuItem item = new JMenuItem(title);
	item.addActionListener(this);
	popup.add(item);
    }

    /**
     * Lets a caller route an extra item to a listener other than this panel.
     */
    void addMenuItem(String title, ActionListener a){
	JMenuItem item = new JMenuItem(title);
	item.addActionListener(a);
	popup.add(item);
    }

    public void setWave(Wave wave){
	this.wave = wave;
	// Shows the whole wave by default; when the wave has no samples, the region length is left as
	// it was.
	if(this.wave.samples!=null){
	    plotRegionLength = this.wave.samples.length;
	}
    }

    public void setYRange(double ymin, double ymax){
	this.ymin = ymin;
	this.ymax = ymax;
    }

    public void setXGrid(int[] positions){
	xgrid = new int[positions.length];
	xlabel= new String[xgrid.length];
	// make a label that is equal to the grid numbers
	for (int i=0; i<positions.length;i++){
	    xgrid[i] = positions[i];
	    xlabel[i]= "" + positions[i];
	}
    }

   public void resetXSelection(){
       xSelectionStart=-1;
       xSelectionEnd=-1;
   }

    public void resetXGrid(){
	xgrid = null;
	xlabel= null;
    }

    public void setXGrid(int[] positions, String label[]){
	xgrid = new int[positions.length];
	xlabel = new String[xgrid.length];
	for (int i=0; i<positions.length;i++){
	    xgrid[i] = positions[i];
	    // label must hold at least as many entries as positions; a null entry draws the grid line
	    // without text.
	    xlabel[i] = label[i];
	}
    }

    public void setYGrid(double[] values){
	ygrid = new double[values.length];
	for (int i=0; i<values.length;i++){
	    ygrid[i] = values[i];
	}
    }


    /**
     * Linear map from sample index to pixel across the visible window, using integer division:
     * with plotLeft 10, plotWidth 300, region start 0 and length 301, sample 100 maps to 10 +
     * 100*300/300 = 110.
     */
    int xMap(int sample){
	return plotLeft + (sample-plotRegionStart)*plotWidth/(plotRegionLength-1);
    }

    /**
     * Inverse of the scale in xMap, applied to the pixel value as given: with region start 0,
     * length 301 and width 300, pixel 150 gives 150*300/300 = 150.
     */
    int xMapInv(int pixel){
	return plotRegionStart + pixel*(plotRegionLength-1)/plotWidth;
    }

    /**
     * Shows the first 1/lastZoom of the wave, never fewer than minPlotRegionLength samples: 10000
     * samples at zoom 4 give 2500, and at zoom 100 give 100, which is raised to 256.
     */
    public void activateZoomFactor(int lastZoom){
	if(wave.samples!=null){
	    this.lastZoom = lastZoom;
	    plotRegionStart = 0;
	    plotRegionLength = wave.samples.length/lastZoom;
	    if(plotRegionLength<minPlotRegionLength){plotRegionLength = minPlotRegionLength;}
	}
    }

    /**
     * fraction scales the range of possible start positions, so 0 shows the beginning and 1 puts
     * the window at the end: 10000 samples, a 2500-sample window and 0.5 give start 3750.
     */
    public void movePosition(double fraction){
	if(wave.samples!=null){
	    plotRegionStart =(int)((wave.samples.length-plotRegionLength)*fraction);
	}
    }

    public void paint(Graphics g){
	if(verbose>0){System.out.println("PAINT");}

	// With a width of 350, no insets, xl 0 and xr 1, the plot spans pixels 0 to 350.
	rectWidth = this.getSize().width-this.getInsets().left-this.getInsets().right;
	plotLeft  = (int)(rectWidth * xl) + this.getInsets().left;
	plotRight = (int)(rectWidth * xr) + this.getInsets().left;
	plotWidth = plotRight-plotLeft;
	int rectHeight = this.getSize().height-this.getInsets().top-this.getInsets().bottom;
	int plotUp = (int)(rectHeight * yu) + this.getInsets().top;
	int plotDown = (int)(rectHeight * yl) + this.getInsets().top;
	int plotHeight =plotDown-plotUp;

	g.setColor (Color.blue);

	g.drawRect(plotLeft, plotUp, plotWidth, plotHeight);

	// Without samples, the frame is crossed out and nothing else is drawn.
	if(wave.samples==null){
	    g.drawLine(plotLeft, plotDown, plotRight, plotUp);
	    g.drawLine(plotLeft, plotUp, plotRight, plotDown);
	    return;
	}

	// Resolves the -1 full-view marker and keeps the window no longer than the wave, because the
	// loop below reads up to plotRegionStart+plotRegionLength-1.
	if(plotRegionLength<0){plotRegionLength = wave.samples.length;}
	if(plotRegionLength>wave.samples.length){plotRegionLength = wave.samples.length;}

	// The band is filled before the polyline so the curve is drawn over it.
	if(xSelectionStart>=0){// there is a selection to plot
	    int xl = xMap(xSelectionStart);
	    int xr = xMap(xSelectionEnd);
	    if(verbose>0){
		System.out.println(
		"fill selection: "+
		xl + " " +
		(xr-xl) + " " +
		plotUp + " " +
		(plotDown-plotUp));
	    }
	    g.setColor(Color.yellow);
	    g.fillRect(xl, plotUp, xr-xl, plotDown-plotUp);
	    g.setColor (Color.blue);
	}

	if(verbose>0){
	    System.out.println("plotting "+ plotRegionLength + " points");
	}

	int[]     px = new int[plotRegionLength];
	int[]     py = new int[plotRegionLength];

	// dy is pixels per amplitude unit, so ymin lands on plotDown and ymax on plotUp; with the
	// default range of -30000 to 30000 and a plot 196 pixels high, a sample of 0 sits 98 pixels
	// above plotDown.
	double dy =plotHeight/(ymax-ymin);
	int i;
	for (i=0; i<plotRegionLength;i++){
	    // Points are spread evenly, so the first sample lands on plotLeft and the last on
	    // plotLeft+plotWidth.
	    px[i] = plotLeft + i*plotWidth/(plotRegionLength-1);
	    py[i] = plotDown  -(int)((wave.samples[i+plotRegionStart] - ymin)*dy);
	}
	g.drawPolyline(px, py, plotRegionLength);

	if(autoXgrid>0){
	    for (i=0; i<plotRegionLength;i+=autoXgrid){
		int xt = plotLeft + i*plotWidth/(plotRegionLength-1);
		g.drawLine(xt, plotDown, xt, plotDown - (int)(ticRelHeight*plotHeight));
	    }
	}

	if(ygrid!=null){
	    for (i=0; i<ygrid.length;i++){
		int yg =plotDown-(int)((ygrid[i]-ymin)*dy);
		g.drawLine(plotLeft, yg, plotRight, yg);
	    }
	}

	if(xgrid!=null){
	    FontMetrics fm = g.getFontMetrics();
	    for (i=0; i<xgrid.length;i++){
		// Grid positions are sample indices; any outside the visible window are skipped.
		if(xgrid[i]<plotRegionStart || xgrid[i]>plotRegionStart+plotRegionLength) continue; // not in view
		int xt = xMap(xgrid[i]);
		g.setColor (Color.green);
		g.drawLine(xt, plotDown, xt, plotUp);
		int xpos = xt;
		int ypos = plotUp + fm.getHeight();
		if(xlabel[i]!=null){
		    g.setColor(Color.black);
		    g.drawString(xlabel[i], xpos, ypos);
		}
	    }
	}

	// The asterisk goes at the fixed pixel position xChangedPos, yChangedPos while the wave
	// reports changed samples.
	if(wave.samplesHaveChanged){
	    g.setFont(new Font("SansSerif", Font.PLAIN, 24));
	    g.setColor(Color.red);
	    g.drawString("*", xChangedPos, yChangedPos);
	}

    }    // end of paint() part of Wavform

    /**
     * Returns just the class name - no package
     */
    protected String getClassName(Object o) {
        // Strips the package prefix, e.g. javax.swing.JMenuItem gives JMenuItem; a name without a
        // dot is returned whole because lastIndexOf gives -1.
        String classString = o.getClass().getName();
        int dotIndex = classString.lastIndexOf(".");
        return classString.substring(dotIndex+1);
    }

    /** action listener part of WaveView
     */
    public void actionPerformed(ActionEvent e) {
	JMenuItem source = (JMenuItem) e.getSource();
        String s = "Action event detected:"
                   + "   Event source: " + source.getText()
                   + " (an instance of " + getClassName(source) + ")";
	if(verbose>0){
            System.out.println(s);
	}
	// Dispatches on the clicked item's text; each handled branch returns, and any other text is
	// reported at the end.
	String eventName = source.getText();
	if(eventName.equals(clearSelection)){
	    resetXSelection();
	    getTopLevelAncestor().repaint();
	    return;
	}

	if(eventName.equals(zoomSelection)){
	    // The window becomes exactly the selection, without the minimum length that
	    // activateZoomFactor applies.
	    if(xSelectionStart<0) return; // no selection
	    plotRegionStart  = xSelectionStart;
	    plotRegionLength = xSelectionEnd-xSelectionStart;
	    getTopLevelAncestor().repaint();
	    return;
	}

	if(eventName.equals(zoomFullOut)){
	    plotRegionStart  = 0;
	    // -1 makes the next paint show the whole wave.
	    plotRegionLength = -1;
	    getTopLevelAncestor().repaint();
	    return;
	}

	if(eventName.equals(cutSelection)){
	   // After each edit, the selection is cleared and the window is rebuilt from the wave's
	   // current length at the remembered zoom, starting again at sample 0.
	   wave.cut(xSelectionStart, xSelectionEnd);
	   resetXSelection();
	   activateZoomFactor(lastZoom);
	   getTopLevelAncestor().repaint();
	   return;
	}

	if(eventName.equals(keepSelection)){
	    wave.keep(xSelectionStart, xSelectionEnd);
	    resetXSelection();
	    activateZoomFactor(lastZoom);
	    getTopLevelAncestor().repaint();
	    return;
	}

	if(eventName.equals(clone)){
	    wave.clone(2);
	    resetXSelection();
	    activateZoomFactor(lastZoom);
	    getTopLevelAncestor().repaint();
	    return;
	}

	if(eventName.equals(undoCut)){
	    if(!wave.undo()){
		System.out.println("no further undo available");
	    }
	    resetXSelection();
	    activateZoomFactor(lastZoom);
	    getTopLevelAncestor().repaint();
	    return;
	}

	if(eventName.equals(spectralDisplay)){
	    // The spectrum window is created on first use and reused afterwards.
	    if(sv==null){
		sv = new SpectralView(name, wave.sampleRate);
                sv.setSize(550,250);
	    }
	    sv.setVisible(true);
	    sv.pack();
	    // attention! selection range in time is wired in here
	    double[] d = new double[xSelectionEnd - xSelectionStart];
	    for(int i=0;i<d.length;i++){
		d[i] = wave.samples[xSelectionStart+i];
	    }

	    sv.processWave(d);
	    return;
	}

	System.out.println("unsupported command <"+ eventName+">");
    }

    /**
     * Turns presses and releases on the panel into selections, playback or the popup menu, reading
     * and writing the view's fields directly.
     */
    static class WaveMouseListener extends MouseAdapter {
	//startPos and stopPos states the mouse press and release positions in pixel
	int startPos, stopPos;
	private final WaveView waveView;

	WaveMouseListener(WaveView waveView) {
	    this.waveView = waveView;
	}

	/**
	 * The popup check runs on both press and release because platforms differ in which of the two
	 * is the popup trigger.
	 */
	public void mousePressed(MouseEvent e) {
	    if (maybeShowPopup(e)) {
		return;
	    }
	    startPos = e.getX();
	    waveView.requestFocus();
	}

	public void mouseReleased(MouseEvent e) {
	    if (maybeShowPopup(e)) {
		return;
	    }
	    if ( SwingUtilities.isRightMouseButton(e) ) {
		// this is just handled above and does nothing here
	    }
	    else {
		int x = e.getX();
		stopPos = waveView.wave.confirmEnd(x);
		// Movement of more than one pixel counts as a drag; the bounds are ordered so that
		// dragging leftwards also works, then converted to sample indices.
		if(Math.abs(stopPos-startPos)>1){
		    waveView.xSelectionStart = waveView.xMapInv(Math.min(startPos, stopPos));
		    waveView.xSelectionEnd   = waveView.xMapInv(Math.max(startPos, stopPos));
		    System.out.println("selection: "+ waveView.xSelectionStart + " to " +  waveView.xSelectionEnd);
		    waveView.getTopLevelAncestor().repaint();
		    if(autoSelectionPlay){
			waveView.wave.play(waveView.xSelectionStart, waveView.xSelectionEnd);
		    }
		}
		else if(waveView.xSelectionStart<waveView.xMapInv(stopPos) && waveView.xSelectionEnd>waveView.xMapInv(stopPos)){
		    // play single selection
		    System.out.println("playing Selection");
		    waveView.wave.play(waveView.xSelectionStart, waveView.xSelectionEnd);
		}
		else if(waveView.wave.mE!=null){
		    // Otherwise the click becomes a time in the wave, e.g. index 8000 of 16000 samples
		    // with a duration of 2 gives 1, and the segment there is played if GetSegment returns
		    // one.
		    double t = (waveView.xMapInv(stopPos)*waveView.wave.duration()/waveView.wave.samples.length);
		    int segnr = waveView.wave.mE.GetSegment(t);
		    if(segnr>-1){
			System.out.println("playing segment " + segnr + "  "+ waveView.wave.mE.words(segnr));
			waveView.wave.playSeg(segnr);
		    }
		}
	    }
	}

        /**
         * Returns true when the event opened the popup, so the caller skips selection handling.
         */
        private boolean maybeShowPopup(MouseEvent e) {
	    if (e.isPopupTrigger()) {
		if(verbose>0){		System.out.println("POPUP");}
		waveView.popup.show(e.getComponent(),
                                           e.getX(), e.getY());
		return true;
	    }
	    return false;
        }

    }
}
