/*
 * Runs a speech recognizer window that compares each spoken utterance with the stored words of the
 * checked users and shows the best-scoring word. main parses arguments, loads the settings, builds
 * the window and then polls forever. GUI callbacks on the event thread only set the shared static
 * flags (busy, newUserRequest, newWordRequest, recogAgain), and the loop in main does the slow
 * work: rebuilding the user panel, recording training words, or capturing, featurizing and scoring
 * an utterance. load_user and unload_user keep active_user and the vocabulary list model in step,
 * so both change together.
 */
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Serves as the main frame, the menu ActionListener and the ItemListener for the user checkboxes;
 * its static fields are the only channel between those callbacks and the polling loop in main.
 */
public class JWDemo extends JFrame
    implements ActionListener, ItemListener
{
    /**
     * Placeholder for an unset result or user name; main tests user_name against it by reference,
     * so any -u value counts as given.
     */
    static final String UNDEFINED   = "-------";
    static final String VERSION     = "2.2";

    static final String  audioFileExtension  = ".wav";
    /**
     * Resolves to "in.wav"; cutting off the extension and adding ".cep" gives the feature file
     * written after every recognition.
     */
    static final String  autoWriteFile  = "in" + audioFileExtension;

    /**
     * Geometry of the on/off circle drawn by paint; the center fields below are rewritten on every
     * paint and read by MyMouseListener.
     */
    static final int OnOffButtonDX = 35;
    static final int OnOffButtonDY = 35;
    static final int OnOffButtonSize = 25;
    int OnOffButtonXC = 0;
    int OnOffButtonYC = 0;

    /**
     * Width kept free on the right for the vocabulary scroll pane; paint clears and centers text
     * only in the area left of it.
     */
    static int vocScrollPaneWidth = 120;

    /**
     * Relative name until a -d argument prefixes it with the data directory.
     */
    static String iniFile = "fbdtw.ini";
    static String user_name = UNDEFINED;
    static String result = UNDEFINED;
    /**
     * Set by the NewListWord command; the training loop reads it once and resets it to null, so
     * the next NewWord falls back to the dialog.
     */
    static String newListWordFile = null;

    MainMenu mainMenu;

    /**
     * User objects in load order; training and every per-word command work on element 0 only.
     */
    static Vector active_user   = new Vector();
    /**
     * Raised by GUI handlers and cleared by the main loop only after it has finished the requested
     * work.
     */
    static volatile boolean newUserRequest = false;
    static volatile boolean newWordRequest = false;
    static Panel olduserpanel = null;
    /**
     * True means recognition is paused; it starts true, so nothing is recognized until the user
     * switches it on.
     */
    static volatile boolean busy = true;
    static volatile boolean singleWord = true;  // only recognize one word at each time
    /**
     * Last busy value the loop acted on; comparing the two lets the loop repaint exactly once per
     * change.
     */
    static boolean old_busy = busy;
    /**
     * Makes the next loop pass rerun recognition on the saved in.wav instead of waiting for a new
     * capture.
     */
    static volatile boolean recogAgain = false;

    static int verbose = 0;

    static volatile boolean showWave = true;
    static volatile boolean showResult = true;

    DefaultListModel vocListModel;
    static JList voclist;
    Container contentPane = null;

    static String FS=System.getProperty("file.separator");
    /**
     * Separate Utterance built from the last captured samples for StoreLastWord and PlayLastWord;
     * it stays null until the first capture.
     */
    static Utterance backupUtt;

    static ConfigItem [] configuration;
    static GlobalParams gloPa  = new GlobalParams(System.getProperty("os.name"));

    static FilenameFilter fifi = new ListFileFilter();

    /**
     * Called by MyMouseListener when the on/off circle is clicked; the loop in main picks up the
     * change on its next pass.
     */
    public static void toggleBusy(){
	busy = !busy;
    }

    public boolean getRecorderStatus(){
	return !busy;
    }

    /**
     * Each pass of the endless loop below runs in a fixed order: user panel refresh, training,
     * reaction to a busy change, a sleep while paused, and only then recognition.
     */
    public static void main(String arg[]) throws Exception
    {
        short wd[] = null;
        double best;

        System.out.println("DTW Recognizer "+VERSION);
        System.setProperty("swing.bufferPerWindow", "false"); // no back buffer is shown over what paint() draws
        // parse command line
        for (int argno=0; argno<arg.length; argno++)
        {
            // Options that take a value read the next argument through ++argno, so a trailing -u
            // or -d with no value throws; -p takes no value.
            if (arg[argno].equals("-u"))
                user_name = arg[++argno];
            else if (arg[argno].equals("-p"))
                ; // ignore the -p!
            else if (arg[argno].equals("-d"))
            {
                // A trailing separator is added so that joined paths stay well formed, e.g.
                // "/data" becomes "/data/" on Unix, and the ini file is then looked up in the
                // directory UserDB reports.
                String s = arg[++argno];
                if (!(s.endsWith(FS)))
                    s += FS;
                UserDB.setAbsolutePath(s);
                iniFile = UserDB.getAbsolutePath()+iniFile;
            }
            else
            {
                System.out.println("unknown Argument: "+arg[argno]);
                System.exit(1);
            }
        }

        try
        {
            // Any load failure falls back to three entries built from the defaults of gloPa, so
            // configuration is never null afterwards.
            configuration = gloPa.load(iniFile);
        }
        catch (Exception e)
        {
            System.out.println("Could not load ini file "+iniFile);
            configuration = new ConfigItem[3];
            configuration[0] = new ConfigItem("TraceFrame",""+gloPa.TraceFrame());
            configuration[1] = new ConfigItem("Path",gloPa.path());
            configuration[2] = new ConfigItem("ShowWave",""+showWave);
        }

        // Pushes the configuration entries into gloPa so that both hold the same values before any
        // window is built.
        gloPa.copy(configuration);

        showWave = gloPa.ShowWave();
        showResult = gloPa.ShowResult();

        // create window
        JWDemo demo = new JWDemo();

        // set sampling Rate
        Utterance.setDefaultSampleRate(gloPa.SampFreq());

        if (user_name != JWDemo.UNDEFINED)
            demo.load_user(user_name).print();

        // Rerunning recognition rereads in.wav, which only the AutoWrite setting writes, so the
        // menu entry follows that setting.
        demo.mainMenu.setEnableRecogAgain(gloPa.AutoWrite());
	demo.AllUserButton();
        JScrollPane p = new JScrollPane(voclist);
        p.setPreferredSize(new Dimension(vocScrollPaneWidth,200));

        demo.contentPane.add("East", p);

        // Hiding and showing again makes the frame lay out the panels added after the constructor
        // had already shown it.
        demo.setVisible(false);
        demo.setVisible(true);

        // These helper windows are created once and reused by every later training and recognition
        // pass.
        UttPlot uttPlot = new UttPlot(gloPa);
        WaveView waveView = new WaveView();
        WaveViewFrame waveFrame = new WaveViewFrame(waveView);
        ResDisplay resDisplay = new ResDisplay(gloPa);
        WGD lwgd = new WGD(gloPa);
        lwgd.setJWDemo(demo);
	String wrd="UNKNOWN";

        while (true)
        {
            // Rebuilds the checkbox panel after users were added, renamed, removed or the path
            // changed.
            if (newUserRequest)
            {
                demo.AllUserButton();
                demo.repaint();
                demo.setVisible(false);
                demo.setVisible(true);
                newUserRequest = false;
            }
            // retrain requested by New Word button
            if (newWordRequest)
            {
                // name of user
                // only one active possible
                User tuser = (User) active_user.elementAt(0);
		String tempwrd = null;
		boolean wrdN=false;
                // Clearing result first keeps the previous word from showing while the new list is
                // being read.
                result = UNDEFINED; // prevent reuse for multiple words
                demo.repaint();
                String trainUser = tuser.name;
                if (JWDemo.verbose > 0)
                    System.out.println("newListWordFile: "+newListWordFile);
                // The Trainer gathers the words to train, either from a dialog or from the chosen
                // list file, and hands them out one by one through pop.
                Trainer trainer = new Trainer();
                if (newListWordFile == null)
                    trainer.readVoc(demo);
                else
                {
                    trainer.readVoc(newListWordFile);
                    newListWordFile = null;
                }
                // train all new words
                while(!trainer.empty())
                {
                    wrd = trainer.pop();
                    demo.repaint();
                    result = wrd;
                    // skip empty entries
                    if (wrd.length() <= 0)
                        continue;
                    // Holds the file names to record for this word; each name must contain ".wav",
                    // or the substring call that derives the .cep name throws.
                    Stack utt = trainer.getTrainUtt(gloPa, trainUser, wrd);
		 if(utt.empty())
		 continue;
		else{
		    // Mode 0 opens the prompt for the word; status is a static field, and 1 there means
		    // the word is skipped.
		    TrainBox nutt = new TrainBox(demo, wrd, 0);
                    nutt.setVisible(true);
		    if (TrainBox.status == 1) // cancelled
                        continue;
		    while(!utt.empty()){
			tempwrd = (String)utt.pop();
			System.out.println("Utt: " + tempwrd);
                    // Spins with no sleep until the capture object reports an utterance at this
                    // threshold.
                    while (!lwgd.isUtt(12000.0f))
                    {
                    }
                    // here we have a short[] wave
                    short wave[] = lwgd.getUtt();

                    Utterance ute0 = new Utterance();
                    ute0.InsertWave(wave);
                    if (showWave)
                    {
                        uttPlot.setUtt(ute0);
                        uttPlot.repaint();
                        uttPlot.setVisible(true);
                    }
				
		    
                    // The last pending file name gets mode 2, every earlier one mode 1.
                    TrainBox tbox;
		    if(utt.empty())
		    tbox = new TrainBox(demo, wrd,2);
		    else
		    tbox = new TrainBox(demo, wrd,1);

                    tbox.setVisible(true);
			if (JWDemo.verbose > 0)
			    System.out.println("tbox.status: "+tbox.status);
			// Status 1 leaves the recording loop of this word only, and the outer loop moves on to
			// the next word; status 2 pushes the name back so the same file is recorded again.
			if (TrainBox.status == 1) // cancelled
                        break;
			if(TrainBox.status == 2){ // record again
			    utt.push(tempwrd);
			    continue;
			}
		    // Only an accepted recording is written, logged and marked in wrdN; its features then
		    // go through the same filter and feature steps as recognition and are written next to
		    // it, "a.wav" giving "a.cep".
		    ute0.WriteWave(tempwrd);
			UserDB.appendLog(gloPa.path(), trainUser, tempwrd);
			wrdN=true;
			if(gloPa.UseFilter())
			    ute0.hp_filter();
			ute0.GetFeat();
			ute0.Print();
			ute0.WriteFeatHtk(tempwrd.substring(0,tempwrd.lastIndexOf(audioFileExtension))+".cep");
		    }
		    // Reloading the user puts the new words into the vocabulary list; index 0 is the
		    // trained user because the Word commands require exactly one active user, and busy is
		    // set so recognition stays paused.
		    demo.unload_user(0);
		    demo.load_user(trainUser);
		    busy=true;
		}
		}
		// wrdN stays false when every word was empty, had no file names or was cancelled before a
		// recording was accepted.
		if(!wrdN){
		    System.out.println("nothing done");
		    new InfoBox(demo, "No new words trained").setVisible(true);
		}
		else{
		    UserDB.appendLog(gloPa.path(), trainUser, "words  trained at "+new Date());
		    UserDB.appendLog(gloPa.path(), trainUser, "Sampling rate: "+gloPa.SampFreq());
		}
		// prepare for recognition
                newWordRequest = false;
                result = UNDEFINED;
                demo.repaint();
            }

            // A change of busy only repaints, clearing the result when recognition is switched on,
            // and continue goes back to the request checks before any capture.
            if (busy != old_busy)
            {
                if (JWDemo.verbose > 0)
                    System.out.println("%%%%%%" + old_busy + " -> " + busy);
                if (!busy)
		    result = UNDEFINED;
                demo.repaint();
                old_busy = busy;
                continue;
            }

            // A 10 ms sleep keeps the paused loop from spinning while it waits for the flags to
            // change.
            if (busy)
            {
                // polling for user cancel
                 Thread.sleep(10);
                continue;
            }

            // recogdize
            float energ = 8e5f;
            lwgd.setWriteLogFile(gloPa.WBDlogFile());
            if (recogAgain || lwgd.isUtt(energ))
            {
                Utterance utt0;

                if (recogAgain)
                {
                    recogAgain = false;
                    utt0 = new Utterance();
                    utt0.ReadWave(autoWriteFile);
                }
                else
                {
                    wd = lwgd.getUtt();
                    // here we have a short[] wave
                    utt0 = new Utterance();
                    utt0.InsertWave(wd);

                    // A second Utterance from the same samples is kept for the StoreLastWord and
                    // PlayLastWord commands.
                    backupUtt = new Utterance();
                    backupUtt.InsertWave(wd);

                    if(gloPa.AutoWrite()){
		    try{
			// backup into standard .wav file
			utt0.WriteWave(autoWriteFile);
		    }
		    catch (Exception e)
		    {
			System.out.println("Can not write wave form into file <"
					   +autoWriteFile+">");
		    }
		    }

                    // With exactly one active user the file goes into that user's folder,
                    // otherwise into "unknown"; a result of -1 creates the save directory and the
                    // user first, e.g. index 4 gives ".../unknown/in#4.wav".
                    if(gloPa.AutoSave()){
			String savUser = "unknown";
			if(active_user.size() == 1){
			    User AU = (User)active_user.elementAt(0);
			    savUser = AU.name;
			}
			int uid = UserDB.freeIndexUserWord("in", gloPa.savePath(), savUser);
			if(uid == -1){
			    UserDB.makeDir(gloPa.savePath());
			    UserDB.makeUser(gloPa.savePath(),savUser);
			    uid = UserDB.freeIndexUserWord("in", gloPa.savePath(), savUser);
			}

			String savfile = UserDB.getAbsolutePath() + gloPa.savePath()+
			FS+savUser+FS+"in#"+uid+audioFileExtension;
			System.out.println("Save wave form into file "+savfile);
			utt0.WriteWave(savfile);
		    }
                }

                // The wave is shown by writing it to wave.wav and reading it back into a Wave, in
                // a window sized and placed from the "UttPlot" window settings.
                if (showWave)
                {
		    utt0.WriteWave("wave.wav");
		    WinInfo wi = gloPa.getWinInfo("UttPlot");
		    Wave waw0=new Wave();
		    waw0.read("wave.wav");
		    waveView.setWave(waw0);
		    waveView.setPreferredSize(new Dimension(wi.xsize,wi.ysize));
		    waveFrame.setSize(wi.xsize, wi.ysize);
		    waveFrame.setLocation(wi.xloc, wi.yloc);
		    waveFrame.repaint();
		    waveFrame.setVisible(true);
		}

                // Filtering, features, Interpol and mean subtraction match what training and
                // load_user apply to stored words, so that both sides are compared in the same
                // form.
                if (gloPa.UseFilter())
                    utt0.hp_filter();

                utt0.GetFeat();
                utt0.Print();
                try
                {
                    utt0.WriteFeatHtk(autoWriteFile.substring(0,autoWriteFile.lastIndexOf(audioFileExtension))+".cep");
                }
                catch (Exception e)
                {
                    System.out.println("Can not write features into file <"
                                       +autoWriteFile.substring(0,autoWriteFile.lastIndexOf(audioFileExtension))+".cep"+">");
		}

	   if (gloPa.TraceFrame() > 0)
		utt0.Interpol(gloPa.TraceFrame());

	if (gloPa.SubMean())
	    utt0.SubtractFeatMean();

	// Distance measure, delta order and feature flags are static in Dtw and are set again before
	// every comparison, so changed settings take effect on the next utterance.
	if (gloPa.CityBlock())
	    Dtw.SetCityBlock();
	else
	    Dtw.SetEuklid();
	Dtw.SetDeltaOrd(gloPa.DeltaOrd());

	// The flags are cleared first, then each enabled kind is added, so both feature kinds can be
	// active at once.
	Dtw.clearFeatFlag();
	  if(gloPa.Feat())
	Dtw.setFeatFlagFeatures();

	if(gloPa.DFeat())
	Dtw.setFeatFlagDfeatures();
	best = Double.MAX_VALUE;
	result = UNDEFINED;

	// The arrays get one slot per vocabulary list entry; each user's CopyResult writes from
	// Counter onward and returns the next free slot.
	double[] AllResults = new double[demo.vocListModel.getSize()];
	String[] AllString = new String[AllResults.length];

	int Counter=0;
	// for all current active users
	for (int i = 0; i < active_user.size(); i++)
	    {
				System.out.println("=");
		User cuser = (User) active_user.elementAt(i);
				System.out.println(cuser.name + "   ===========================");
		String word = cuser.compare(utt0);
		cuser.PrintScore();
		Counter = cuser.CopyResult(AllString, AllResults, Counter);
		System.out.println(" -> "+word);
		if (cuser.getBestScore() < best)
		{
		    result = word;
		    best = cuser.getBestScore();
		}
	    }
	// In single-word mode the recognizer pauses after each result, and the on/off control has to
	// be used again.
	if (JWDemo.singleWord)
	    // computation done -> show result and go to sleep
	    busy = true;
	demo.repaint();

	if(showResult){
	    resDisplay.update(AllString, AllResults);
	    resDisplay.repaint();
	    resDisplay.setVisible(true);}else
		resDisplay.setVisible(false);
    }
	}
    }

    /**
     * Only the first user with that name is unloaded; an unknown name changes nothing.
     */
    public void unload_user(String uname)
    {
        for (int i = 0; i < active_user.size(); i++)
        {
            String name = ((User) active_user.elementAt(i)).name;
            if (verbose > 1)
                System.out.println(name+" =? "+uname);
            if (name.equals(uname))
            {
                unload_user(i);
                return;
            }
        }
    }

    /**
     * The user's words leave the vocabulary list before the user leaves active_user, so the list
     * and the users stay in step.
     */
    public void unload_user(int index)
    {
        pruneVocList((User) active_user.elementAt(index));
        active_user.removeElementAt(index);
    }

    /**
     * Stored utterances get the same Interpol and mean subtraction as live input. A user without
     * words is checked for older cep_nl feature files; if the update is accepted they are rebuilt
     * and loading starts over, otherwise the empty user is added anyway.
     */
    public User load_user(String uname) throws Exception
    {
        User u1 = new User(uname, gloPa.path());
        if (verbose > 0)
            u1.print();
// update features if necessary ...
        if (u1.wordCount() > 0)
        {
	    Utterance utt;
	Enumeration uu = u1.enumerator();
            while (uu.hasMoreElements())
            {
                utt = (Utterance) uu.nextElement();
                utt.Interpol(gloPa.TraceFrame());
                if (gloPa.SubMean())
                    utt.SubtractFeatMean();
                if (verbose > 0)
                    System.out.println(utt);
            }
        }
        else
        {
            User u2;
            u2 = new User(uname, gloPa.path(),"cep_nl");
            if (u2.wordCount() > 0)
            {
                u2.print();
	YesNoDialog dd = new YesNoDialog(this,
		    "Older feature files (cep_nl) detected.  Update to higher Version?");
	dd.setVisible(true);
		if (dd.getResult()){
		UserDB.appendLog(gloPa.path(), uname, "UPDATE to 1.3 or higher");
		UserDB.rebuildFeatureFiles(gloPa.path(),uname, gloPa.UseFilter());
		return load_user(uname);
		}
            }
        }
        active_user.addElement(u1);
        // add the user's words to the vocabulary list
	extendVocList(u1);
        return u1;
    }


    /**
     * Linear search by name; returns -1 when the user is not active.
     */
    public int getActiveUserIndex(String userName)
    {
            for (int i = 0; i < active_user.size(); i++)
    {
            if (((User) active_user.elementAt(i)).name.equals(userName))
        return i;
    }
        return -1;
    }

    /**
     * Geometry comes from the "WDemo" window settings; main adds the side panels afterwards and
     * shows the frame again.
     */
    public JWDemo() throws Exception
    {
        super("Example Lab DTW RECOGNIZER");
        contentPane = getContentPane();
        addWindowListener(new JWDemoClosure(this));
        addMouseListener(new MyMouseListener(this));
        addComponentListener(new MyComponentAdapter(gloPa,"WDemo"));
        vocListModel = new DefaultListModel();
       	voclist = new JList(vocListModel);
    	WinInfo wi = gloPa.getWinInfo("WDemo");
        setLocation(wi.xloc,wi.yloc);
        setSize(wi.xsize,wi.ysize);
        setBackground(Color.lightGray);

        mainMenu = new MainMenu(this);
        setMenuBar(mainMenu);
        contentPane.setLayout(new BorderLayout());
        setVisible(true);
    }

    /**
     * The old checkbox panel is removed before a new one is built, so repeated calls leave one
     * panel. If the user directory can't be listed, the user may create it; declining returns with
     * no panel shown.
     */
    public void AllUserButton()
    {
	String[] users;

	if (olduserpanel != null)
	    remove(olduserpanel);
	try
    {
		users = UserDB.SpeakerList(gloPa.path());

			    }
	catch (Exception e)
			    {
		YesNoDialog bb = new YesNoDialog
		    (this,"Create new user directory at"+gloPa.path()+"?");
		bb.setVisible(true);
		if (bb.getResult())
		{
		    UserDB.makeDir(gloPa.path());
		    users = UserDB.SpeakerList(gloPa.path());
				    }
		else
		    return;
			    }

	Panel ppp = new Panel();
	ppp.setLayout(new GridLayout(users.length,1));
	for (int i=0; i<users.length; i++)
			    {
	    Checkbox cb;

	    // A checkbox starts checked when that user is already active, so a rebuild keeps the
	    // visible state.
	    if (getActiveUserIndex(users[i]) > -1)
		cb =  new Checkbox(users[i], true);
			else
		cb =  new Checkbox(users[i], false);

	    cb.setBackground(Color.lightGray);
	    cb.addItemListener(this);
	    ppp.add(cb);
			}

	contentPane.add("West", ppp);
	olduserpanel = ppp;
    }

    /**
     * Draws the result word centered in the free area, then the on/off circle, whose recorded
     * center (w/2, h-17) is used for click tests.
     */
    public void paint(Graphics g)
    {
	super.paint(g); // the vocabulary list
	int w = this.getSize().width - this.getInsets().left-this.getInsets().right;
	int h = this.getSize().height;

	g.clearRect(0, 0, w-vocScrollPaneWidth, h);

	g.setFont(new Font("SansSerif", Font.PLAIN, 36));

	// Later setColor calls override earlier ones, so training beats waiting and waiting beats
	// recognizing; busy during training gives TrainColor.
	g.setColor(gloPa.RecogColor());

	 if (busy)
	     g.setColor(gloPa.WaitColor());

	if (newWordRequest)
	    g.setColor(gloPa.TrainColor());

	int resultWidth = g.getFontMetrics().stringWidth(result);

	g.drawString(result, this.getInsets().left+(w-resultWidth)/2, this.getInsets().top/2+h/2);

	if (JWDemo.verbose > 0)
	   System.out.println("busy= "+busy);
	OnOffButtonXC = w/2;
	OnOffButtonYC = h - OnOffButtonDY/2;
	g.fillOval (w/2-OnOffButtonDX/2, h - OnOffButtonDY,
		OnOffButtonSize, OnOffButtonSize);
    }

    /**
     * Dispatches on the command string and shows any exception in an InfoBox. The exact matches
     * come first, so "singleWord" is handled before the catch-all for names ending in "Word".
     */
    public void actionPerformed (ActionEvent evt)
    {
	try{
            String command = evt.getActionCommand();
	System.out.println(command);
	if (command.equals("InfoUser"))
	    {
		if ( active_user.size() > 0 )
		    {
			String inf = "*********************************************************\n";

			for (int ii=0; ii<active_user.size(); ii++)
			    {
				inf += UserDB.infoString(gloPa.path(), ((User)active_user.elementAt(ii)).name);
				inf += active_user.elementAt(ii) + "*********************************************************\n";
			    }
				    	new InfoBox(this, inf, 410, 250, true).setVisible(true);
			    }
		    }
	else if (command.equals("OnOff"))
	busy = !busy;
	else if (command.equals("recogAgain"))
	    {
		// busy is cleared too, so the loop leaves its pause and rereads in.wav.
		recogAgain = true;
		busy = false;
	    }
	else if (command.equals("NewUser"))
	    {
	    	NameDialog bb = new NameDialog (this, "User name ");
		    	bb.setVisible(true);
		    	UserDB.makeUser(gloPa.path(), bb.getResult());
		    	newUserRequest = true;
		    }
	else if (command.equals("RenameUser"))
	    {
	// The dialog is prefilled with the first active user; that user is unloaded before the rename
	// so no stale User stays active.
	NameDialog bb;
		    if ( active_user.size() > 0 )
		    {
			String name = ((User)active_user.elementAt(0)).name;
		    bb = new NameDialog(this, "User name ",name);
			    }
			else
			bb = new NameDialog (this, "User name ");


	    	bb.setVisible(true);
		    	String uname = bb.getResult();

		    	unload_user(uname);

	// ask for the new name
	    	NameDialog newNameDialog = new NameDialog (this, "New name ");
		    	newNameDialog.setVisible(true);
		    	String newUname = newNameDialog.getResult();

		    	UserDB.renameUser(gloPa.path(), uname, newUname);
		    	newUserRequest = true;
		    }
	else if (command.equals("RemoveUser"))
	    {
	NameDialog bb = new NameDialog (this, "User name ");
	    	bb.setVisible(true);
	    	String uname = bb.getResult();

		    	// The user is unloaded and the panel refreshed only when the delete succeeded.
		    	boolean deleteOK = UserDB.deleteUser(gloPa.path(), uname);
		    	if (!deleteOK)
		    {
			new InfoBox(this, "Could not delete User <"+uname+">").setVisible(true);
		    }
		    	else
		    {
			if(getActiveUserIndex(uname) > -1)
			    unload_user(uname);
			newUserRequest=true;
		    }
	    }
	else if (command.equals("Settings"))
	    {

	// The dialog edits configuration in place; update pushes it into gloPa, and Cpath signals a
	// changed path, so the user panel is rebuilt.
	new MyDialog(this,configuration).setVisible(true);
		gloPa.update(configuration);
		if(gloPa.Cpath){
		    gloPa.Cpath=false;
		    newUserRequest=true;
		    }

		mainMenu.setEnableRecogAgain(gloPa.AutoWrite());
	    }
	else if (command.equals("Save"))
	gloPa.save(iniFile,configuration);

	else if (command.equals("ResetSettings"))
	    {
	// Fresh defaults replace gloPa and are written back into the configuration entries.
	gloPa = new GlobalParams(System.getProperty("os.name"));
		gloPa.reflect(configuration);
		newUserRequest = true;
	    }

	else if (command.equals("ReloadSettings"))
	    {
	try
		    {
		System.out.println("ReloadSettings");
		configuration = gloPa.load(iniFile);
		gloPa.copy(configuration);
		newUserRequest = true;
		    }
		catch (Exception e)
		    {
		System.out.println("Could not load ini file "+iniFile
				   );
		    }
	    }

	else if (command.equals("Exit"))
	    {
	// Exit asks for confirmation; Quit below closes at once.
	YesNoDialog bb = new YesNoDialog(this, "Really exit program?");
	    	bb.setVisible(true);
		    	if (bb.getResult())
		    	{
	this.setVisible(false);
		    		this.dispose();
		    		System.out.println("");
		    		System.exit(0);
		    }
	    }
	else if (command.equals("Quit"))
	{
		this.setVisible(false);
		this.dispose();
		System.out.println("");
		System.exit(0);
	    }
	else if (command.equals("verbosePlus"))
	    {
	verbose++;
		System.out.println("verbose = "+verbose);
		User.SetVerbose(verbose);
	    }
	else if (command.equals("verboseMinus"))
	    {
	// verbose never goes below 0.
	verbose--;
	if (verbose<0)
		    verbose = 0;
		System.out.println("verbose = "+verbose);
		User.SetVerbose(verbose);
	    }
	else if (command.equals("ShowWave"))
	showWave = ! showWave;
	else if (command.equals("singleWord"))
	singleWord = ! singleWord;
	else if (command.equals("ShowResult"))
	    {
	showResult = !showResult;
	    	System.out.println("showResult = " + showResult);
	    }
	else if (command.equals("Help"))
	    {
	new InfoBox (this, "No Help available yet", 140, 200).setVisible(true);
	    }
	else if (command.equals("About"))
	    {
	new InfoBox (this, "\n \nExample Lab DTW\nVersion "+VERSION, 140, 200).setVisible(true);
	    }
	else if (command.endsWith("Word"))
	    {
		if(verbose > 1)
		    System.out.println("active_user.size: "+active_user.size());
	// Every word command needs exactly one active user, because training and storage act on
	// element 0.
	if (active_user.size() > 1)
		    new InfoBox(this, "only 1 user should be active").setVisible(true);
		else if (active_user.size() <= 0)
		    new InfoBox(this, "Select an user checkbox").setVisible(true);
		else
		{
		    String userName = ((User)active_user.elementAt(0)).name;
			    if (command.equals("NewWord"))
				{
		    System.out.println("NewWord");
		    newWordRequest = true;
				}

			    else if (command.equals("NewListWord"))
				{
		    System.out.println("NewListWord");
		    // The dialog starts in the vocabulary list folder when it exists; a cancelled dialog
		    // returns a null file and nothing is queued.
		    FileDialog fd = new FileDialog (this, "Vocab. list");
		    File dir = new File(gloPa.vocListPath());
		    if (dir.exists() && dir.isDirectory())
				    {
			fd.setDirectory(gloPa.vocListPath());

				    }
		    fd.show();
		    if (fd.getFile() != null)
				    {
			newListWordFile = fd.getDirectory() +
							fd.getFile();
			System.out.println(newListWordFile);
			newWordRequest = true;
				    }
				}

			    else if (command.equals("RebuildFeatureFilesWord"))
				{

			    // Rebuilding and reloading refreshes both the features in memory and the
			    // vocabulary list.
			    UserDB.rebuildFeatureFiles(gloPa.path(),userName, gloPa.UseFilter());
			    unload_user(userName);
			    load_user(userName);
				}
			else if (command.equals("RemoveWord"))
				{
		    System.out.println("RemoveWord");
		    // Deletes the files of every selected word, then reloads the user so the list matches
		    // the disk.
		    Object[] selected = voclist.getSelectedValues();
		    if (selected.length > 0)
				    {
			for (int i=0; i<selected.length; i++)
					    {
			    System.out.println("removing "+selected[i]);
			    UserDB.deleteUserWord((String)selected[i],gloPa.path(), userName);
					    }
			unload_user(userName);
			load_user(userName);
				    }
		    else
			new InfoBox(this, "Select words to remove").setVisible(true);
				}

			    else if (command.equals("ClearWord"))
				{
		    System.out.println("ClearWord");
		    YesNoDialog zh = new YesNoDialog(this, "Really remove all words?");
		    zh.setVisible(true);
		    if (zh.getResult())
				    {
			UserDB.deleteUserWords(gloPa.path(), userName);
			unload_user(userName);
			load_user(userName);
				    }
				}
			    else if (command.equals("StoreLastWord"))
				{
		    System.out.println("StoreLastWord");
		    int uid;

		    // The last captured wave is stored under the current result word with the next free
		    // index; result "yes" and index 2 give yes#2.wav and yes#2.cep. Before any capture
		    // backupUtt is null, and the outer catch reports the exception.
		    uid = UserDB.freeIndexUserWord(JWDemo.result,
						   gloPa.path(), userName);
		    System.out.println("next free index for "+JWDemo.result+" is: "+uid);
		    String prefix = UserDB.getAbsolutePath()+gloPa.path()+FS+userName+FS+JWDemo.result+"#";
		    System.out.println("Base: " + prefix);

		    backupUtt.WriteWave(prefix+uid+audioFileExtension);

		    if (gloPa.UseFilter())
			backupUtt.hp_filter();

		    backupUtt.GetFeat();
		    backupUtt.Print();
		    backupUtt.WriteFeatHtk(prefix+uid+".cep");
				}
			    else if (command.equals("PlayLastWord"))
				{
		    backupUtt.play();
				}
		}
    }
	else{  System.out.println ("Unknown Command: "+command);}
	}catch(Exception e){
			new InfoBox(this, "Exception occured: "+e).setVisible(true);  }

    }

    /**
     * Pressing Enter in the field sends its text as the action command to actionPerformed.
     */
    public void new_user()
    {
        // get username
        System.out.println("get user name");
        TextField uname = new TextField("new");
        uname.addActionListener(this);
        add("South", uname);
        repaint();
    }

	/**
	 * Appends every word of the user, so words shared by several users appear once per user.
	 */
	void extendVocList(User u)
	{
		String voclist[] = u.getVocabulary();
		for (int i=0; i<voclist.length; i++)
		{
			vocListModel.addElement(voclist[i]);
		}
	}

	/**
	 * Removes one matching entry per word, leaving the copies that belong to other active users.
	 */
	void pruneVocList(User u)
    {
		String voclist[] = u.getVocabulary();
		for (int i=0; i<voclist.length; i++)
        {
            vocListModel.removeElement(voclist[i]);
        }
	}

    /**
     * While a checked user loads, busy is forced true so the loop doesn't recognize during the
     * load; afterwards the old value returns, and on failure the box is unchecked again.
     */
    public void itemStateChanged(ItemEvent evt)
    {
	Checkbox cb = (Checkbox)evt.getItemSelectable();
	String user = cb.getLabel();
	if (cb.getState())
	{
		System.out.println("load user "+user);
		boolean oldb = busy;
		try
        {
			// disable any action
			busy = true;
			load_user(user);
			busy = oldb;
		}
		catch (Exception e)
        {
			System.out.println("user not found");
			busy = oldb;
            cb.setState(false);
		}
	}
	else
	{
		System.out.println("unload user "+user);
            unload_user(user);
	}
    }

    /**
     * Turns a mouse press near the drawn circle into a toggle of busy.
     */
    static class MyMouseListener extends MouseAdapter
    {
        private final JWDemo outer;

        MyMouseListener(JWDemo demo)
        {
            outer = demo;
        }

        public void mousePressed(MouseEvent e)
        {
            int x = e.getX();
            int y = e.getY();
            System.out.print("Mouse pressed at "+x+", "+y);
            System.out.println("  Center at "+outer.OnOffButtonXC+", "+outer.OnOffButtonYC);
            // Squared distances avoid a square root: center (200, 283) and a click at (210, 290)
            // give 100 + 49 = 149, below 625, so busy toggles.
            if ((x-outer.OnOffButtonXC)*(x-outer.OnOffButtonXC)
                + (y-outer.OnOffButtonYC)*(y-outer.OnOffButtonYC)
                < 25*25)
                JWDemo.toggleBusy();
        }

    }
}
