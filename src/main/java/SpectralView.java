/*
 * Shows, in a Swing window, the average power spectrum of a sample buffer in dB, together with an
 * averaged LPC spectrum, and lets the user edit the analysis settings and keep earlier curves as
 * references. processWave stores the samples and starts displaySpectrumTask, which runs
 * displaySpectrum through a SwingWorker. displaySpectrum steps through the samples frame by frame,
 * adds up both spectra, averages them, converts them to dB and calls displayResults to draw them
 * along with every kept reference. MyDocumentListener copies field edits into the static settings
 * as the user types, so the next run uses them; these statics are shared by every SpectralView
 * instance.
 */
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

///////////// SpectralView ////////////
public class SpectralView extends JFrame implements ActionListener, ItemListener {

	// reference amd remove plots
	static final String keepButtonText = "Keep";
	static final String clearButtonText = "Clear";

	/**
	 * These label strings also serve as the document "name" property that calculateValue compares
	 * against to decide which setting a field edit updates.
	 */
	static private String lpcOrderString = "lpc order";
	static private String frameSizeString = "frame";
	static private String frameShiftString = "shift";
	static private String preemphaseString = "preemphase";
	static private String windowString = "window";
	/**
	 * modes and modeState are parallel arrays: index i gives one checkbox label and its initial
	 * checked state.
	 */
	static String[] modes = { "spect", "lpc", "warp" };
	static boolean[] modeState = { true, true, false };

	/**
	 * The first name returned by Feature becomes the default windowType below.
	 */
	static String[] windowNames = Feature.getWindowNames();

	// default values
	static int verbose = 0;
	static int xsize = 800;
	static int ysize = 550;
	static int realXsize = 300;
	static int realYsize = 200;
	/**
	 * The analysis settings are static and are overwritten by field edits, so a change made in one
	 * window also applies to any other instance.
	 */
	static int frameSize = 512;
	static int frameShift = 256;
	static int lpcOrder = 16;
	/**
	 * Spacing of the x-axis grid in Hz; displaySpectrum raises it to 1000 for rates above 8000 and
	 * never sets it back.
	 */
	static int baseFreq = 500;
	static double preemphaseCoeff = 0.95f;
	static String windowType = windowNames[0];

	// instance variables
	int sampRate = 8000;
	/**
	 * Stays null until processWave is called, and displaySpectrum returns early while it is null.
	 */
	double[] samples = null;

	JPanel wavePanel;
	MyDocumentListener myDocumentListener;
	SigPlot realPart = null;
	WholeNumberField lpcOrderField;
	WholeNumberField frameSizeField;
	WholeNumberField frameShiftField;
	DecimalField preemphaseField;
	private JProgressBar progressBar;
	private JButton keepButton;
	private JButton clearButton;
	private JComboBox windowList = new JComboBox(windowNames);

	/**
	 * Holds the dB spectra stored by Keep; each one is drawn on top of the current curves in
	 * displayResults.
	 */
	private Vector referencePlots = new Vector();

	/**
	 * Results of the last completed analysis; both stay null until displaySpectrum has run once.
	 */
	private double[] logSpect, logLpcSpect;

	/*** constructors ***/
	public SpectralView(String title, double rate) {
		// The rate is truncated to an int, and it is set only after this(title) has built the GUI
		// with the default of 8000.
		this(title);
		sampRate = (int) rate;
	}

	public SpectralView(double rate) {
		this("SpectralView");
		sampRate = (int) rate;
	}

	public SpectralView() {
		this("SpectralView");
	}

	public SpectralView(String title) {
		super(title);

		System.out.println("creating  SpectralView " + title);

		// initialize variables
		this.setName(title);

		// create GUI elements
		Component contents = svCreateComponents();
		getContentPane().add(contents, BorderLayout.CENTER);
	}

	/**
	 * Pressing Enter in the field fires actionPerformed, while each edit reaches
	 * myDocumentListener; the name property s lets that listener tell the fields apart, so
	 * myDocumentListener must already exist when this is called.
	 */
	void prepareLabelField(JTextField f, JLabel l, String s) {
		f.addActionListener(this);
		f.getDocument().addDocumentListener(myDocumentListener);
		f.getDocument().putProperty("name", s);
		l.setLabelFor(f);
	}

	public Component svCreateComponents() {
		myDocumentListener = new MyDocumentListener();
		// Exactly three fraction digits are shown, so the default 0.95 appears as 0.950.
		DecimalFormat p3Digit = (DecimalFormat) NumberFormat.getNumberInstance();
		p3Digit.setMaximumFractionDigits(3);
		p3Digit.setMinimumFractionDigits(3);

		windowList.addActionListener(this);

		// graphics
		wavePanel = new JPanel();
		wavePanel.setLayout(new GridLayout(1, 1));
		realPart = new SigPlot("real"); // feature

		realPart.setPreferredSize(new Dimension(realXsize, realYsize));

		wavePanel.add(realPart);

		// checkboxes
		JPanel boxPanel = new JPanel();
		for (int i = 0; i < modes.length; i++) {
			Checkbox box = new Checkbox(modes[i], modeState[i]);
			box.addItemListener(this);
			boxPanel.add(box);
		}

		// text field with labels
		JLabel lpcTextLabel = new JLabel(lpcOrderString);
		JLabel frameTextLabel = new JLabel(frameSizeString);
		JLabel shiftTextLabel = new JLabel(frameShiftString);
		JLabel preemphaseTextLabel = new JLabel(preemphaseString);
		JLabel windowTextLabel = new JLabel(windowString);

		int columns = 6;
		lpcOrderField = new WholeNumberField(lpcOrder, columns);
		frameSizeField = new WholeNumberField(frameSize, columns);
		frameShiftField = new WholeNumberField(frameShift, columns);
		preemphaseField = new DecimalField(preemphaseCoeff, columns, p3Digit);

		prepareLabelField(lpcOrderField, lpcTextLabel, lpcOrderString);
		prepareLabelField(frameSizeField, frameTextLabel, frameSizeString);
		prepareLabelField(frameShiftField, shiftTextLabel, frameShiftString);
		prepareLabelField(preemphaseField, preemphaseTextLabel, preemphaseString);

		JPanel textFieldPanel = new JPanel();
		textFieldPanel.setLayout(new GridLayout(0, 1));
		textFieldPanel.add(lpcOrderField);
		textFieldPanel.add(frameSizeField);
		textFieldPanel.add(frameShiftField);
		textFieldPanel.add(preemphaseField);
		textFieldPanel.add(windowList);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(0, 1));
		labelPanel.add(lpcTextLabel);
		labelPanel.add(frameTextLabel);
		labelPanel.add(shiftTextLabel);
		labelPanel.add(preemphaseTextLabel);
		labelPanel.add(windowTextLabel);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BorderLayout());
		// Labels and fields sit in two separate one-column grids, so they line up only because
		// both grids add their rows in the same order.
		inputPanel.add(textFieldPanel, BorderLayout.EAST);
		inputPanel.add(labelPanel, BorderLayout.CENTER);

		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		inputPanel.add(progressBar, BorderLayout.SOUTH);

		// Buttons
		// Keep
		keepButton = new JButton(keepButtonText);
		keepButton.setActionCommand(keepButtonText);
		keepButton.addActionListener(this);
		keepButton.setEnabled(true);

		// Clear
		clearButton = new JButton(clearButtonText);
		clearButton.setActionCommand(clearButtonText);
		clearButton.addActionListener(this);
		clearButton.setEnabled(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(keepButton);
		buttonPanel.add(clearButton);

		// Control panel: checkboxes, numerical inputs, buttons
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(boxPanel, BorderLayout.NORTH);
		controlPanel.add(inputPanel, BorderLayout.CENTER);
		controlPanel.add(buttonPanel, BorderLayout.SOUTH);

		// Content: SpectralView
		JPanel svPanel = new JPanel();
		svPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		svPanel.add(wavePanel);
		svPanel.add(controlPanel);

		return svPanel;
	}

	/**
	 * displaySpectrum is synchronized, so if this is triggered again while a run is still going,
	 * the new run waits for the earlier one to finish.
	 */
	public void displaySpectrumTask() {
		new SwingWorker() {
			public Object construct() {
				displaySpectrum();
				return null;
			}
		}.start();
	}

	void processWave(double[] wave) {
		samples = wave;
		displaySpectrumTask();
	}

	synchronized void displaySpectrum() {
		if (samples == null)
			return; // no wave yet
		if (sampRate > 8000)
			baseFreq = 1000;

		// set up real part plot
		// x-axis
		double[] xaxis = new double[sampRate / 2 / baseFreq + 1];
		String[] lab = new String[xaxis.length];
		for (int i = 0; i < xaxis.length; i++) {
			xaxis[i] = i * baseFreq;
			lab[i] = "" + (int) xaxis[i];
		}

		double[] yaxis = { 100, 80, 60, 40, 20, 0 };
		double[] zeroaxis = { 0, 0, 0 };

		realPart.setXGrid(xaxis, sampRate / 2);
		realPart.setXLabel(lab);
		realPart.setYGrid(yaxis);
		// progressBar
		progressBar.setValue(progressBar.getMinimum());
		// One progress step per frame shift, for example 8000 samples with a shift of 256 gives a
		// maximum of 31; a frameShift of 0 makes this division throw.
		progressBar.setMaximum(samples.length / frameShift);
		if (verbose > 0) {
			System.out.println("progressBar new value " + progressBar.getValue());
			System.out.println("setting progressBarMax to " + progressBar.getMaximum());
		}

		// sum spectral density
		int offset = 0;
		int frame = 0;
		// nfft is the smallest power of two that is at least frameSize: 400 gives 512, and 512
		// stays 512.
		int nfft = 1;
		while (nfft < frameSize)
			nfft *= 2;

		double[] signal = new double[frameSize];
		// Both accumulators have nfft/2+1 entries, for example 257 when nfft is 512.
		double[] avgSpect = new double[nfft / 2 + 1];
		double[] avgLpcSpect = new double[nfft / 2 + 1];

		while (true) {

			// If the buffer is shorter than one frame, the samples are copied once and the rest of
			// signal stays zero; the exit test below then stops after this single frame.
			if (samples.length >= frameSize)
				for (int i = 0; i < frameSize; i++)
					signal[i] = samples[offset + i];
			else {
				for (int i = 0; i < samples.length; i++)
					signal[i] = samples[i];
			}

			// frame counts the frames that were processed and later divides both sums to give
			// averages.
			frame++;
			if (verbose > 0)
				System.out.println("frame  " + frame);
			progressBar.setValue(frame);

			// estimate spectral density, after preemphase and windowing
			Feature.preemphase(signal, preemphaseCoeff);
			Feature.window(signal, windowType);
			double[] padded = FFT.zeroPad(signal);

			Vis.vadd(avgSpect, FFT.fftDens(padded), avgSpect);

			// lpc
			double[] lpcacf = Feature.CalcAcf(signal, lpcOrder);
			// The LPC curve is computed from the autocorrelation up to lpcOrder, passed through
			// Durbin, zero-padded to nfft and transformed; it is then inverted and scaled by the
			// lag-0 autocorrelation value.
			double[] lpcSpect = FFT.fftDens(FFT.zeroPad(Feature.Durbin(lpcacf, lpcOrder), nfft));

			Vis.vinvers(lpcSpect);
			Vis.vsmult(lpcacf[0], lpcSpect);

			Vis.vadd(avgLpcSpect, lpcSpect, avgLpcSpect);

			// next frame ?
			offset += frameShift;
			// The loop stops when the next frame would reach or pass the end: with 1000 samples,
			// size 512 and shift 256, frames start at 0 and 256, then 512+512 = 1024 ends the
			// loop; a frame ending exactly at the last sample is skipped as well.
			if (offset + frameSize >= samples.length)
				break;
		}

		progressBar.setValue(progressBar.getMaximum());

		// Turns the sums into means over the frame count.
		Vis.vsmult(1.0 / frame, avgSpect);
		Vis.vsmult(1.0 / frame, avgLpcSpect);

		// convert to dB
		logSpect = FFT.dBlogSpect(avgSpect);
		logLpcSpect = FFT.dBlogSpect(avgLpcSpect);

		displayResults();
	}

	/**
	 * setPlotVector replaces whatever was drawn before, so each redraw shows the current spectrum,
	 * then its LPC curve, then the references in the order they were kept.
	 */
	void displayResults() {
		// visualize
		realPart.setPlotVector(logSpect);
		realPart.addPlotVector(logLpcSpect);

		for (int i = 0; i < referencePlots.size(); i++)
			realPart.addPlotVector((double[]) referencePlots.get(i));

		repaint();
	}

	/**
	 * Closing the window ends the whole JVM.
	 */
	void cleanup() {
		System.exit(0);
	}

	public static void main(String args[]) throws Exception {
		// The utterance file name is fixed, and a failure to set the look and feel is silently
		// ignored.
		String file = "singen.voc";
		Utterance utt;
		System.out.println("FB spectrum viewer  Version 1.0");

		// set look and feel
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception ex) {
		}

		SpectralView view = new SpectralView();

		view.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				view.cleanup();
			}
		});

		view.setSize(xsize, ysize);
		view.setVisible(true);

		// read utterance

		utt = new Utterance(file);
		utt.readWave(file);
		// The samples are copied element by element into a new double array before analysis.
		double[] samples = new double[utt.wave.length];
		for (int i = 0; i < utt.wave.length; i++)
			samples[i] = utt.wave[i];

		view.processWave(samples);
	}

	/**
	 * Stores the current spectrum as a reference without redrawing it.
	 */
	class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.out.println("keep current spectrum");
			referencePlots.add(logSpect);
		}
	}

	/**
	 * Only keeps the static settings in step with the text fields; it starts no recomputation.
	 */
	class MyDocumentListener implements DocumentListener {

		// DocumentListener methods
		public void insertUpdate(DocumentEvent e) {
			if (verbose > 0)
				System.out.println("change occured");
			calculateValue(e);
		}

		public void removeUpdate(DocumentEvent e) {
			if (verbose > 0)
				System.out.println("change occured");
			calculateValue(e);
		}

		/**
		 * Attribute-only changes are ignored because they do not change the text.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		/**
		 * The document's name property decides which static setting receives the field's current
		 * value.
		 */
		private void calculateValue(DocumentEvent e) {
			// determine source
			Document d = e.getDocument();

			if (d.getProperty("name").equals(lpcOrderString))
				lpcOrder = lpcOrderField.getValue();
			else if (d.getProperty("name").equals(frameSizeString))
				frameSize = frameSizeField.getValue();
			else if (d.getProperty("name").equals(frameShiftString))
				frameShift = frameShiftField.getValue();
			else if (d.getProperty("name").equals(preemphaseString)) {
				preemphaseCoeff = preemphaseField.getValue();
				System.out.println("preemphaseCoeff = " + preemphaseCoeff);
			}
		}
	}

	/**
	 * Keep only stores the current logSpect, which becomes visible at the next redraw; Clear
	 * empties the references and redraws at once.
	 */
	public void actionPerformed(ActionEvent e) {
		if (verbose > 0)
			System.out.println("Event at " + e.getSource());
		try {

			String command = e.getActionCommand();
			System.out.println("command: " + command);
			// check for command
			if (command.equals(keepButtonText)) {
				System.out.println("keep current spectrum");
				referencePlots.add(logSpect);
			} else if (command.equals(clearButtonText)) {
				System.out.println("clear references");
				referencePlots.clear();
				displayResults();
			} else if (command.equals("comboBoxChanged")) {
				windowType = (String) windowList.getSelectedItem();
				System.out.println(windowType);
				displaySpectrumTask();
			} else {
				// Any other command comes from pressing Enter in a text field and reruns the
				// analysis with the settings already copied by the document listener.
				displaySpectrumTask();
			}
		} catch (Exception ex) {
			System.out.println("Exception occured" + ex + " in SpectralView->actionPerformed");
		}
	}

	/**
	 * Checkbox changes are only printed, and modeState is not updated.
	 */
	public void itemStateChanged(ItemEvent ie) {
		Checkbox cb = (Checkbox) ie.getItemSelectable();
		String label = cb.getLabel();
		System.out.println("Checkbox " + label);
	}

}
