/*
 * Collects training words on a stack, either one word from a dialog or one per line from a file,
 * and lists the recording files for a user and word that do not exist yet. Because both are
 * stacks, the last word read and the lowest missing recording index are popped first.
 */
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Stack;

/*** general stuff to read vocabulary and locate missing training utterances ***/
public class Trainer {
	static int verbose = 0;
	static String FS = System.getProperty("file.separator");

	Stack wordStack;
	
	public Trainer () {
		wordStack = new Stack();
	}
	
	String pop() {
		return (String) wordStack.pop();
	}
	
	boolean empty() {
		return wordStack.empty();
	}
	
	/**
	 * The dialog is shown before getResult is read; a null result pushes nothing.
	 */
	void readVoc(JWDemo jwinit) {
		NameDialog nameDialog = new NameDialog(jwinit, "Enter new word: ");

		nameDialog.setVisible(true);
		
		String newWord = nameDialog.getResult();
		if (newWord != null)
			wordStack.push(newWord);
	}
	
	
	/**
	 * Every line is pushed, empty ones included, so pop returns the file's last line first.
	 */
	void readVoc(String vocFile) throws Exception {
		String word;
		LineNumberReader lr = new LineNumberReader(new FileReader(vocFile));
		
		// every line is a word
		while ((word = lr.readLine()) != null) {
			if (verbose > 0)
				System.out.println(word);
			wordStack.push(word);
		}
		lr.close();
	}
	
	Stack getTrainUtt(GlobalParams gp, String user, String word) {
		Stack trainUtt = new Stack();
		File voice;
		String voicefile;
		// The path is built as path/user/word#, and an index plus ".wav" is then appended, for
		// example word "yes" with index 0 gives ".../yes#0.wav".
		String base = UserDB.getAbsolutePath()+gp.path() + FS + user + FS + word + "#";
		
		if (verbose > 0)
			System.out.println("Base: " + base);
		// Missing files are pushed from the highest index down: with NRef 3 and none present, #2,
		// #1 and #0 are pushed, so pop returns #0 first.
		for (int u = gp.NRef()-1; u >= 0; u--) {
			voicefile = base + u + ".wav";
			voice = new File(voicefile);
			System.out.println("checking "+voicefile+" :  "+voice.exists() );
			if (!voice.exists())
				trainUtt.push(voicefile);
		}
		return trainUtt;
	}
}
