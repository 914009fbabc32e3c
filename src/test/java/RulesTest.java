/*
 * Checks single rules of the recognizer parts without the main window: word detection in WGD on
 * sound written to the microphone file, DTW length limits and symmetry, the score a Word gives,
 * frame reduction by Interpol, Utterance.duplicate and the free index in UserDB. Each test builds
 * its own input with Drive's sound helpers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** the rules the jobs rest on: word detection, DTW limits and decisions, frame reduction, free indices */
public class RulesTest {

	/**
	 * Wraps samples in an Utterance and computes its features, the form Dtw and Word work on.
	 */
	static Utterance utt(short[] wave) {
		Utterance u = new Utterance();
		u.InsertWave(wave);
		u.GetFeat();
		return u;
	}

	/** what the microphone gives: a click too short for a word, 0.1 s at 0.5 s, then room for the word */
	static short[] afterAClick(int room) {
		short[] click = Drive.word(true, 140, 0);
		short[] s = Drive.utterance(new short[room]);
		// Every fifth sample squeezes 8000 samples of the voiced word into 1600, which raises its
		// pitch fivefold.
		for (int i = 0; i < 1600; i++)
			s[8000 + i] += click[i * 5];
		return s;
	}

	@Test
	public void wgdSkipsATooShortSoundAndFindsTheWord() throws Exception {
		// The input is 72000 samples, 4.5 s, so the word at sample 32000 is followed by 2 s of low
		// noise.
		short[] s = afterAClick(Drive.RATE * 2 + 8000);
		short[] word = Drive.word(false, 0, 3);
		for (int i = 0; i < word.length; i++) // 0.5 s, at 2 s
			s[32000 + i] += word[i];
		Drive.writeRaw(new File(System.getenv("MIC")), s, false);
		WGD wgd = new WGD(Drive.RATE);
		assertTrue(wgd.isUtt(12000.0f));
		int n = wgd.getUtt().length;
		// The word is 8000 samples long; a cut that began at the click would be over 30000, so
		// this range shows the click was skipped.
		assertTrue("" + n, n > 6000 && n < 12000);
		// The cut starts ANFANG_SICHERHEIT samples before the onset at 32000, so its sample 500 is
		// input sample 32000 - ANFANG_SICHERHEIT + 500.
		assertEquals(s[32000 - wgd.ANFANG_SICHERHEIT + 500], wgd.getUtt()[500]);
	}

	@Test
	public void wgdCutsAWordAtMaxLengthAfterATooShortSound() throws Exception {
		short[] s = afterAClick(Drive.RATE * 4 + 8000);
		// 3 s of vowel, 48000 samples, must be cut to MAXWORDLENGTH or at most 400 samples short
		// of it.
		for (int i = 0; i < Drive.RATE * 3; i++) // a steady vowel of 3 s, at 2 s
			for (int k = 1; k <= 5; k++)
				s[32000 + i] += (short) (3000.0 / k * Math.sin(2 * Math.PI * k * 140 * i / Drive.RATE));
		Drive.writeRaw(new File(System.getenv("MIC")), s, false);
		WGD wgd = new WGD(Drive.RATE);
		assertTrue(wgd.isUtt(12000.0f));
		int n = wgd.getUtt().length;
		assertTrue("" + n, n > wgd.MAXWORDLENGTH - 400 && n <= wgd.MAXWORDLENGTH);
	}

	@Test
	public void dtwRefusesLengthsApartByMoreThanTwiceAndIsSymmetric() {
		Utterance a = utt(Drive.word(true, 140, 0));
		// b has 3000 samples against a's 8000, more than twice apart, so it must give NOMATCH; c
		// has 6000, within a factor of two, so it must give a finite score.
		Utterance b = utt(java.util.Arrays.copyOf(Drive.word(true, 150, 0), 3000));
		Utterance c = utt(java.util.Arrays.copyOf(Drive.word(true, 150, 0), 6000));
		assertEquals(Dtw.NOMATCH, Dtw.dtw(a, b), 0.0);
		assertEquals(Dtw.dtw(a, c), Dtw.dtw(c, a), 1e-12);
		assertEquals(Dtw.linComp(a, c), Dtw.linComp(c, a), 1e-12);
		assertTrue(Dtw.dtw(a, c) < Dtw.NOMATCH);
	}

	@Test
	public void wordScoreDropsTheWorstReferenceOrNoMatchWhenAllFail() {
		Utterance test = utt(Drive.word(true, 140, 0));
		Word w = new Word("w");
		double[] d = new double[3];
		short[][] refs = { Drive.word(true, 140, 0), Drive.word(true, 145, 0), Drive.word(false, 0, 1) };
		for (int i = 0; i < 3; i++) {
			Utterance r = utt(refs[i]);
			d[i] = Dtw.dtw(r, test);
			w.AddUtt(r);
		}
		// Of the three references the hiss is the worst and is dropped, leaving the mean of the
		// two vowel distances.
		assertEquals((d[0] + d[1]) / 2, w.DtwScore(test), 1e-9);
		Word far = new Word("far");
		// 20000 samples of silence against the test's 8000 is more than twice apart, so no
		// reference matches and the word scores 100.
		far.AddUtt(utt(new short[20000]));
		assertEquals(100.0, far.DtwScore(test), 0.0);
	}

	@Test
	public void interpolKeepsTheFirstAndLastOfTheFrames() {
		Utterance u = utt(Drive.word(true, 140, 0));
		double[] first = u.features[0], last = u.features[u.nframe - 1];
		u.Interpol(50);
		assertEquals(50, u.nframe);
		assertArrayEquals(first, u.features[0], 0.0);
		assertArrayEquals(last, u.features[49], 0.0);
		// Asking for more frames than there are leaves the count at 50.
		u.Interpol(60);
		assertEquals(50, u.nframe);
		// the closest neighbours go first, measured between the frames that remain
		u.features = new double[][] { { 0 }, { 10 }, { 11 }, { 13 }, { 30 }, { 31 }, { 40 } };
		u.nframe = 7;
		// Seven frames down to four: the pairs 10 and 11, and 30 and 31, are one apart and lose 10
		// and 30; then 11 is two from 13 and goes, which leaves 0, 13, 31, 40.
		u.Interpol(4);
		assertArrayEquals(new double[][] { { 0 }, { 13 }, { 31 }, { 40 } }, u.features);
	}

	@Test
	public void duplicateKeepsTheRateAndNeedsNoWave() throws Exception {
		Utterance u = new Utterance();
		u.sampleRate = 16000;
		u.InsertWave(Drive.word(true, 140, 0));
		u.GetFeat();
		assertEquals(16000, u.duplicate().sampleRate, 0.0);
		u.wave = null; // features read from a feature file
		// duplicate must copy the features even without a wave.
		assertArrayEquals(u.features, u.duplicate().features);
	}

	@Test
	public void freeIndexFillsTheFirstGapOrIsMinusOneWithoutUser() throws Exception {
		File dir = Drive.tempDir();
		UserDB.setAbsolutePath(dir.getPath() + File.separator);
		UserDB.makeDir("data");
		UserDB.makeUser("data", "u");
		for (String f : new String[] { "x#0.wav", "x#2.wav", "xy#1.wav" })
			new File(dir, "data/u/" + f).createNewFile();
		// x#0 and x#2 exist, so the first gap for x is 1; xy#1 does not count for x, and the first
		// free index of xy is 0.
		assertEquals(1, UserDB.freeIndexUserWord("x", "data", "u"));
		assertEquals(0, UserDB.freeIndexUserWord("xy", "data", "u"));
		// A user with no directory gives -1.
		assertEquals(-1, UserDB.freeIndexUserWord("x", "data", "nobody"));
	}
}
