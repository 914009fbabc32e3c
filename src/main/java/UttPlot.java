/*
 * An AWT frame that draws a waveform as a polygon across the window width, with a header showing
 * its length in milliseconds and its peak amplitude. The wave is copied from the given Utterance
 * into its own ref through InsertWave, and setUtt replaces it. Position and size come from
 * defaults, a WinInfo, or the GlobalParams window entry; the GlobalParams constructors also take
 * sampRate from there and register a MyComponentAdapter. paint recomputes everything from ref on
 * each call.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

/** This class plots the waveform of an utterance in a new frame.
*/
public class UttPlot extends Frame {
   Utterance ref = new Utterance("Test");

   int xsize = 350;
   int ysize = 200;

   int verbose = 0;
   /**
    * Used only for the length shown in the header. It stays 8000 unless a GlobalParams supplies
    * the rate.
    */
   int sampRate=8000;

   GlobalParams GloPa;

   public static void main(String args[]) {
      String name = "samples/in.voc";
      Utterance u = new Utterance("Test");
      try {
         u.ReadWave(name);
      } catch (IOException e) {
         System.out.println("No such file: "+name);
      }
      new UttPlot(u).setVisible(true);
   }

   public UttPlot() {
      super("Utterance");
      addWindowListener( new WindowAdapter() {
         // Closing hides and disposes this frame only; the program keeps running.
         public void windowClosing(WindowEvent e) {
            setVisible(false);
            dispose();
         }
      });

      setBackground(Color.lightGray);
   }
   
   public UttPlot(Utterance u, WinInfo wi) {
      this();

      setLocation(wi.xloc,wi.yloc);
      setSize(wi.xsize,wi.ysize);

      ref.InsertWave(u.retrieveWave());
   }

   public UttPlot(Utterance u) {
      this(); // default constructor
      setLocation(600,0);
      setSize(xsize, ysize);

      ref.InsertWave(u.retrieveWave());
   }

   public UttPlot(GlobalParams GloPa_, Utterance u) {
      this(); // default constructor
      addComponentListener(new MyComponentAdapter(GloPa_,"UttPlot"));
      GloPa = GloPa_;
      sampRate = GloPa.SampFreq();
      
      WinInfo wi = GloPa.getWinInfo("UttPlot");
      setLocation(wi.xloc,wi.yloc);
      setSize(wi.xsize,wi.ysize);
      ref.InsertWave(u.retrieveWave());
   }

   public UttPlot(GlobalParams GloPa_) {
      this(); // default constructor
      addComponentListener(new MyComponentAdapter(GloPa_,"UttPlot"));
      GloPa = GloPa_;
      sampRate = GloPa.SampFreq();
      
      WinInfo wi = GloPa.getWinInfo("UttPlot");
      setLocation(wi.xloc,wi.yloc);
      setSize(wi.xsize,wi.ysize);
   }

   public void setUtt(Utterance u) {
      ref.InsertWave(u.retrieveWave());
   }
   
   public void paint(Graphics g){
      int xsize = getSize().width;
      int ysize = getSize().height;

      int xmin = 0;
      double ymax = 0;
      // find the biggest value
      g.setColor(Color.blue);
      Polygon utt = new Polygon();
      /* start */
      utt.addPoint(xmin,ysize/2);

      int nsam = ref.wave.length;
      if (verbose>0) System.out.println("nsam = "+nsam);

      // ymax ends as the largest absolute sample value.
      for (int i=xmin; i < nsam; i++){
         if (ref.wave[i] > ymax) ymax = ref.wave[i];
         if (ref.wave[i] < -ymax) ymax = -ref.wave[i];
      }

      // Uses integer arithmetic, e.g. 16000 samples at 8000 Hz gives 2000 ms.
      int length_ms = ((nsam*1000)/sampRate);
      String s0 = "len: "+length_ms+"msec";
      String s = s0+"    max: "+(int) ymax;
      g.drawString(s,15,getInsets().top+15);
      if (verbose>0) System.out.println(s);

      if (verbose>0) System.out.println("ymax = "+ymax);

      // Maps the peak to three eighths of the height, e.g. a height of 200 and a peak of 1000 give
      // 0.075, so the peak is drawn 75 pixels from the centre line.
      double yscale = (ysize/ymax)/2 *0.75 ;
      /* scaling to half ysize */
      for (int i=xmin; i < nsam; i++){
         // Integer scaling across the width, e.g. sample 4000 of 8000 in a 350-pixel window lands
         // at x = 175.
         int xpixel = i*xsize / nsam; /* scaling to full xsize */
         int ypixel = (int) (ref.wave[i]*yscale);
         utt.addPoint(xpixel, ysize/2-ypixel);
      }
      /* end */
      utt.addPoint(xsize,ysize/2);

      g.drawPolygon(utt);
   }
}
