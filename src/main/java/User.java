/*
 * Loads one speaker's reference recordings and matches new utterances against them. Each
 * constructor sets the directory and file extension, then load_ref reads every matching file in
 * refpath/name and groups the utterances into Word entries by transcript. compare fills the shared
 * score array with one DtwScore per word and returns the name of the word at the index Vis.vimin
 * gives. getBestScore, CopyResult and PrintScore read that array, so they need compare to have run
 * first. UserEnum walks the words' enumerators from the last word back to the first.
 */
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

public class User {
   static int verbose = 0;
   static String FS = System.getProperty("file.separator");

   public String name;
   /**
    * Read from UserDB when the object is built, so setAbsolutePath must be called before a User is
    * created for it to take effect.
    */
   String refpath = UserDB.getAbsolutePath();
   /**
    * Matched with endsWith and no leading dot, so any file name ending in these letters is loaded.
    */
   String extension = "cep";
   Vector words = new Vector();

   /**
    * One entry per word, in the same order as words; it stays null until compare assigns it.
    */
   double score[];

   User(String t) throws Exception {
      name=t;
      load_ref();
   }

   User(String t, String subdir) throws Exception {
      name=t;
      // The subdirectory is joined by plain string concatenation with no separator, e.g. an
      // absolute path of "" plus "userdata" gives "userdata".
      refpath =refpath+subdir;
      load_ref();
   }

   User(String t, String subdir, String ext) throws Exception {
      name=t;
      refpath =refpath+subdir;
      extension = ext;
      load_ref();
   }

   void appendLog(String text) {
      try {
         // The log sits inside the user's own directory and is opened in append mode. Unlike
         // UserDB.appendLog, no newline is added, and a failure only prints a message.
         FileWriter fw = new FileWriter(refpath+FS+name+FS+UserDB.logFileName,true); //append
         fw.write(text);
         fw.close();
      } catch (Exception e) {
         /* catch IOException: no such file */
         System.out.println("Can not append user log file");
      }
   }

   public Enumeration enumerator() {
      return new UserEnum();
   }

   class UserEnum implements Enumeration {
      /**
       * Starts at the last word; with no words it is -1, so hasMoreElements is false at once.
       */
      int currentWord = words.size()-1;
      // no word means nothing to enumerate
      Enumeration currentUttEnum = (currentWord >= 0) ? ((Word) words.elementAt(currentWord)).enumerator() : null;

      public boolean hasMoreElements() {
         return (currentWord>= 0);
      }

      public Object nextElement() {
         // After taking an element, the enumerator moves to the previous word once the current one
         // is exhausted. For example, word A with two utterances and word B with one yield B's
         // utterance, then A's two, and leave currentWord at -1.
         Object o = currentUttEnum.nextElement();
         if (!currentUttEnum.hasMoreElements()) {
	    currentWord--;
	    if (currentWord>= 0) {
               currentUttEnum = ((Word) words.elementAt(currentWord)).enumerator();
            }
         }
	 return o;
      }
   }

   public static void main(String[] arg) throws Exception {
      User E = new User("staedte","userdata");

      E.print();

      System.out.println("next free = "+UserDB.freeIndexUserWord("Aachen","userdata","staedte"));

      Enumeration up = E.enumerator();
      while (up.hasMoreElements()) {
         Utterance u = (Utterance) up.nextElement();
         System.out.println(""+u);
      }
   }

   public static void SetVerbose(int newverbose) {
      verbose = newverbose;
   }

   public int wordCount() {
     return words.size();
   }

   public void print() {
      System.out.println("User <"+name+">");
      for (int i=0; i < words.size(); i++) {
         System.out.println(""+words.elementAt(i));
      }
   }

   public String toString() {
      String out = "User <"+name+">"+"\n";
      for (int i=0; i < words.size(); i++) {
         out = out + words.elementAt(i) +"\n";
      }
      return out;
   }

   public String[] getVocabulary() {
     String voc[] = new String[words.size()];
     for (int i=0; i < words.size(); i++) {
        voc[i] = ((Word) words.elementAt(i)).name;
     }
     return voc;
   }

   /**
    * Writes names and scores into the caller's arrays from index count0 and returns the next free
    * index. For example, three words with count0 = 5 fill slots 5 to 7 and return 8; the arrays
    * must be large enough.
    */
   public int CopyResult(String out[], double outscore[], int count0) {
      int count=count0;
      for (int i=0; i < words.size(); i++) {
         out[count] = ((Word) words.elementAt(i)).name;
         outscore[count] = score[i];
         count++;
      }
      return count;
   }

   void load_ref() throws Exception {
      /* Datenverzeichnis auflisten */
      File d = new File(refpath+FS+name);
      // A missing directory throws, so the constructor that called load_ref fails.
      if (!d.exists()) {
         System.out.println("Can't find ref. directory <"+refpath+FS+name+">");
         throw new RuntimeException("No such directory");
      }
      String[] list = d.list();

      for (int i=0; i < list.length; i++) {
         if (verbose>0) System.out.println(list[i]);
         if (list[i].endsWith(extension)) {
            /* Sprachmuster einlesen */
            Utterance u = new Utterance(list[i]);
            u.GetTranscript();
            if (verbose>1) System.out.println("T: "+u.transcript);
            // When the transcript is new, a Word is appended and looked up again, which gives the
            // last index.
            int iword = WordIndex(u.transcript);
            if (iword < 0) {
               System.out.println("loading "+u.transcript);
	       words.addElement(new Word(u.transcript));
               iword = WordIndex(u.transcript);
            }
            // The Utterance is named by the bare file name, but its features are read from the
            // full path.
            u.ReadFeat(refpath+FS+name+FS+list[i]);
	    ((Word) words.elementAt(iword)).AddUtt(u);
         }
      }
   }

   /**
    * Works like load_ref, but loads ".wav" files as raw waveforms and only prints a message when
    * the directory is missing.
    */
   void loadRefVoc() throws Exception {
      /* Datenverzeichnis auflisten */
      File d = new File(refpath+FS+name);
      if (!d.exists()) {
         System.out.println("Can't find ref. directory "+refpath+FS+name);
         return;
      }
      String[] list = d.list();

      for (int i=0; i < list.length; i++) {
         if (verbose>0) System.out.println(list[i]);
         if (list[i].endsWith(".wav")) {
            /* Sprachmuster einlesen */
            Utterance u = new Utterance(list[i]);
            u.GetTranscript();
            if (verbose>1) System.out.println("T: "+u.transcript);
            int iword = WordIndex(u.transcript);
            if (iword < 0) {
               System.out.println("loading "+u.transcript);
	       words.addElement(new Word(u.transcript));
	       iword = WordIndex(u.transcript);
            }
            u.ReadWave(refpath+FS+name+FS+list[i]);
	    ((Word) words.elementAt(iword)).AddUtt(u);
         }
      }
   }

   public String compare(Utterance u1) {
      // With no words, the score array holds a single Double.MAX_VALUE, so getBestScore then
      // returns MAX_VALUE.
      if (words.size()==0) {
         score = new double[1];
         score[0] = Double.MAX_VALUE;
	 return "EMPTY";
      }
      score = new double[words.size()];

      for (int i=0; i< words.size(); i++) {
         Word w1 = (Word) words.elementAt(i);
	 score[i] = w1.DtwScore(u1);
	 if (verbose>0) System.out.println(w1.name+":   "+score[i]);
      }
      /* best */
      int imax = Vis.vimin(score);
      Word w = (Word) words.elementAt(imax);
      if (verbose>0) System.out.println("Best match:   "+w.name);
      return w.name;
   }

   double getBestScore() {
      return score[Vis.vimin(score)];
   }

   /**
    * Prints the words in ascending score order by selection: each pass picks the smallest unused
    * score, and the strict comparison keeps the earlier word on ties.
    */
   public void PrintScore(){
      boolean used[] = new boolean[words.size()];
      int imax = 0;
      double max = Double.MAX_VALUE;

      /* nur benutzte nullen */
      for (int i=0; i< words.size(); i++) {
         used[i] = false;
      }
      for (int ii=0; ii< words.size(); ii++) {
         max = Double.MAX_VALUE;
	 // iterate
         for (int i=0; i< words.size(); i++) {
            if (!used[i] && score[i] < max) {
               imax= i;
               max = score[imax];
            }
         }
         String name = ((Word) words.elementAt(imax)).name;
	 // pad name
         while (name.length()<20)
	    name=name+" ";
         // Truncates to three decimals: 1.23456 becomes 1234, which prints as 1.234.
         System.out.println(name+":   "+ (int) (1000*score[imax])/1000.0);
         used[imax] = true;
      }
   }

   /* get index of word or -1 if not present */
   int WordIndex(String t) {
      // Does a linear search by exact name and returns the first match.
      if (words.size() <= 0)
         return -1;
      for (int i=0; i < words.size(); i++) {
         Word w1 = (Word) words.elementAt(i);
         if (w1.name.equals(t))
            return i;
      }
      return -1;
   }

} // end class
