/*
 * Filters audio samples in three ways. oneOut is a per-sample recursive update. oneOutBW2 is a
 * fixed second-order form of the same recurrence. fir is a block convolution over a whole array,
 * using either the built-in table or coefficients read from a text file and parsed by extDouble.
 * The recursive methods keep past inputs and outputs in xmem and ymem on the instance, so one
 * Filter object must see one stream in order, and a new object starts from zero state. The fir
 * methods keep nothing between calls and treat the samples before the array as zero.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Stack;

public class Filter
{
  static int verbose=0;

  /**
   * Coefficients used when the internal flag is set and the name starts with "filt_hp300".
   */
  static final double filt_hp300[] = {
      0.0012716599, 0.0013937472, 0.0016132533, 0.0018505821, 0.0019603638, 0.0017416220, 0.00095777949,
      -0.00063541072, -0.0032571207, -0.0070678367, -0.012139191, -0.018431352, -0.025781360, -0.033904597,
      -0.042410074, -0.050828528, -0.058650789, -0.065372503, -0.070540462, -0.073795466,  0.923852390,
      -0.073795466, -0.070540462, -0.065372503, -0.058650789, -0.050828528, -0.042410074, -0.033904597,
      -0.025781360, -0.018431352, -0.012139191, -0.0070678367, -0.0032571207, -0.00063541072, 0.00095777949,
      0.0017416220, 0.0019603638, 0.0018505821, 0.0016132533, 0.0013937472, 0.0012716599
  };

  /**
   * Stays null for the no-argument constructor, which only suits oneOut and oneOutBW2.
   */
  double []filt_coeff = null;

  double[] b  =     { 0.8465, -1.6929, 0.8465,};

  /**
   * a[0] is taken as 1 and never read.
   */
  double[] a  =     { 1.0, -1.6692, 0.7166,};

  /**
   * Index i holds the value i samples back; index 0 is scratch for the current sample.
   */
  double[] xmem = new double[3];
  double[] ymem = new double[3];

  Filter() {
  }

  Filter(String name) {
    this(name,false);
  }

  Filter(String name, boolean internal) {
    String fCdata="";

    // An unknown internal name or an unreadable file ends the process with status 1 instead of
    // throwing.
    if (internal) {
	if (name.startsWith("filt_hp300")) filt_coeff = filt_hp300;
	else {
	    System.out.println("no matching internal filter found for "+name);
	    System.exit(1);
	}
    } else {
	String str=null;
	try {	
	    BufferedReader in =
		new BufferedReader(new FileReader(name));
	    while ((str = in.readLine()) != null) {
		// Lines are joined with spaces, so numbers may be spread over any number of lines.
		fCdata += str + " ";
		if (verbose>0) System.out.println(str);
	    }
	    in.close();
	} catch (Exception e) {
	    System.out.println("can not open filter "+name);
	    System.exit(1);
	}
	
	filt_coeff = extDouble(fCdata.trim());
    }

  }

  //-------- main method -------
    
  public static void main(String a[]) throws Exception
  {
    System.out.println("Filter class, Version 0.0");
    Utterance utt = new Utterance();
      
    utt.ReadWave("in.voc");
    Filter filter = new Filter();
    short[] waveData = utt.retrieveWave();
    for (int i = 0; i < waveData.length; i++) {
      // The short cast drops the fraction and does not clamp results outside the short range.
      waveData[i] = (short)filter.oneOut(waveData[i]);
    }
    utt.InsertWave(waveData);
    utt.WriteWave("out.voc");

    filter = new Filter();
    utt.ReadWave("in.voc");
    waveData = utt.retrieveWave();
    for (int i = 0; i < waveData.length; i++) {
      waveData[i] = (short)filter.oneOutBW2(waveData[i]);
    }
    utt.InsertWave(waveData);
    utt.WriteWave("outBW2.voc");
  }


  double oneOut(double in)
  {
    // Computes b0 x[n]+b1 x[n-1]+b2 x[n-2]-a1 y[n-1]-a2 y[n-2]; the memory shifts only after the
    // output is formed.
    double out = b[0]*in;

    xmem[0] = in;
    for (int i = 1; i < b.length; i++) {
      out = out + (xmem[i] * b[i]);
    }
    for (int i = 1; i < a.length; i++) {
      out = out - (ymem[i] * a[i]);
    }

    ymem[0] = out;

    // Shifting from the top index down moves each value once without overwriting it first.
    for (int i = b.length-1; i > 0; i--) {
	xmem[i] = xmem[i-1];
    }
    for (int i = a.length-1; i > 0; i--) {
	ymem[i] = ymem[i-1];
    }
    return out;
  }

  double oneOutBW2(double in)
  {
    double out;

    // Folds x[n] and x[n-2] into one multiply by b[0], which matches oneOut only while b[2] equals
    // b[0], as it does here.
    out = b[0]*(in+xmem[2]);
    out = out + b[1]*xmem[1];
	  
    xmem[2] = xmem[1];
    xmem[1] = in;

    out = out - ( a[1]*ymem[1] + a[2]*ymem[2]);
	  
    ymem[2] = ymem[1];
    ymem[1] = out;

    return(out);
  }


  void fir(double[] wave) {
    int N=filt_coeff.length;
    // N leading zeros act as silence before the signal; output j is sum of h[k]*wave[j-k], so for
    // j=0 only wave[0]*h[0] counts.
    double[] tmp = new double[N+wave.length];

    for (int i=0; i<N; i++) tmp[i] = 0.0;

    for (int i=N; i< tmp.length; i++) {
      tmp[i]=wave[i-N];
    }
    if (verbose > 0) System.out.println("Applying FIR filter");
    int index=N;
    for (int j=0; j<wave.length; j++) {
      double value=0.0;
      for (int k = 0; k<N; k++) value += (tmp[index-k]*filt_coeff[k]);
      index++;
      // Writing in place is fine because every read comes from the copy in tmp.
      wave[j] = value;
    }
  }

  void fir(short[] wave) {
    int N=filt_coeff.length;

    double []tmp = new double[N+wave.length];

    for (int i=0; i<N; i++) tmp[i] = 0.0;
    for (int i=N; i< tmp.length; i++) {
      tmp[i]=wave[i-N];
    }

    if (verbose > 0) System.out.println("Applying FIR filter");
    int index=N;
    for (int j=0; j<wave.length; j++) {
      double value=0.0;
      for (int k = 0; k<N; k++) {
	value += tmp[index-k]*filt_coeff[k];

      }
      index++;
      wave[j] = (short)value;
    }
  }

  /**
   * Splits on runs of spaces and converts each token; popping the stack backward keeps file order,
   * e.g. "1.5  -2" gives {1.5, -2.0}.
   */
  static double []extDouble(String s) {
    Stack stack=new Stack();
    int from=0;
    int to=-1;

    if (verbose>1) System.out.println(s);
    while (to < s.length()) {
      from = to+1;
      while (s.charAt(from) == ' ') from++;
      
      if ((to=s.indexOf(' ',from)) == -1) {
	stack.push(s.substring(from));
	to = s.length();
      } else {
	stack.push(s.substring(from,to));
      }
      if (verbose>1) System.out.println(stack.peek()+" "+from+"  "+to);
    }

    double []val = new double[stack.size()];

    for (int i=val.length-1; i>=0; --i) {
      String tmp = (String)stack.pop();
      if (verbose>1) System.out.println("Stack: "+tmp+" "+i);
      val[i] = Double.valueOf(tmp).doubleValue();
    }
    return val;
  }
}
