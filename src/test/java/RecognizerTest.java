/*
 * Drives JWDemo end to end through its menu commands and static flags, using a fresh temporary
 * data directory and microphone input that Drive writes before each step. The tests run in name
 * order and share one running program, so each builds on the state the previous one left. t1
 * leaves the single user anna, t2 trains aaa and sss for her, t3 and t4 recognize against those
 * words, and t5 stores, plays, removes and rebuilds her words. A recognition is started by
 * clearing JWDemo.busy and counts as done once busy is set again with a result other than
 * UNDEFINED.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J2 users, J3 train, J4 recognize, J5 recognize again, J6 words: JWDemo -d DIR on the sound stand-in */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecognizerTest {
	static File dir, anna;
	static JWDemo demo;

	@BeforeClass
	public static void start() throws Exception {
		dir = Drive.tempDir();
		anna = new File(dir, "userdata/anna");
		// Copies the base ini with AutoWrite switched to true; the replace matches only that exact
		// spacing and otherwise leaves the setting unchanged.
		String ini = new String(Files.readAllBytes(new File(Drive.BASE, "fbdtw.ini").toPath()));
		Files.write(new File(dir, "fbdtw.ini").toPath(), ini.replace("AutoWrite:  false", "AutoWrite:  true").getBytes());
		demo = Drive.start("-d", dir.getPath()); // Yes to a new user directory
	}

	static String log() throws Exception {
		return new String(Files.readAllBytes(new File(anna, "userlog.txt").toPath()));
	}

	/**
	 * With a word name, that name is queued for the NameDialog; with null, training reads the list
	 * file holding sss. The microphone file is written first so the recording finds the sound.
	 */
	static void train(String word, short[] sound) throws Exception {
		Drive.say(sound);
		if (word == null) {
			File list = new File(dir, "list.txt");
			new FileWriter(list).append("sss\n\n").close();
			JWDemo.newListWordFile = list.getPath();
		} else
			Drive.names.add(word);
		Drive.command(demo, "NewWord");
		JWDemo.busy = false; // the round button: the recorder on
		// Returns only once JWDemo clears newWordRequest, so the next step sees the trained word.
		Drive.waitFor(() -> !JWDemo.newWordRequest);
	}

	static String recognize(short[] sound) throws Exception {
		Drive.say(sound);
		JWDemo.busy = false;
		// Done when busy turns true again and result has left UNDEFINED.
		Drive.waitFor(() -> JWDemo.busy && !JWDemo.result.equals(JWDemo.UNDEFINED));
		return JWDemo.result;
	}

	@Test
	public void t1_users() throws Exception {
		// The round button must show the current state's colour before any command is sent.
		Drive.showsTheButton(demo);
		Drive.names.add("bob");
		Drive.command(demo, "NewUser");
		assertTrue(new File(dir, "userdata/bob/userlog.txt").exists());
		assertEquals("bob", ((Checkbox) JWDemo.olduserpanel.getComponent(0)).getLabel());
		// Two names are queued for RenameUser, taken in order: bob, then carl.
		Drive.names.addAll(Arrays.asList("bob", "carl"));
		Drive.command(demo, "RenameUser");
		Drive.names.add("carl");
		Drive.command(demo, "RemoveUser");
		Drive.names.add("anna");
		Drive.command(demo, "NewUser");
		// After the rename and the removal only anna remains, and every later test uses her.
		assertArrayEquals(new String[] { "anna" }, UserDB.SpeakerList("userdata"));
	}

	@Test
	public void t2_trainByNameAndByList() throws Exception {
		// Checking anna's box and sending the item event by hand makes her the active user, as a
		// click would.
		Component box = JWDemo.olduserpanel.getComponent(0);
		((Checkbox) box).setState(true);
		demo.itemStateChanged(new ItemEvent((Checkbox) box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.SELECTED));
		assertEquals(1, JWDemo.active_user.size());
		train("aaa", Drive.word(true, 140, 0));
		train(null, Drive.word(false, 0, 1));
		// Each word must exist three times, #0 to #2, each as a wave file and a feature file.
		for (String w : new String[] { "aaa", "sss" })
			for (int i = 0; i < 3; i++)
				assertTrue(new File(anna, w + "#" + i + ".wav").exists() && new File(anna, w + "#" + i + ".cep").exists());
		assertTrue(log().contains("aaa#2.wav\n") && log().contains("words  trained at"));
		assertEquals(Arrays.asList("aaa", "sss"), Arrays.asList(demo.vocListModel.toArray()));
	}

	@Test
	public void t3_recognizeWithScoresAndBackups() throws Exception {
		// A hiss with a different seed must still match sss, and a vowel at 150 Hz must match aaa,
		// which was trained at 140 Hz.
		assertEquals("sss", recognize(Drive.word(false, 0, 7)));
		assertEquals("aaa", recognize(Drive.word(true, 150, 0)));
		ResDisplay rd = (ResDisplay) Drive.frame(ResDisplay.class);
		assertEquals(Arrays.asList("aaa", "sss"), Arrays.asList(rd.wordList));
		// The result window lists aaa first and sss second, and the first score is lower: the
		// winner has the smaller score.
		assertTrue(rd.scoreList[0] < rd.scoreList[1]);
		assertTrue(new File(dir, "autosave/anna/in#1.wav").exists());
		// in.wav and in.cep are looked for in the test's working directory, not in dir.
		assertTrue(new File("in.wav").exists() && new File("in.cep").exists());
	}

	@Test
	public void t4_recognizeAgainFromInWav() throws Exception {
		assertTrue(demo.mainMenu.recogAgainItem.isEnabled());
		// New sound is written, yet the expected result stays aaa, since recognize again works on
		// the in.wav stored in t3.
		Drive.say(Drive.word(false, 0, 9));
		// Reset so the wait below can pass only on this command's result.
		JWDemo.result = JWDemo.UNDEFINED;
		Drive.command(demo, "recogAgain");
		Drive.waitFor(() -> JWDemo.busy && !JWDemo.result.equals(JWDemo.UNDEFINED));
		assertEquals("aaa", JWDemo.result);
	}

	@Test
	public void t5_words() throws Exception {
		Drive.command(demo, "StoreLastWord");
		// The stored word takes the next free index of aaa, #3, after #0 to #2.
		assertTrue(new File(anna, "aaa#3.wav").exists() && new File(anna, "aaa#3.cep").exists());

		File speaker = new File(System.getenv("SPEAKER"));
		speaker.delete();
		short[] wave = JWDemo.backupUtt.wave;
		Drive.command(demo, "PlayLastWord");
		// Playback writes raw bytes to the SPEAKER file; the wait ends once the whole wave, two
		// bytes a sample, has arrived.
		Drive.waitFor(() -> speaker.length() >= 2 * wave.length);
		byte[] played = Files.readAllBytes(speaker.toPath());
		// Only the first 2 * length bytes are compared, since the file may hold more after the
		// wave.
		assertArrayEquals(Arrays.copyOf(SEUtils.packShort(wave, false), 2 * wave.length), Arrays.copyOf(played, 2 * wave.length));
		// in.wav is little endian, and so is the line it plays on
		Utterance in = new Utterance();
		in.ReadWave("in.wav");
		speaker.delete();
		in.playCore(0, in.wave.length);
		played = Files.readAllBytes(speaker.toPath());
		assertArrayEquals(SEUtils.packShort(in.wave, false), Arrays.copyOf(played, 2 * in.wave.length));

		JWDemo.voclist.setSelectedValue("sss", false);
		Drive.command(demo, "RemoveWord");
		assertFalse(new File(anna, "sss#0.wav").exists());
		assertEquals(Arrays.asList("aaa"), Arrays.asList(demo.vocListModel.toArray()));
		assertTrue(log().contains("removed sss#0.wav"));

		new File(anna, "aaa#0.cep").delete();
		Drive.command(demo, "RebuildFeatureFilesWord");
		assertTrue(new File(anna, "aaa#0.cep").exists() && log().contains("rebuild feature files"));

		Drive.names.add("anna");
		Drive.command(demo, "RemoveUser");
		// Removing anna is refused, and the message dialog's text is recorded in Drive.seen.
		assertTrue(anna.exists() && Drive.seen.contains("Could not delete User <anna> "));

		File old = Drive.tempDir();
		// One recording is copied aside before ClearWord deletes all of anna's words.
		for (String f : new String[] { "aaa#1.wav", "aaa#1.cep" })
			Files.copy(new File(anna, f).toPath(), new File(old, f).toPath());
		Drive.command(demo, "ClearWord");
		// Only the user log remains after ClearWord.
		assertArrayEquals(new String[] { "userlog.txt" }, anna.list());
		assertTrue(log().contains("removed all words") && demo.vocListModel.isEmpty());

		// features of an older version: the user is offered an update
		Files.copy(new File(old, "aaa#1.wav").toPath(), new File(anna, "aaa#1.wav").toPath());
		// The old features go back under the .cep_nl name, so reloading the user must rebuild
		// aaa#1.cep and log the update notice.
		Files.copy(new File(old, "aaa#1.cep").toPath(), new File(anna, "aaa#1.cep_nl").toPath());
		demo.unload_user("anna");
		demo.load_user("anna");
		assertTrue(new File(anna, "aaa#1.cep").exists() && log().contains("UPDATE to 1.3 or higher"));
		assertEquals(Arrays.asList("aaa"), Arrays.asList(demo.vocListModel.toArray()));
	}
}
