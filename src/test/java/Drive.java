import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the program as a user does, answers its dialogs, and makes the sound it hears. */
class Drive {
	/**
	 * The basedir property, else the parent of the working directory.
	 */
	static final File BASE = new File(System.getProperty("basedir", ".."));
	static final Queue<String> names = new ConcurrentLinkedQueue<>(); // typed into NameDialogs
	static final Map<String, String> edits = Collections.synchronizedMap(new HashMap<>()); // typed into MyDialog
	static final List<String> seen = Collections.synchronizedList(new ArrayList<>()); // other dialogs' texts
	static final int RATE = 16000;

	static File tempDir() throws IOException {
		return Files.createTempDirectory("jwdemo").toFile();
	}

	/** JWDemo.main on a thread of its own; returns once its windows are up */
	static JWDemo start(String... args) throws IOException {
		say(new short[0]); // the device is there only while its input file is
		Thread main = new Thread(() -> {
			try {
				JWDemo.main(args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon, so the test JVM can end while the program's loop still runs.
		main.setDaemon(true);
		main.start();
		Thread answer = new Thread(Drive::answerDialogs);
		answer.setDaemon(true);
		answer.start();
		// The Meter window is the sign that the windows are up.
		waitFor(() -> frame(Meter.class) != null);
		return (JWDemo) frame(JWDemo.class);
	}

	static Frame frame(Class<?> c) {
		// isDisplayable skips frames that have been disposed.
		for (Frame f : Frame.getFrames())
			if (c.isInstance(f) && f.isDisplayable())
				return f;
		return null;
	}

	/** what a user answers: the queued name, the queued settings, Yes, Start/Next/OK, OK */
	static void answerDialogs() {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof Dialog) || !w.isShowing())
					continue;
				sleep(150); // an answer before the modal show() waits would be lost
				// The listener is called directly instead of a button being clicked, so every
				// dialog that shows up must be an ActionListener.
				String command = "OK";
				// Each NameDialog takes the next queued name, in order.
				if (w instanceof NameDialog)
					((NameDialog) w).field.setText(names.poll());
				else if (w instanceof MyDialog) {
					MyDialog d = (MyDialog) w;
					for (int i = 0; i < d.items.length; i++)
						if (edits.containsKey(d.items[i].name))
							d.fields[i].setText(edits.get(d.items[i].name));
					// Edits apply to one MyDialog only.
					edits.clear();
				} else {
					// Recorded so tests can assert on messages; text appends a space after each
					// part.
					seen.add(text(w));
					if (w instanceof YesNoDialog)
						command = "Yes";
				}
				((ActionListener) w).actionPerformed(new ActionEvent(w, ActionEvent.ACTION_PERFORMED, command));
			}
			// Never ends; it stops only with the JVM, being a daemon.
			sleep(20);
		}
	}

	/**
	 * Labels and text areas, searched recursively, each followed by a space.
	 */
	static String text(Container c) {
		String s = "";
		for (Component k : c.getComponents()) {
			if (k instanceof Label)
				s += ((Label) k).getText() + " ";
			else if (k instanceof TextArea)
				s += ((TextArea) k).getText() + " ";
			else if (k instanceof Container)
				s += text((Container) k);
		}
		return s;
	}

	/** a menu command; then waits until the main loop has redrawn the users (it hides the window) */
	static void command(JWDemo d, String command) {
		d.actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, command));
		waitFor(() -> !JWDemo.newUserRequest);
	}

	/** the round button that paint() draws is on the screen, in the colour of the state */
	static void showsTheButton(JWDemo d) throws Exception {
		Robot robot = new Robot();
		Point p = d.getLocationOnScreen();
		waitFor(() -> robot.getPixelColor(p.x + d.OnOffButtonXC, p.y + d.OnOffButtonYC)
				.equals(JWDemo.busy ? JWDemo.gloPa.WaitColor() : JWDemo.gloPa.RecogColor()));
	}

	static void waitFor(BooleanSupplier condition) {
		// At most 1500 × 20 ms = 30 s, then the assertion fails.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++)
			sleep(20);
		assertTrue("timed out", condition.getAsBoolean());
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** a word of half a second: voiced (a vowel at f0 Hz) or a hiss (seeded noise) */
	static short[] word(boolean voiced, double f0, long seed) {
		Random r = new Random(seed);
		short[] s = new short[RATE / 2];
		double last = 0;
		for (int i = 0; i < s.length; i++) {
			double v = 0;
			// 20 harmonics of amplitude 6000/k peak below 6000 × (1 + 1/2 + … + 1/20) ≈ 21600,
			// inside the short range.
			if (voiced)
				for (int k = 1; k <= 20; k++)
					v += 6000.0 / k * Math.sin(2 * Math.PI * k * f0 * i / RATE);
			else {
				double n = r.nextGaussian();
				// The difference of successive Gaussian values makes a hiss weighted to high
				// frequencies.
				v = 5000 * (n - last);
				last = n;
			}
			// A half sine fades the word in and out, so it starts and ends near zero.
			s[i] = (short) (v * Math.sin(Math.PI * i / s.length));
		}
		return s;
	}

	/** low noise, the word, low noise: what the microphone gives */
	static short[] utterance(short[] word) {
		// Seeded by the length, so the same word always gets the same noise.
		Random r = new Random(word.length);
		// 2 s of noise plus the word, which starts at 0.5 s (sample 8000) and is followed by 1.5 s
		// of noise.
		short[] s = new short[RATE * 2 + word.length];
		// Noise from -30 to 30.
		for (int i = 0; i < s.length; i++)
			s[i] = (short) (r.nextInt(61) - 30);
		for (int i = 0; i < word.length; i++)
			s[RATE / 2 + i] += word[i];
		return s;
	}

	/** the microphone of the stand-in (stubs/asound.conf) says the word */
	static void say(short[] word) throws IOException {
		// The MIC variable names the file; written little endian, as JAudio decodes it.
		writeRaw(new File(System.getenv("MIC")), utterance(word), false);
	}

	static void writeRaw(File f, short[] s, boolean bigEndian) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		out.write(SEUtils.packShort(s, bigEndian));
		out.close();
	}

	/** runs a tool's main in a JVM of its own, in dir, for at most a minute; returns what it printed */
	static String run(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(new File(BASE, "target/classes").getPath());
		Collections.addAll(cmd, args);
		File out = File.createTempFile("out", ".txt");
		// Error output goes to the same file as normal output.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		// After a minute the process is killed, and whatever it printed so far is returned.
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly().waitFor();
		String printed = new String(Files.readAllBytes(out.toPath()));
		out.delete();
		return printed;
	}
}
