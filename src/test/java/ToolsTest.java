/*
 * Runs the program's standalone tools through their main methods or their classes, on test data
 * built here, and checks what they print, write to files or paint. setUp makes a half-second 1000
 * Hz sine at 8 kHz, writes it as singen.voc in the working directory, and writes a spoken word as
 * demo/ja.wav under a temporary directory that is also handed to Drive.run. Helpers turn a wave
 * into a cepstral feature file, paint a component into an off-screen image so its pixels can be
 * tested, and send mouse events to a wave view. Tools that open windows are found afterwards with
 * Drive.frame or Frame.getFrames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

/** T1-T10 and J9: the tools' mains as a user runs them */
public class ToolsTest {
	static File dir;
	/**
	 * Amplitude 8000 stays well inside the short range; 4000 samples at 8000 Hz last half a
	 * second, 500 periods of 8 samples each.
	 */
	static short[] tone = new short[4000]; // 1000 Hz at 8 kHz

	@BeforeClass
	public static void setUp() throws Exception {
		dir = Drive.tempDir();
		Drive.say(new short[0]);
		for (int i = 0; i < tone.length; i++)
			tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 8000.0));
		// Written relative to the working directory, not dir; the wave view test expects the wave
		// it loads to equal tone sample for sample.
		Drive.writeRaw(new File("singen.voc"), tone, true);
		new File(dir, "demo").mkdir();
		Utterance ja = new Utterance();
		ja.sampleRate = 8000;
		ja.InsertWave(Drive.utterance(Drive.word(true, 70, 0)));
		ja.WriteWave(new File(dir, "demo/ja.wav").getPath());
	}

	/**
	 * Computes features with the Utterance defaults and writes them in HTK format; returning f
	 * lets a caller use the file within one expression.
	 */
	static File cep(File f, short[] wave) throws Exception {
		Utterance u = new Utterance();
		u.InsertWave(wave);
		u.GetFeat();
		u.WriteFeatHtk(f.getPath());
		return f;
	}

	@Test
	public void dtwTestOfAFileWithItself() throws Exception {
		String f = cep(new File(dir, "a.cep"), Drive.word(true, 140, 0)).getPath();
		File path = new File(dir, "path.txt");
		// System.out is swapped for a buffer to catch the printed distance and restored in
		// finally, so a failing tool does not leave later output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			DtwTest.main(new String[] { "-p", path.getPath(), f, f });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("distance = 0.0"));
		List<String> lines = Files.readAllLines(path.toPath());
		// A file compared with itself gives distance 0 and a path along the diagonal, as the sixth
		// line reading 5 5 shows.
		assertEquals("5 5", lines.get(5));
		assertTrue(Drive.frame(RectDisplay.class).isShowing());
	}

	@Test
	public void rectDisplayReadsAMatrix() throws Exception {
		File m = new File(dir, "matrix");
		// The first line gives rows and columns, the following lines the values row by row.
		new FileWriter(m).append("2 3\n1 2 3\n4 5 6\n").close();
		RectDisplay.main(new String[] { "-g", m.getPath() });
		RectDisplay r = (RectDisplay) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof RectDisplay
				&& ((RectDisplay) f).field.length == 2).findFirst().get();
		assertEquals(6.0, r.field[1][2], 0.0);
		assertTrue(r.isShowing() && !r.BlackWhite);
		// 3 columns across, 2 rows down: the largest value, black, in the last cell
		Insets in = r.getInsets();
		int w = r.getWidth() - in.left - in.right, h = r.getHeight() - in.top - in.bottom;
		// Each of the 3 columns is w/3 wide, so the last one's centre is at 5w/6; each of the 2
		// rows is h/2 high, so the second one's centre is at 3h/4, both measured inside the
		// insets.
		assertEquals(Color.black.getRGB(), paint(r, r.getWidth(), r.getHeight()).getRGB(in.left + w * 5 / 6, in.top + h * 3 / 4));
		assertEquals(7.0, RectDisplay.matrixFromString("1 1 7   ")[0][0], 0.0); // spaces at the end
		assertTrue(Drive.run(dir, "RectDisplay", "nofile").contains("Can not read nofile"));
	}

	static BufferedImage paint(Component c, int w, int h) {
		// Painting into an image instead of the screen lets the test read pixel colours back.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		c.paint(img.getGraphics());
		return img;
	}

	@Test
	public void spectralViewPeaksAtTheTone() throws Exception {
		SpectralView.main(new String[0]);
		SpectralView v = (SpectralView) Drive.frame(SpectralView.class);
		// The view fills its vectors after main returns, so the test waits for both before reading
		// the first.
		Drive.waitFor(() -> v.realPart.vectors.size() == 2);
		double[] spect = (double[]) v.realPart.vectors.get(0);
		// Negating turns the largest value into the smallest, so vimin gives the peak's index;
		// with 512 points at 8000 Hz a bin spans 15.625 Hz, so bin 64 is 1000 Hz, and 16 Hz allows
		// one bin either side.
		assertEquals(1000.0, Vis.vimin(Arrays.stream(spect).map(x -> -x).toArray()) * 8000.0 / 512, 16.0);
		// a frame of 500 samples: every frame of the tone is alike, so the average is the spectrum of one
		v.frameSizeField.setText("500");
		double[] all = v.samples;
		// Cuts the samples to one 500-sample frame, keeping the whole tone to put back afterwards.
		v.samples = Arrays.copyOf(all, 500);
		v.displaySpectrum();
		double[] one = (double[]) v.realPart.vectors.get(0);
		v.samples = all;
		v.displaySpectrum();
		assertArrayEquals(one, (double[]) v.realPart.vectors.get(0), 1e-6);
		// Back to 512, the size the peak was found with, before the colour check.
		v.frameSizeField.setText("512");
		v.displaySpectrum();
		// the whole LPC curve (red) is on the plot, above the 0 to 100 dB of the grid too
		BufferedImage img = paint(v.realPart, v.realPart.getWidth(), v.realPart.getHeight());
		// Every column except the two outer ones must hold at least one red pixel, so the curve
		// runs unbroken across the plot.
		for (int x = 1; x < img.getWidth() - 1; x++) {
			boolean red = false;
			for (int y = 0; y < img.getHeight(); y++)
				red |= img.getRGB(x, y) == Color.red.getRGB();
			assertTrue("column " + x, red);
		}
	}

	@Test
	public void waveViewFrameEditsAndPlaysTheSelection() throws Exception {
		WaveViewFrame.main(new String[0]);
		WaveViewFrame f = (WaveViewFrame) Drive.frame(WaveViewFrame.class);
		Drive.waitFor(f::isShowing);
		// The wave view is the first component of the first panel in the content pane.
		WaveView v = (WaveView) ((JPanel) f.getContentPane().getComponent(0)).getComponent(0);
		Wave w = v.wave;
		assertArrayEquals(tone, w.samples);
		String[] commands = { WaveView.cutSelection, WaveView.undoCut, WaveView.keepSelection, WaveView.clone };
		// Lengths after each command on the 2000-sample selection 1000 to 3000: cut leaves 2000,
		// undo restores 4000, keep leaves the 2000 selected, and clone brings the kept 2000 back
		// to 4000.
		int[] lengths = { 2000, 4000, 2000, 4000 };
		for (int i = 0; i < commands.length; i++) {
			v.xSelectionStart = 500;
			v.xSelectionEnd = 1500;
			// Zooming to 500 to 1500 first makes each command run on a zoomed view whose selection
			// reaches past the zoom.
			v.actionPerformed(new ActionEvent(new JMenuItem(WaveView.zoomSelection), ActionEvent.ACTION_PERFORMED, ""));
			v.xSelectionStart = 1000;
			v.xSelectionEnd = 3000;
			v.actionPerformed(new ActionEvent(new JMenuItem(commands[i]), ActionEvent.ACTION_PERFORMED, commands[i]));
			assertEquals(lengths[i], w.samples.length);
			paint(v, 800, 600); // the plot starts at the beginning again, within the samples
		}
		// After clone the kept samples repeat, so sample 2000 equals sample 0.
		assertEquals(w.samples[0], w.samples[2000]);
		// grid lines in a zoomed view, the first of them out of it
		v.setXGrid(new int[] { 0, 2000 });
		v.xSelectionStart = 1000;
		v.xSelectionEnd = 3000;
		v.actionPerformed(new ActionEvent(new JMenuItem(WaveView.zoomSelection), ActionEvent.ACTION_PERFORMED, ""));
		BufferedImage img = paint(v, 800, 600);
		// The grid line at sample 2000 must be green at its mapped x in the middle row.
		assertEquals(Color.green.getRGB(), img.getRGB(v.xMap(2000), 300));
		// Zooms full out again so the mouse positions below map across the whole wave.
		v.actionPerformed(new ActionEvent(new JMenuItem(WaveView.zoomFullOut), ActionEvent.ACTION_PERFORMED, ""));

		// the stand-in writes out whole buffers of the line, which stays open: play a long selection
		for (int i = 0; i < 2; i++)
			v.actionPerformed(new ActionEvent(new JMenuItem(WaveView.clone), ActionEvent.ACTION_PERFORMED, ""));
		// The SPEAKER variable names the file the played bytes are read from; deleting it first
		// means its length counts only this playback.
		File speaker = new File(System.getenv("SPEAKER"));
		speaker.delete();
		// Dragging from x 10 to 700 selects a stretch whose first sample is kept in from.
		mouse(v, MouseEvent.MOUSE_PRESSED, 10);
		mouse(v, MouseEvent.MOUSE_RELEASED, 700);
		int from = v.xSelectionStart;
		// A press and release at the same x, with no drag, starts playback of the selection.
		mouse(v, MouseEvent.MOUSE_PRESSED, 200);
		mouse(v, MouseEvent.MOUSE_RELEASED, 200);
		Drive.waitFor(() -> speaker.length() >= 200);
		byte[] played = Arrays.copyOf(Files.readAllBytes(speaker.toPath()), 200);
		// 200 bytes are the first 100 samples of the selection as 16-bit values, packed with false
		// as the byte order flag.
		assertArrayEquals(SEUtils.packShort(Arrays.copyOfRange(w.samples, from, from + 100), false), played);
		mouse(v, MouseEvent.MOUSE_PRESSED, 700); // from right to left
		mouse(v, MouseEvent.MOUSE_RELEASED, 10);
		// Dragging right to left must give the same selection start, so the ends are put in order.
		assertEquals(from, v.xSelectionStart);
		// a wave at another rate plays at its own rate
		Wave slow = new Wave(8000f);
		slow.samples = Arrays.copyOf(tone, 800);
		slow.playCore(0, 800);
		// The shared line is opened at the wave's own 8000 Hz rate.
		assertEquals(8000f, Wave.line.getFormat().getSampleRate(), 0f);
	}

	@Test
	public void waveReadsANistHeader() throws Exception {
		String head = "NIST_1A\n   1024\nsample_rate -i 8000\nsample_byte_format -s2 10\nend_head\n";
		// Arrays.copyOf pads the header text with zero bytes up to 1024, the offset the header's
		// second line gives, where the samples begin.
		byte[] b = Arrays.copyOf(head.getBytes(), 1024 + 2 * tone.length);
		System.arraycopy(SEUtils.packShort(tone, true), 0, b, 1024, 2 * tone.length);
		File nist = new File(dir, "tone.sph");
		Files.write(nist.toPath(), b);
		// The default order is switched before reading, so only the header's byte format can make
		// the samples come out right; it is switched back for the other tests.
		Wave.setDefaultByteOrderMotorola(false);
		Wave n = new Wave();
		n.read(nist.getPath());
		Wave.setDefaultByteOrderMotorola(true);
		assertArrayEquals(tone, n.samples);
		assertEquals(8000f, n.sampleRate, 0f);
		try {
			n.saveSamples();
			fail("saved");
		} catch (IOException e) { // not implemented: said, and the program goes on
		}
	}

	static void mouse(WaveView v, int id, int x) {
		// A button-1 event with one click at height 50, used for both drags and clicks.
		v.dispatchEvent(new MouseEvent(v, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, 50, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void wgdFindsTheWordInAFile() throws Exception {
		// Run without arguments, WGD writes wgdTest.wav into dir, which must hold between 4000 and
		// 10000 samples.
		assertTrue(Drive.run(dir, "WGD").contains("end of word"));
		Utterance u = new Utterance();
		u.ReadWave(new File(dir, "wgdTest.wav").getPath());
		assertTrue(u.wave.length > 4000 && u.wave.length < 10000);
		// the file ends in the word, or holds none
		File end = new File(dir, "end.wav");
		u.sampleRate = 8000;
		// Pads with silence or cuts the recording to exactly 14000 samples.
		u.InsertWave(Arrays.copyOf(Drive.utterance(Drive.word(true, 70, 0)), 14000));
		u.WriteWave(end.getPath());
		WGD wgd = new WGD(end.getPath(), 8000);
		// With the threshold 120000 the word is found and 5000 to 7000 samples long; an utterance
		// built from no word is not found.
		assertTrue(wgd.isUtt(120000.0f));
		assertTrue("" + wgd.getUtt().length, wgd.getUtt().length > 5000 && wgd.getUtt().length < 7000);
		u.InsertWave(Drive.utterance(new short[0]));
		u.WriteWave(end.getPath());
		assertFalse(new WGD(end.getPath(), 8000).isUtt(120000.0f));
	}

	@Test
	public void utteranceWritesFeaturesAndDumps() throws Exception {
		Drive.run(dir, "Utterance");
		Utterance u = new Utterance();
		u.ReadFeat(new File(dir, "demo/ja.cep").getPath());
		assertEquals(12, u.nfeat);
		// With 40000 samples, a 160-sample window and a step of 80, (40000 - 160) / 80 + 1 gives
		// 499 frames.
		assertEquals((40000 - 160) / 80 + 1, u.nframe);
		// The buffer dump holds 160 lines, one frame's length.
		assertEquals(160, Files.readAllLines(new File(dir, "demo/buff_21.dat").toPath()).size());
		assertTrue(new File(dir, "demo/melfreq.asc").exists() && new File(dir, "demo/ja.asc").exists());
	}

	@Test
	public void filterRemovesTheConstant() throws Exception {
		short[] constant = new short[2000];
		Arrays.fill(constant, (short) 1000);
		Drive.writeRaw(new File(dir, "in.voc"), constant, true);
		Drive.run(dir, "Filter");
		for (String out : new String[] { "out.voc", "outBW2.voc" }) {
			Utterance u = new Utterance();
			u.ReadWave(new File(dir, out).getPath());
			assertEquals(2000, u.wave.length);
			// A constant input must fade in both outputs: the first sample is still above 500 in
			// size, the last below 10.
			assertTrue(Math.abs(u.wave[0]) > 500 && Math.abs(u.wave[1999]) < 10);
		}
		File coeff = new File(dir, "coeff.dat");
		new FileWriter(coeff).append("0.5 0.25\n0.125\n").close();
		// Coefficients are read across line breaks into one array in file order.
		assertArrayEquals(new double[] { 0.5, 0.25, 0.125 }, new Filter(coeff.getPath()).filt_coeff, 0.0);
	}

	@Test
	public void uttPlotShowsTheSamples() throws Exception {
		// UttPlot is given no arguments, so its input goes under samples in the working directory.
		new File("samples").mkdir();
		Drive.writeRaw(new File("samples/in.voc"), tone, true);
		UttPlot.main(new String[0]);
		UttPlot p = (UttPlot) Drive.frame(UttPlot.class);
		assertArrayEquals(tone, p.ref.wave);
	}

	@Test
	public void userListsWordsAndTheNextFreeIndex() throws Exception {
		File staedte = new File(dir, "userdata/staedte");
		staedte.mkdirs();
		for (String name : new String[] { "Aachen#0", "Aachen#1", "Bonn#0" })
			cep(new File(staedte, name + ".cep"), Drive.word(true, 100, 0));
		String out = Drive.run(dir, "User");
		// The next free index is one past the highest used, here 2.
		assertTrue(out.contains("next free = 2"));
		assertTrue(out.contains("<Aachen>             with 2 utterances") && out.contains("Bonn#0.cep"));
	}

	@Test
	public void printingTools() throws Exception {
		// Each tool's main prints a known line; only its presence is checked.
		assertTrue(Drive.run(dir, "FFT").contains("Nmel = 19"));
		assertTrue(Drive.run(dir, "Feature").contains("New cepstral lifter of size 20"));
		assertTrue(Drive.run(dir, "Dtw").contains("Bitset = {0, 1}"));
		assertTrue(Drive.run(dir, "Wave").contains("Version 1.2"));
		assertTrue(Drive.run(dir, "SEUtils").contains("free mem"));
	}
}
