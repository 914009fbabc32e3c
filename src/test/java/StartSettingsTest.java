/*
 * Drives one JWDemo, started once for the class as user anna on a fresh temporary directory with
 * no fbdtw.ini, through its menu commands, and checks the settings store gloPa, the configuration
 * array and the toggle flags after each. The window and all settings live in static fields shared
 * by every test. The name-ascending order makes t1 to t5 run in sequence, so each test starts from
 * the state earlier ones leave: t4 expects the NRef of 5 and the blue colour set in t3.
 * Drive.edits holds the values a Settings command applies, and Drive.seen gathers the messages
 * shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Menu;
import java.awt.MenuItem;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J1 start, J7 settings, J8 toggles: JWDemo -d DIR, first without fbdtw.ini */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartSettingsTest {
	static File dir;
	static JWDemo demo;

	@BeforeClass
	public static void start() throws Exception {
		dir = Drive.tempDir();
		// Creates anna's folder under userdata before the program starts with -u anna; t1 then
		// finds anna as the active user.
		new File(dir, "userdata/anna").mkdirs();
		demo = Drive.start("-u", "anna", "-d", dir.getPath());
	}

	@Test
	public void t1_startsWithDefaultsAndEveryCommandInTheMenus() throws Exception {
		assertTrue(demo.isShowing());
		Drive.showsTheButton(demo);
		assertEquals("TraceFrame", JWDemo.configuration[0].name);
		assertEquals("anna", ((User) JWDemo.active_user.get(0)).name);
		Set<String> commands = new HashSet<>();
		// Walks every item of every menu, collecting its action command and checking that the demo
		// window itself is a listener, so each command reaches the same handler.
		for (int i = 0; i < demo.mainMenu.getMenuCount(); i++) {
			Menu m = demo.mainMenu.getMenu(i);
			for (int j = 0; j < m.getItemCount(); j++) {
				MenuItem item = m.getItem(j);
				commands.add(item.getActionCommand());
				assertTrue(Arrays.asList(item.getActionListeners()).contains(demo));
			}
		}
		// The set must match exactly, so a missing or an extra command fails the test.
		assertEquals(new HashSet<>(Arrays.asList("InfoUser", "OnOff", "recogAgain", "NewUser", "RenameUser",
				"RemoveUser", "Settings", "Save", "ResetSettings", "ReloadSettings", "Exit", "Quit", "verbosePlus",
				"verboseMinus", "ShowWave", "singleWord", "ShowResult", "Help", "About", "NewWord", "NewListWord",
				"RebuildFeatureFilesWord", "RemoveWord", "ClearWord", "StoreLastWord", "PlayLastWord")), commands);
	}

	@Test
	public void t2_defaultTraceFrameCanBeChanged() {
		// With no ini file TraceFrame starts at its default; putting 20 in the edits and running
		// Settings must change the stored value.
		Drive.edits.put("TraceFrame", "20");
		Drive.command(demo, "Settings");
		assertEquals(20, JWDemo.gloPa.TraceFrame());
	}

	@Test
	public void t3_shippedIniLoadsAndRoundTripsWithWindowPositions() throws Exception {
		File ini = new File(dir, "fbdtw.ini");
		// Replaces any ini already in dir with the shipped copy from Drive.BASE, so ReloadSettings
		// reads known values.
		Files.copy(new File(Drive.BASE, "fbdtw.ini").toPath(), ini.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Drive.command(demo, "ReloadSettings");
		Set<Object> names = new HashSet<>();
		for (ConfigItem c : JWDemo.configuration)
			names.add(c.name);
		// Each configuration entry must be a key of the settings table and the reverse, so no
		// setting is lost or added on load.
		assertEquals(JWDemo.gloPa.ht.keySet(), names);
		assertEquals(50, JWDemo.gloPa.TraceFrame());
		assertEquals(500, JWDemo.gloPa.getWinInfo("Meter").xloc);
		assertFalse(demo.mainMenu.recogAgainItem.isEnabled());

		Drive.edits.put("NRef", "5");
		Drive.edits.put("AutoWrite", "true");
		Drive.edits.put("RecogColor", "blue");
		Drive.command(demo, "Settings");
		assertEquals(5, JWDemo.gloPa.NRef());
		assertEquals(Color.blue, JWDemo.gloPa.RecogColor());
		// After these edits, which turn AutoWrite on, the recogAgain item is enabled where it was
		// disabled after the load.
		assertTrue(demo.mainMenu.recogAgainItem.isEnabled());

		demo.setLocation(40, 30);
		// The new position reaches the settings only later, so the test waits until the stored
		// WDemo position shows x 40 before saving.
		Drive.waitFor(() -> JWDemo.gloPa.getWinInfo("WDemo").xloc == 40);
		Drive.command(demo, "Save");
		String saved = new String(Files.readAllBytes(ini.toPath()));
		// Saved lines read name, colon, two spaces, value; window positions carry a leading
		// asterisk.
		assertTrue(saved.contains("NRef:  5\n") && saved.contains("RecogColor:  blue\n"));
		assertTrue(saved.contains("*WDemo:  40 30 "));

		Drive.command(demo, "ResetSettings");
		Drive.showsTheButton(demo);
		// Reset brings back NRef 3 and green at the third entry from the end, yet reloading gives
		// back 5 and x 40, the values Save wrote to the file.
		assertEquals(3, JWDemo.gloPa.NRef());
		assertEquals("green", JWDemo.configuration[names.size() - 3].value);
		Drive.command(demo, "ReloadSettings");
		assertEquals(5, JWDemo.gloPa.NRef());
		assertEquals(40, JWDemo.gloPa.getWinInfo("WDemo").xloc);
	}

	@Test
	public void t4_badNumberOrColourIsRefused() {
		// Clears earlier messages so only the ones from this test are counted.
		Drive.seen.clear();
		Drive.edits.put("RecogColor", "purple");
		Drive.command(demo, "Settings");
		Drive.edits.put("NRef", "five");
		Drive.command(demo, "Settings");
		assertEquals(Color.blue, JWDemo.gloPa.RecogColor());
		assertEquals(5, JWDemo.gloPa.NRef());
		// Each bad value is refused with its own message and leaves the value from t3 unchanged.
		assertEquals(2, Drive.seen.stream().filter(s -> s.contains("Exception occured")).count());
	}

	@Test
	public void t5_togglesAndInfo() {
		// Records the flags first, so each toggle is checked as a flip whatever state earlier
		// tests left.
		boolean wave = JWDemo.showWave, result = JWDemo.showResult, single = JWDemo.singleWord, busy = JWDemo.busy;
		for (String c : new String[] { "ShowWave", "ShowResult", "singleWord", "OnOff", "verbosePlus", "verboseMinus",
				"verboseMinus", "Help", "About" })
			Drive.command(demo, c);
		assertEquals(!wave, JWDemo.showWave);
		assertEquals(!result, JWDemo.showResult);
		assertEquals(!single, JWDemo.singleWord);
		assertEquals(!busy, JWDemo.busy);
		// One verbosePlus followed by two verboseMinus leaves verbose at 0.
		assertEquals(0, JWDemo.verbose);
		String shown = String.join("|", Drive.seen);
		assertTrue(shown.contains("No Help available yet") && shown.contains("Version 2.2"));
	}
}
