/*
 * Command-line driver: it parses options into Dtw's static settings and reads two feature files,
 * or example1.cep and example2.cep when none are given. It then prints the DTW distance, computes
 * the frame-distance matrix and the warping path, and shows one of those matrices with the path in
 * a RectDisplay window. It can also write the path to a file.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class DtwTest{
  public static void main(String args[]) throws Exception{
    System.out.println("DTW, Version 1.0");

    // Cleared only when the file pair is read from the command line.
    boolean defaultFiles = true;   /* def. file names read (see below) */
    boolean DispGray     = false;  /* true: plot grey map              */
    boolean PlotScore    = false;  /* true: plot scores                */
    boolean verbose      = false;
    String  outFname     = null;   /* print path into file              */
    

    Utterance rUtt = new Utterance("Reference");
    Utterance tUtt = new Utterance("Test");

    /* --- parse options */
    for( int i=0; i<args.length; i++){
      if( args[i].equals("-h")){
	System.out.println("USAGE:  [ ... ] utt1.cep utt2.cep");
	System.out.println("   -v  :  verbose mode                   D=no");
	System.out.println("   -g  :  grey scale display             D=no");
	System.out.println("   -a  :  plot accumulated scores        D=no");
	System.out.println("   -j  :  max. jump width                D=3");
	System.out.println("   -cb :  use Cityblock distance         D=EUKLID");
	System.exit(1);
      }
      else if( args[i].equals("-j")){
	// Options that take a value consume the next argument through ++i.
	Dtw.SetJumpWidth( Integer.parseInt( args[++i]));
      }
      else if( args[i].equals("-cb")) {
	Dtw.SetCityBlock();
      }
      else if( args[i].equals("-v")) {
	verbose = true;
      }
      else if( args[i].equals("-D")) {
	Dtw.setFeatFlagDfeatures();
      }
      else if( args[i].equals("-B")) {
	Dtw.setFeatFlagFeatures();
	Dtw.setFeatFlagDfeatures();
      }
      else if( args[i].equals("-g")){
	DispGray = true;
      }
      else if( args[i].equals("-a")){
	PlotScore = true;
      }
      else if( args[i].equals("-p")){
	outFname  = args[++i];
      }
      else if( i==(args.length-2)){  /* remaining 2 args are input files */
	rUtt.ReadFeat( args[args.length-2]);
	tUtt.ReadFeat( args[args.length-1]);
	defaultFiles = false;
	break;
      }
      else {
	System.out.println("Unknown option: "+args[i]);
	System.out.println("Use -h for help");
	System.exit(1);
      }
    }

    if( defaultFiles){        /* no files given -> use some default */
      System.out.println("Using default input files");
      rUtt.ReadFeat("example1.cep");
      tUtt.ReadFeat("example2.cep");
    }

    rUtt.Print();
    tUtt.Print();

    //****** DTW *******************************
    System.out.println("distance = "+Dtw.dtw( rUtt, tUtt)); 

    //****** frame dist. array *****************
    double[][] dist = Dtw.distArray( rUtt, tUtt);

    //****** path ******************************
    Dtw.SetVerbose(verbose?1:0);
    // Verbose is set only after dtw has run, so -v reaches dtwPath alone; dtwPath must run before
    // the plot because it fills Dtw.accuScore, which -a displays.
    int[] path = Dtw.dtwPath( rUtt, tUtt);


    //****** write path into file **************
    if( outFname != null){
      try{
	PrintWriter out = new PrintWriter( new FileOutputStream( new File( outFname)));
	// Each line holds a frame index of the longer utterance and the frame matched to it.
	for( int i=0; i<path.length; i++)
	  out.println(i+" "+path[i]);
	out.close();
      }
      catch( Exception e){
	// Any failure while opening or writing skips the file, but the plot is still shown.
	System.out.println("Can not open file "+ outFname);
      }
    }
    
    //****** plot *****************************
    RectDisplay rd;
    if( PlotScore)
      rd = new RectDisplay( Dtw.accuScore, path);
    else
      rd = new RectDisplay( dist, path);
    
    if( DispGray)
      rd.setGrey();
    else
      rd.setBlackWhite();
    rd.setVisible( true);
  }
}
