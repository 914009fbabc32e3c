/*
 * Builds a bar of five menus whose items each carry an action command string and report to the
 * JWDemo passed in, which acts on that string. JWDemo matches the command strings, not the labels,
 * so a label can change freely while a changed command no longer reaches its handler. Only the
 * Recognize again item is kept in a field, so that it can be enabled or disabled later.
 */
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;

/** the menus of JWDemo: each item sends its command to JWDemo.actionPerformed */
class MainMenu extends MenuBar {
    JWDemo demo;
    MenuItem recogAgainItem;

    MainMenu(JWDemo demo) {
	this.demo = demo;

	Menu file = new Menu("File");
	add(file, "Settings", "Settings");
	add(file, "Save settings", "Save");
	add(file, "Reset settings", "ResetSettings");
	add(file, "Reload settings", "ReloadSettings");
	add(file, "Exit", "Exit");
	add(file, "Quit", "Quit");
	add(file);

	Menu user = new Menu("User");
	add(user, "User info", "InfoUser");
	add(user, "New user", "NewUser");
	add(user, "Rename user", "RenameUser");
	add(user, "Remove user", "RemoveUser");
	add(user);

	Menu words = new Menu("Words");
	add(words, "New word", "NewWord");
	add(words, "New word list", "NewListWord");
	add(words, "Remove word", "RemoveWord");
	add(words, "Clear words", "ClearWord");
	add(words, "Store last word", "StoreLastWord");
	add(words, "Play last word", "PlayLastWord");
	add(words, "Rebuild feature files", "RebuildFeatureFilesWord");
	add(words);

	Menu recog = new Menu("Recognizer");
	add(recog, "On/Off", "OnOff");
	// Kept because it is the one item switched on and off after construction, through
	// setEnableRecogAgain.
	recogAgainItem = add(recog, "Recognize again", "recogAgain");
	add(recog, "Single word", "singleWord");
	add(recog, "Show wave", "ShowWave");
	add(recog, "Show result", "ShowResult");
	add(recog, "verbose +", "verbosePlus");
	add(recog, "verbose -", "verboseMinus");
	add(recog);

	Menu help = new Menu("Help");
	add(help, "Help", "Help");
	add(help, "About", "About");
	// setHelpMenu also places the menu on the bar, so help is not added with add(help) like the
	// others.
	setHelpMenu(help);
    }

    /**
     * Every item gets the same listener, demo, so all commands arrive at one actionPerformed.
     */
    MenuItem add(Menu menu, String label, String command) {
	MenuItem item = new MenuItem(label);
	item.setActionCommand(command);
	item.addActionListener(demo);
	menu.add(item);
	return item;
    }

    void setEnableRecogAgain(boolean on) {
	recogAgainItem.setEnabled(on);
    }
}
