/*
 * Static helpers that handle user directories on disk. Each path is built by string concatenation:
 * absolutePath, then dir, FS, the user name and a file name. The helpers create a user folder with
 * a log file, append to that log, list speakers, delete or rename users, delete recordings,
 * rebuild feature files from ".wav" files, and find a free recording index. Methods that log after
 * working on files strip the absolute prefix from dir first, because appendLog adds it again.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/** Holds static Methods to handle the users physically on disk.
*/
public class UserDB {
   static String FS = System.getProperty("file.separator");
   static String logFileName = "userlog.txt";

   static int verbose = 0;
   /**
    * Defaults to "", so paths are relative to the working directory. The prefix is joined with no
    * separator, so "/data" plus "userdata" gives "/datauserdata".
    */
   static String absolutePath = "";

   static void setAbsolutePath(String absPath) {
      absolutePath = absPath;
   }

   static String getAbsolutePath() {
      return absolutePath;
   }

   static String[] SpeakerList(String dir){
      dir = absolutePath + dir;

      File d = new File(dir);
      if (!d.exists()) {
         System.out.println("Can't find directory "+dir);
         throw new RuntimeException("No such directory");
      }

      String[] list = d.list();

      for (int i=0; i < list.length; i++) {
         if (verbose>0) System.out.println("SpeakerList:  "+list[i]);
      }

      return list;
   }

   static void makeUser(String dir, String user) {
      // The null check keeps a null prefix from being turned into the text "null".
      if (absolutePath != null) dir = absolutePath + dir;

      File d = new File(dir+FS+user);

      if (d.exists()) {
         System.out.println("User "+user+" already exists");
         return;
      }

      // The result of mkdir is ignored. If the directory was not made, opening the log fails and
      // only a message is printed. FileOutputStream truncates any existing file.
      d.mkdir();
      // create userlog
      File logFile = new File(dir+FS+user+FS+logFileName);
      PrintWriter out;
      try {
         out = new PrintWriter(new FileOutputStream(logFile));
      } catch (Exception e)  {
         /* catch IOException: no such file */
         System.out.println("Can not create user log file");
         return;
      }
      out.println("User created on "+new Date());
      out.println("runing under "+System.getProperty("os.name"));
      out.close();
   }

   static void appendLog(String dir, String user, String text) {
      if (absolutePath != null) dir = absolutePath + dir;
      try {
	 // Create file
         FileWriter fw = new FileWriter(dir+FS+user+FS+logFileName,true); //append
         fw.write(text+"\n");
         fw.close();
      } catch (Exception e) {
         /* catch IOException: no such file */
         System.out.println("Can not append user log file");
      }
   }

   static void makeDir(String dir) {
      if (absolutePath != null) dir = absolutePath + dir;
      File d = new File(dir);
      d.mkdir();
      System.out.println("New directory created: "+d.getAbsolutePath());
   }

   static void info(String dir, String user) {
      // infoString adds the absolute path itself
      System.out.print(infoString(dir,user));
   }

   static String infoString(String dir, String user) {
      if (absolutePath != null) dir = absolutePath + dir;
      String out = "UserDB Info:\n";
      File d = new File(dir+FS+user);
      out = out + "User:     "+user+"\n";
      out = out + "Path:     "+dir+"\n";
      out = out + "Abs.Path: "+d.getAbsolutePath()+"\n";
      out = out + "Lastmod.: "+ new Date(d.lastModified()) + "\n";
      out = out + "--------------------------------------------"+"\n";
      return out;
   }

   static boolean deleteUser(String dir, String user) {
      if (absolutePath != null) dir = absolutePath + dir;
      File d = new File(dir+FS+user);
      String list[] = d.list();
      // File.delete removes only empty directories, so a folder that holds nothing but the log has
      // the log deleted first. Any other content makes the delete fail, and the method returns
      // false. list is null when the path is not a directory.
      if (list != null && list.length==1 && list[0].equals(logFileName)) { // empty?
         System.out.println("empty user "+d);
         File f = new File(dir+FS+user+FS+logFileName);
         f.delete();
      }
      if (!d.delete()) {
         System.out.println("could not delete user "+d);
	 return false;
      }
      return true;
   }

   static boolean renameUser(String dir, String oldname, String newname) {
      if (absolutePath != null) dir = absolutePath + dir;
      File oldFile = new File(dir+FS+oldname);
      // Returns the result of renameTo; nothing else is checked.
      if (!oldFile.renameTo(new File(dir+FS+newname))) {
         System.out.println("could not rename user "+oldFile);
	 return false;
      }
      return true;
   }

   static void rebuildFeatureFiles(String dir, String user, boolean highPass) {
      if (absolutePath != null) dir = absolutePath + dir;
      File d = new File(dir+FS+user);

      if (!d.exists()) {
         System.out.println("Can't find directory "+dir+FS+user);
         return;
      }

      String[] list = d.list();

      for (int i=0; i < list.length; i++) {
         // get the name of the original wave  file
         if (list[i].endsWith(".wav")) {
            String wavFilePath = dir+FS+user+FS+list[i];
	    System.out.print("working on "+wavFilePath);

            // Swaps the last four characters for ".cep", e.g. "Aachen#0.wav" becomes
            // "Aachen#0.cep".
            String cepFilePath = wavFilePath.substring(0,wavFilePath.length()-4)+".cep";
	    System.out.println(" -> "+cepFilePath);

            Utterance u = new Utterance();

            try {
               u.ReadWave(wavFilePath);
            } catch (Exception e) {
               // A wave file that cannot be read is skipped, and the loop goes on with the rest.
               continue;
            }
            if (highPass) {
               u.hp_filter();
            }
	    /* calculate mfcc coeffs */
            u.GetFeat();
	    /* write cep */
            u.WriteFeatHtkNe(cepFilePath);
         }
      }
      String textLog = "rebuild feature files "+new Date()+"\n";
      // The prefix added above is removed so that appendLog can add it back. The entry spans two
      // lines: the date line, then the high-pass flag.
      appendLog(dir.substring(absolutePath.length()), user, textLog+"high pass = "+highPass);
   }

   static void deleteUserWords(String dir, String user) {
      if (absolutePath != null) dir = absolutePath + dir;
      File d = new File(dir+FS+user);

      if (!d.exists()) {
         System.out.println("Can't find directory "+dir+FS+user);
         return;
      }

      String[] list = d.list();

      for (int i=0; i< list.length; i++) {
         // Every entry except the log is deleted, and one summary line is logged after the loop.
         if (!list[i].equals(logFileName)) {
	    // report
            if (verbose>0) System.out.println("deleting "+list[i]);
            File f;

	    // delete
            f = new File(dir+FS+user+FS+list[i]);
	    if (!f.delete()) {
               System.out.println("could not delete word ");
	    }
         }
      }
      appendLog(dir.substring(absolutePath.length()),user,"removed all words "+new Date());
   }

   static void deleteUserWord(String word, String dir, String user) {
      if (absolutePath != null) dir = absolutePath + dir;
      File d = new File(dir+FS+user);

      if (!d.exists()) {
         System.out.println("Can't find directory "+dir+FS+user);
         return;
      }

      String[] list = d.list();

      for (int i=0; i< list.length; i++) {
         // The "#" in the prefix keeps "Aachen" from matching "Aachener#0.wav". Each deleted file
         // is logged on its own line.
         if (list[i].startsWith(word+"#")) {
            if (verbose>0) System.out.println("deleting "+list[i]);
            File f = new File(dir+FS+user+FS+list[i]);
	    if (!f.delete()) {
               System.out.println("could not delete file "+list[i]);
	    } else {
	       appendLog(dir.substring(absolutePath.length()), user, "removed "+list[i]+"   "+new Date());
	    }
         }
      }
   }

   /**
    * Returns the smallest n for which no entry starts with "word#n.", or -1 if the directory is
    * missing.
    */
   static int freeIndexUserWord(String word, String dir, String user) {
      if (absolutePath != null) dir = absolutePath + dir;
      File d = new File(dir+FS+user);

      if (!d.exists()) {
         System.out.println("Can't find directory "+dir+FS+user);
         return -1;
      }

      String[] list = d.list();

      int freeIndex = 0;
      boolean indexUsed;
      // The scan restarts after each hit. For example, "Aachen#0.wav" and "Aachen#1.cep" make 0
      // and 1 used, so 2 is returned. The trailing "." keeps "#1" from matching "#10".
      do {
         indexUsed = false;
         for (int i=0; i< list.length; i++) {
            if (list[i].startsWith(word+"#"+freeIndex+".")) {
              indexUsed = true;
              freeIndex++;
              break;
            }
         }
      } while (indexUsed);
      return freeIndex;
   }

   /**
    * Returns the second-to-last path component, e.g. "a/userdata/staedte/x.wav" gives "staedte".
    */
   static String extractUserName(String pathName) {
      String strippedPathName = pathName.substring(0,pathName.lastIndexOf(FS));
      return strippedPathName.substring(strippedPathName.lastIndexOf(FS)+FS.length());
   }

} // end class
